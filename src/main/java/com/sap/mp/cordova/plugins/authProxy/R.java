package com.sap.mp.cordova.plugins.authProxy;

public final class R {
    public static final class attr {
        public static final int buttonColor=0x7f010002;
        public static final int select_dialog_multichoice=0x7f010000;
        public static final int select_dialog_singlechoice=0x7f010001;
    }
    public static final class dimen {
        public static final int color_button_height=0x7f080002;
        public static final int color_picker_gradient_margin=0x7f080003;
        public static final int config_min_scaling_span=0x7f080004;
        public static final int config_min_scaling_touch_major=0x7f080005;
        public static final int dropdown_item_divider_height=0x7f080006;
        public static final int dropdown_item_height=0x7f080007;
        public static final int keyboard_accessory_chip_height=0x7f080009;
        public static final int keyboard_accessory_half_padding=0x7f08000a;
        public static final int keyboard_accessory_height=0x7f08000b;
        public static final int keyboard_accessory_padding=0x7f08000c;
        public static final int keyboard_accessory_text_size=0x7f08000d;
        public static final int link_preview_overlay_radius=0x7f08000e;
    }
    public static final class raw {
        public static final int contacts_api=0x7f050001;
        public static final int device_capabilities_api=0x7f050002;
        public static final int empty=0x7f050003;
        public static final int icudtl=0x7f050004;
        public static final int launch_screen_api=0x7f050005;
        public static final int messaging_api=0x7f050006;
        public static final int wifidirect_api=0x7f050007;
        public static final int xwalk=0x7f050008;
    }
    public static final class layout {
        public static final int autofill_keyboard_accessory_icon=0x7f030002;
        public static final int autofill_keyboard_accessory_item=0x7f030003;
        public static final int color_picker_advanced_component=0x7f030006;
        public static final int color_picker_dialog_content=0x7f030007;
        public static final int color_picker_dialog_title=0x7f030008;
        public static final int date_time_picker_dialog=0x7f030009;
        public static final int date_time_suggestion=0x7f03000a;
        public static final int dropdown_item=0x7f03000b;
        public static final int multi_field_time_picker_dialog=0x7f030012;
        public static final int two_field_date_picker=0x7f030014;
        public static final int validation_message_bubble=0x7f030015;
    }
    public static final class drawable {
        public static final int autofill_chip_inset=0x7f020000;
        public static final int bubble=0x7f020002;
        public static final int bubble_arrow_up=0x7f020003;
        public static final int button_borderless_compat=0x7f020004;
        public static final int button_compat=0x7f020005;
        public static final int button_compat_shape=0x7f020006;
        public static final int color_button_background=0x7f020007;
        public static final int color_picker_advanced_select_handle=0x7f020008;
        public static final int color_picker_border=0x7f020009;
        public static final int dropdown_label_color=0x7f020024;
        public static final int dropdown_popup_background=0x7f020025;
        public static final int dropdown_popup_background_down=0x7f020026;
        public static final int dropdown_popup_background_up=0x7f020027;
        public static final int ic_menu_share_holo_light=0x7f02002e;
        public static final int ic_search=0x7f020033;
        public static final int ic_warning=0x7f020034;
        public static final int ondemand_overlay=0x7f020036;
        public static final int verify_checkmark=0x7f02003a;
    }
    public static final class color {
        public static final int color_picker_background_color=0x7f0a0001;
        public static final int color_picker_border_color=0x7f0a0002;
        public static final int dropdown_dark_divider_color=0x7f0a000e;
        public static final int dropdown_divider_color=0x7f0a000f;
    }
    public static final class menu {
        public static final int select_action_menu=0x7f0d0001;
    }
    public static final class id {
        public static final int ampm=0x7f0b0066;
        public static final int arrow_image=0x7f0b0072;
        public static final int autofill_keyboard_accessory_item_label=0x7f0b000d;
        public static final int autofill_keyboard_accessory_item_sublabel=0x7f0b000e;
        public static final int color_button_swatch=0x7f0b0075;
        public static final int color_picker_advanced=0x7f0b0030;
        public static final int color_picker_simple=0x7f0b0031;
        public static final int date_picker=0x7f0b0037;
        public static final int date_time_suggestion=0x7f0b0039;
        public static final int date_time_suggestion_label=0x7f0b003b;
        public static final int date_time_suggestion_value=0x7f0b003a;
        public static final int dropdown_icon=0x7f0b003f;
        public static final int dropdown_label=0x7f0b003d;
        public static final int dropdown_label_wrapper=0x7f0b003c;
        public static final int dropdown_popup_window=0x7f0b0003;
        public static final int dropdown_sublabel=0x7f0b003e;
        public static final int gradient=0x7f0b002e;
        public static final int gradient_border=0x7f0b002d;
        public static final int hour=0x7f0b0060;
        public static final int icon_view=0x7f0b0070;
        public static final int main_text=0x7f0b0073;
        public static final int milli=0x7f0b0065;
        public static final int minute=0x7f0b0061;
        public static final int more_colors_button=0x7f0b0033;
        public static final int more_colors_button_border=0x7f0b0032;
        public static final int pickers=0x7f0b006c;
        public static final int position_in_year=0x7f0b006d;
        public static final int second=0x7f0b0063;
        public static final int second_colon=0x7f0b0062;
        public static final int second_dot=0x7f0b0064;
        public static final int seek_bar=0x7f0b002f;
        public static final int select_action_menu_copy=0x7f0b007a;
        public static final int select_action_menu_cut=0x7f0b0079;
        public static final int select_action_menu_paste=0x7f0b007b;
        public static final int select_action_menu_select_all=0x7f0b0078;
        public static final int select_action_menu_share=0x7f0b007c;
        public static final int select_action_menu_text_processing_menus=0x7f0b007d;
        public static final int select_action_menu_web_search=0x7f0b007e;
        public static final int selected_color_view=0x7f0b0036;
        public static final int selected_color_view_border=0x7f0b0035;
        public static final int sub_text=0x7f0b0074;
        public static final int text=0x7f0b002c;
        public static final int text_wrapper=0x7f0b0071;
        public static final int time_picker=0x7f0b0038;
        public static final int title=0x7f0b0034;
        public static final int top_view=0x7f0b006f;
        public static final int year=0x7f0b006e;
    }
    public static final class string {
        public static final int accessibility_date_picker_month=0x7f06001f;
        public static final int accessibility_date_picker_week=0x7f060020;
        public static final int accessibility_date_picker_year=0x7f060021;
        public static final int accessibility_datetime_picker_date=0x7f060022;
        public static final int accessibility_datetime_picker_time=0x7f060023;
        public static final int accessibility_time_picker_ampm=0x7f060024;
        public static final int accessibility_time_picker_hour=0x7f060025;
        public static final int accessibility_time_picker_milli=0x7f060026;
        public static final int accessibility_time_picker_minute=0x7f060027;
        public static final int accessibility_time_picker_second=0x7f060028;
        public static final int actionbar_share=0x7f060029;
        public static final int actionbar_textselection_title=0x7f06002a;
        public static final int actionbar_web_search=0x7f06002b;
        public static final int authentication_required=0x7f06005a;
        public static final int autofill_keyboard_accessory_content_description=0x7f06002c;
        public static final int autofill_popup_content_description=0x7f06002d;
        public static final int basic_auth_message=0x7f06005b;
        public static final int cancel=0x7f06005d;
        public static final int color_picker_button_black=0x7f06002e;
        public static final int color_picker_button_blue=0x7f06002f;
        public static final int color_picker_button_cancel=0x7f060030;
        public static final int color_picker_button_cyan=0x7f060031;
        public static final int color_picker_button_green=0x7f060032;
        public static final int color_picker_button_magenta=0x7f060033;
        public static final int color_picker_button_more=0x7f060034;
        public static final int color_picker_button_red=0x7f060035;
        public static final int color_picker_button_set=0x7f060036;
        public static final int color_picker_button_white=0x7f060037;
        public static final int color_picker_button_yellow=0x7f060038;
        public static final int color_picker_dialog_title=0x7f060039;
        public static final int color_picker_hue=0x7f06003a;
        public static final int color_picker_saturation=0x7f06003b;
        public static final int color_picker_value=0x7f06003c;
        public static final int copy_to_clipboard_failure_message=0x7f06003d;
        public static final int crosswalk_install_title=0x7f06009e;
        public static final int date_picker_dialog_clear=0x7f06003e;
        public static final int date_picker_dialog_other_button_label=0x7f06003f;
        public static final int date_picker_dialog_set=0x7f060040;
        public static final int date_picker_dialog_title=0x7f060041;
        public static final int date_time_picker_dialog_title=0x7f060042;
        public static final int decompression_progress_message=0x7f06009f;
        public static final int download_already_exists_toast=0x7f0600a5;
        public static final int download_failed_device_not_found=0x7f0600a6;
        public static final int download_failed_insufficient_space=0x7f0600a7;
        public static final int download_failed_message=0x7f0600a8;
        public static final int download_failed_time_out=0x7f0600a9;
        public static final int download_failed_toast=0x7f0600aa;
        public static final int download_finished_toast=0x7f0600ab;
        public static final int download_no_permission_toast=0x7f0600ac;
        public static final int download_progress_message=0x7f0600ad;
        public static final int download_start_toast=0x7f0600ae;
        public static final int http_auth_log_in=0x7f0600b8;
        public static final int http_auth_password=0x7f0600b9;
        public static final int http_auth_title=0x7f0600ba;
        public static final int http_auth_user_name=0x7f0600bb;
        public static final int js_alert_title=0x7f0600c0;
        public static final int js_confirm_title=0x7f0600c1;
        public static final int js_prompt_title=0x7f0600c2;
        public static final int log_in=0x7f060065;
        public static final int low_memory_error=0x7f060043;
        public static final int market_open_failed_message=0x7f0600c4;
        public static final int media_player_error_button=0x7f060044;
        public static final int media_player_error_text_invalid_progressive_playback=0x7f060045;
        public static final int media_player_error_text_unknown=0x7f060046;
        public static final int media_player_error_title=0x7f060047;
        public static final int media_player_loading_video=0x7f060048;
        public static final int month_picker_dialog_title=0x7f060049;
        public static final int opening_file_error=0x7f06004a;
        public static final int password=0x7f06006e;
        public static final int password_generation_popup_content_description=0x7f06004b;
        public static final int profiler_error_toast=0x7f06004c;
        public static final int profiler_no_storage_toast=0x7f06004d;
        public static final int profiler_started_toast=0x7f06004e;
        public static final int profiler_stopped_toast=0x7f06004f;
        public static final int ssl_alert_title=0x7f0600cb;
        public static final int startup_architecture_mismatch_message=0x7f0600cd;
        public static final int startup_architecture_mismatch_title=0x7f0600ce;
        public static final int startup_incomplete_library_message=0x7f0600cf;
        public static final int startup_incomplete_library_title=0x7f0600d0;
        public static final int startup_newer_version_message=0x7f0600d1;
        public static final int startup_newer_version_title=0x7f0600d2;
        public static final int startup_not_found_message=0x7f0600d3;
        public static final int startup_not_found_title=0x7f0600d4;
        public static final int startup_older_version_message=0x7f0600d5;
        public static final int startup_older_version_title=0x7f0600d6;
        public static final int startup_signature_check_error_message=0x7f0600d7;
        public static final int startup_signature_check_error_title=0x7f0600d8;
        public static final int time_picker_dialog_am=0x7f060050;
        public static final int time_picker_dialog_hour_minute_separator=0x7f060051;
        public static final int time_picker_dialog_minute_second_separator=0x7f060052;
        public static final int time_picker_dialog_pm=0x7f060053;
        public static final int time_picker_dialog_second_subsecond_separator=0x7f060054;
        public static final int time_picker_dialog_title=0x7f060055;
        public static final int username=0x7f060097;
        public static final int week_picker_dialog_title=0x7f060056;
        public static final int xwalk_cancel=0x7f0600e1;
        public static final int xwalk_close=0x7f0600e2;
        public static final int xwalk_continue=0x7f0600e3;
        public static final int xwalk_get_crosswalk=0x7f0600e4;
        public static final int xwalk_retry=0x7f0600e5;
    }
    public static final class style {
        public static final int ButtonCompat=0x7f070001;
        public static final int ButtonCompatBase=0x7f070002;
        public static final int ButtonCompatBorderless=0x7f070003;
        public static final int ButtonCompatBorderlessOverlay=0x7f070004;
        public static final int ButtonCompatOverlay=0x7f070005;
        public static final int DropdownPopupWindow=0x7f070006;
        public static final int SelectActionMenuShare=0x7f070007;
        public static final int SelectActionMenuWebSearch=0x7f070008;
        public static final int SelectPopupDialog=0x7f070009;
    }
    public static final class array {
        public static final int xwalk_resources_list=0x7f090000;
    }
    public static final class styleable {
        public static final int[] ButtonCompat={
            0x7f010002
        };
        public static final int ButtonCompat_buttonColor=0;
    }
}
