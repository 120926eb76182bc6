/*
 * Stand-in for the host SDK's user component type (the host SDK is not available here).
 */
package com.wa.sdk.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.observer.WAUserObserver;

public interface WAIUser {
    void loginWA(String platform, String platformUserId, String platformToken, WACallback callback, String extra, String extraInfo);

    void registerUserObserver(WAUserObserver observer);
}
