package com.ixdanix.spilsdk.resources;

public final class R
{
    public static final class drawable
    {
        public static final int notify_icon_small;
        public static final int permission_deny_header_custom;
        public static final int permission_header_custom;
        public static final int privacy_policy_landscape_custom;
        public static final int privacy_policy_portrait_custom;
        
        static {
            permission_deny_header_custom = 2130837677;
            permission_header_custom = 2130837679;
            privacy_policy_landscape_custom = 2130837681;
            privacy_policy_portrait_custom = 2130837683;
            notify_icon_small = 2130837674;
        }
    }
}
