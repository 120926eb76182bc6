/*
 * Stand-in for the host SDK's request codes (the host SDK is not available here).
 */
package com.wa.sdk.common.model;

public class WACallbackManagerImpl {
    public enum RequestCodeOffset {
        GoogleLogin;

        private static final int BASE = 0xFA00;

        public int toRequestCode() {
            return BASE + ordinal();
        }
    }
}
