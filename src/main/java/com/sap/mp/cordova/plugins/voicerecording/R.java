package com.sap.mp.cordova.plugins.voicerecording;

public final class R {

    public static final class color {
        public static final int button_background = 2131361792;
        public static final int text_view_background = 2131361815;
        public static final int text_view_error_background = 2131361816;

        public color() {
        }
    }

    public static final class drawable {
        public static final int background = 2130837505;
        public static final int ic_launcher = 2130837547;
        public static final int roundshapedbtn = 2130837559;
        public static final int saplogo = 2130837560;

        public drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;

        public dimen() {
        }
    }

    public static final class id {
        public static final int afariapassword_input = 2131427366;
        public static final int afariauser_input = 2131427364;
        public static final int cert_provider = 2131427356;
        public static final int cert_provider_description = 2131427360;
        public static final int cert_provider_error = 2131427362;
        public static final int cert_provider_get = 2131427368;
        public static final int cert_provider_title = 2131427358;
        public static final int container = 2131427340;
        public static final int footer_sap_copyright = 2131427371;
        public static final int footer_sap_logo = 2131427370;
        public static final int layout_afariapassword_input = 2131427365;
        public static final int layout_afariauser_input = 2131427363;
        public static final int layout_cert_provider_description = 2131427359;
        public static final int layout_cert_provider_error = 2131427361;
        public static final int layout_cert_provider_title = 2131427357;
        public static final int layout_get_cert_button = 2131427367;
        public static final int splash_sceen_footer = 2131427369;

        public id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903041;
        public static final int cert_provider = 2130903045;

        public layout() {
        }
    }

    public static final class string {
        public static final int afaria_provider_name = 2131099735;
        public static final int afariapassword_input = 2131099736;
        public static final int afariauser_input = 2131099737;
        public static final int cert_provider_description = 2131099742;
        public static final int cert_provider_get = 2131099743;
        public static final int error_message = 2131099748;
        public static final int progress_message = 2131099759;
        public static final int sap_copyright = 2131099794;
        public static final int sap_logo_description = 2131099795;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165194;
        public static final int WildFlowers = 2131165201;
        public static final int editTextClassic = 2131165202;

        public style() {
        }
    }
}
