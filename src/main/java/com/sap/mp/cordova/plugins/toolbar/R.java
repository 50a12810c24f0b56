package com.sap.mp.cordova.plugins.toolbar;

public final class R {
    public static final class drawable {
        public final static int ic_menu_refresh = 0x7f02002d;
		public final static int ic_menu_home = 0x7f02002c;
        }
    public static final class string {
        public static final int toolbar_refresh = 0x7f060096;
        public static final int toolbar_home = 0x7f060095;
        public static final int toolbar_help = 0x7f060094;
    }
}
