package com.sap.maf.html5.android;

public final class R {
    public static final class color {
        public static final int button_background=0x7f0a0000;
        public static final int text_view_background=0x7f0a0017;
        public static final int text_view_error_background=0x7f0a0018;
    }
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
        public static final int afariapassword_input=0x7f0b0026;
        public static final int afariauser_input=0x7f0b0024;
        public static final int cert_provider=0x7f0b001c;
        public static final int cert_provider_description=0x7f0b0020;
        public static final int cert_provider_error=0x7f0b0022;
        public static final int cert_provider_get=0x7f0b0028;
        public static final int cert_provider_title=0x7f0b001e;
        public static final int container=0x7f0b000c;
        public static final int footer_sap_copyright=0x7f0b002b;
        public static final int footer_sap_logo=0x7f0b002a;
        public static final int layout_afariapassword_input=0x7f0b0025;
        public static final int layout_afariauser_input=0x7f0b0023;
        public static final int layout_cert_provider_description=0x7f0b001f;
        public static final int layout_cert_provider_error=0x7f0b0021;
        public static final int layout_cert_provider_title=0x7f0b001d;
        public static final int layout_get_cert_button=0x7f0b0027;
        public static final int splash_sceen_footer=0x7f0b0029;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
        public static final int cert_provider=0x7f030005;
    }
    public static final class string {
        public static final int afaria_provider_name=0x7f060057;
        public static final int afariapassword_input=0x7f060058;
        public static final int afariauser_input=0x7f060059;
        public static final int cert_provider_description=0x7f06005e;
        public static final int cert_provider_get=0x7f06005f;
        public static final int error_message=0x7f060064;
        public static final int logon_app_will_reload=0x7f060066;
        public static final int logon_ok=0x7f060067;
        public static final int logon_password_changed=0x7f060068;
        public static final int progress_message=0x7f06006f;
        public static final int sap_copyright=0x7f060092;
        public static final int sap_logo_description=0x7f060093;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f07000a;
        public static final int WildFlowers=0x7f070011;
        public static final int editTextClassic=0x7f070012;
    }
}
