/*
 * Stand-in for the host SDK's user observer (the host SDK is not available here).
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

public interface WAUserObserver {
    /** A user has logged in to WA. */
    void onLogin(WALoginResult result);
}
