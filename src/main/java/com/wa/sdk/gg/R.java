package com.wa.sdk.gg;

/**
 * Holds only resource id constants; the private constructors block instantiation.
 */
public final class R {

    private R() {
    }

    public static final class string {
        private string(){}

        public static final int wa_sdk_gg_permission_get_accounts = 0x7f120292;
        public static final int wa_sdk_gg_permission_need_get_accounts = 0x7f120293;

    }

}
