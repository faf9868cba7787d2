package com.ixdanix.spilsdk.firebase;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f070044;
	}

	public static final class style {
		public static final int Theme_AppInvite_Preview = 0x7f090132;

		public static final int Theme_AppInvite_Preview_Base = 0x7f090133;
	}
}
