package com.ixdanix.spilsdk.ads.chartboost;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296564;

        public style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165252;

        public string() {
        }
    }
}
