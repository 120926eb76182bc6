/*
 * Stand-in for the host SDK's string helper (the host SDK is not available here).
 */
package com.wa.sdk.common.utils;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
