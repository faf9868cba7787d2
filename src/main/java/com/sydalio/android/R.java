package com.sydalio.android;

public final class R {

    public static final class color {
        public static final int sydalio_blue = 0x7f0b000f;
        public static final int sydalio_white = 0x7f0b0012;
        public static final int sydalio_light_grey = 0x7f0b0011;
        public static final int sydalio_light_blue = 0x7f0b0010;
    }
    public static final class drawable {
        public static final int sydalio_spinner_selector = 0x7f020055;
    }
    public static final class id {
        public static final int SYDALIO_LOCALIZE = 0x7f0c0003;
        public static final int SYDALIO_GLOBAL = 0x7f0c0001;
        public static final int SYDALIO_MENU_ID_KEY = 0x7f0c0004;
        public static final int SYDALIO_TEXT_STRINGID_KEY = 0x7f0c0005;
        public static final int SYDALIO_CONTENT_STRINGID_KEY = 0x7f0c0000;
        public static final int SYDALIO_HINT_STRINGID_KEY = 0x7f0c0002;

        public static final int sydalio_layout_base = 0x7f0c00ca;
        public static final int loadingText = 0x7f0c00cc;
        public static final int progressBar1 = 0x7f0c00cb;
        public static final int sydalio_password = 0x7f0c008f;
        public static final int sydalio_pin_text = 0x7f0c008e;
        public static final int sydalio_pin_title = 0x7f0c008d;
        public static final int sydalio_button_abort = 0x7f0c0090;
        public static final int sydalio_button_capture_screen = 0x7f0c0093;
        public static final int sydalio_button_ok = 0x7f0c0091;
        public static final int sydalio_spinner_screentag_select = 0x7f0c0092;

    }
    public static final class layout {
        public static final int loading = 0x7f030029;
        public static final int sydalio_spinner_item = 0x7f03001f;
        public static final int sydalio_spinner_dropdown_item = 0x7f03001e;
        public static final int sydalio_overlay = 0x7f03001d;
        public static final int sydalio_login = 0x7f03001c;
    }
    public static final class string {
        public static final int ID_SYDALIO_AFTER = 0x7f070046;
        public static final int ID_SYDALIO_KEY = 0x7f070049;
        public static final int ID_SYDALIO_DRAFTMENU_TAGSELECT = 0x7f070048;
        public static final int ID_SYDALIO_ABORT = 0x7f070045;
        public static final int ID_SYDALIO_LOADING = 0x7f07004a;
        public static final int ID_SYDALIO_SETTINGS_FILE_OUTDATED = 0x7f07004c;
        public static final int ID_SYDALIO_OK = 0x7f07004b;
        public static final int ID_SYDALIO_TITLE_ERROR = 0x7f07004d;
        public static final int ID_SYDALIO_WRONG_PIN = 0x7f07004e;
        public static final int ID_SYDALIO_DRAFTMENU_CAPTURESCREEN = 0x7f070047;
    }
}
