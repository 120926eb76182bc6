/*
 * Stand-in for the host SDK's component factory (the host SDK is not available here): the WINGA
 * user and pay components, else null.
 */
package com.wa.sdk.core;

import com.wa.sdk.pay.WAPayComponent;
import com.wa.sdk.user.WAUserComponent;

public class WAComponentFactory {
    public static Object createComponent(String channel, String type) {
        if (!"WINGA".equals(channel)) {
            return null;
        }
        if ("USR".equals(type)) {
            return WAUserComponent.getInstance();
        }
        if ("PAY".equals(type)) {
            return WAPayComponent.getInstance();
        }
        return null;
    }
}
