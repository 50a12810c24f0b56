package com.sap.smp.client.android.federationprovider;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int background=0x7f020001;
        public static final int ic_launcher=0x7f02002b;
        public static final int roundshapedbtn=0x7f020037;
        public static final int saplogo=0x7f020038;
    }
    public static final class id {
        public static final int button_get_forgotPasscode=0x7f0b004e;
        public static final int button_get_getbutton=0x7f0b004d;
        public static final int button_set_setbutton=0x7f0b005e;
        public static final int edittext_set_pin_confirm_input=0x7f0b005d;
        public static final int edittext_set_pin_input=0x7f0b005c;
        public static final int editText_fedpin_get_SSOinput=0x7f0b004c;
        public static final int fed_reset_button=0x7f0b0055;
        public static final int fedpin_SSOinput=0x7f0b0054;
        public static final int image_set_footer_sap_logo=0x7f0b0046;
        public static final int layout_error_main=0x7f0b0042;
        public static final int layout_fed_provider_get_description=0x7f0b0049;
        public static final int layout_fedpin_get_input=0x7f0b004b;
        public static final int layout_fedpin_SSOinput=0x7f0b0053;
        public static final int layout_reset_description=0x7f0b0050;
        public static final int layout_reset_pin_input=0x7f0b0052;
        public static final int layout_set_description=0x7f0b0057;
        public static final int layout_set_description_passcode_policy=0x7f0b0059;
        public static final int layout_set_pin_input=0x7f0b005b;
        public static final int layout_set_splash_sceen_footer=0x7f0b0045;
        public static final int mainLayout=0x7f0b0044;
        public static final int main_layout_get=0x7f0b0048;
        public static final int main_layout_reset=0x7f0b004f;
        public static final int main_layout_set=0x7f0b0056;
        public static final int rootScrollview=0x7f0b0041;
        public static final int text_error_main=0x7f0b0043;
        public static final int text_get_description=0x7f0b004a;
        public static final int text_reset_description=0x7f0b0051;
        public static final int text_set_description=0x7f0b0058;
        public static final int text_set_description_passcode_policy=0x7f0b005a;
        public static final int text_set_footer_sap_copyright=0x7f0b0047;
    }
    public static final class layout {
        public static final int fed_provider=0x7f03000d;
        public static final int fragment_get_pincode=0x7f03000e;
        public static final int fragment_reset_pincode=0x7f03000f;
        public static final int fragment_set_pincode=0x7f030010;
    }
    public static final class string {
        public static final int button_fed_provider_set=0x7f06009a;
        public static final int button_get_forgotPasscode=0x7f06009b;
        public static final int button_set_text=0x7f06009c;
        public static final int description_fed_provider_get=0x7f0600a0;
        public static final int description_fed_provider_reset=0x7f0600a1;
        public static final int description_fed_provider_set=0x7f0600a2; 
        public static final int description_message_dialog_cert_source=0x7f0600a3;
        public static final int description_message_dialog_reset_pin_code=0x7f0600a4;
        public static final int error_could_not_retrieve_certificate=0x7f0600af;
        public static final int error_incorrect_sso_pin=0x7f0600b0;
        public static final int error_message_cert_source_dialog_fragment=0x7f0600b1;
        public static final int fed_create_title=0x7f0600b2;
        public static final int fed_get_text=0x7f0600b3;
        public static final int fed_reset_text=0x7f0600b4;
        public static final int fed_reset_title=0x7f0600b5;
        public static final int federation_permission_description=0x7f0600b6;
        public static final int federation_permission_label=0x7f0600b7;
        public static final int inputtext_fedpin_confirm=0x7f0600bc;
        public static final int inputtext_fedpin_reset=0x7f0600bd;
        public static final int inputtext_fedpin_set=0x7f0600be;
        public static final int jdeferred=0x7f0600bf;
        public static final int message_error_fed=0x7f0600c5;
        public static final int message_error_reset=0x7f0600c6;
        public static final int message_error_sso_pin=0x7f0600c7;
        public static final int message_fed_progress=0x7f0600c8;
        public static final int no=0x7f0600c9;
        public static final int sap_copyright=0x7f060092;
        public static final int sap_logo_description=0x7f060093;
        public static final int title_fed_provider_name=0x7f0600d9;
        public static final int txt_passcode_description=0x7f0600da;
        public static final int txt_passcode_rules_01_minlength=0x7f0600db;
        public static final int txt_passcode_rules_02_uppercase=0x7f0600dc;
        public static final int txt_passcode_rules_03_lowercase=0x7f0600dd;
        public static final int txt_passcode_rules_04_digit=0x7f0600de;
        public static final int txt_passcode_rules_05_special=0x7f0600df;
        public static final int txt_passcode_rules_06_unique=0x7f0600e0;
        public static final int yes=0x7f0600e6;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f07000a;
        public static final int editTextClassic=0x7f070012;
        public static final int CustomAlertDialogStyle=0x7f07000c;
        public static final int ProgressDialogTheme=0x7f07000d;
        public static final int ShadowOverlayText=0x7f07000f;
        public static final int WildFlowers=0x7f070011;
    }
    public static final class color {
        public static final int button_background=0x7f0a0000;
        public static final int text_view_background=0x7f0a0017;
        public static final int text_view_error_background=0x7f0a0018;
        public static final int transparent=0x7f0a0019;
    }
}
