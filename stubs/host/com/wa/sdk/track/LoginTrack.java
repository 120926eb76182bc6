/*
 * Stand-in for the host SDK's login tracking (the host SDK is not available here): the steps of a
 * platform login, as events through WATrackProxy.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrack {
    private static final LoginTrack INSTANCE = new LoginTrack();

    public static LoginTrack getInstance() {
        return INSTANCE;
    }

    public void ghwInitiatedPlatformLogin(Context context, String platform) {
        Map<String, Object> values = new HashMap<>();
        values.put("platform", platform);
        WATrackProxy.trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login")
                .setDefaultEventValues(values).build());
    }

    public void ghwPostThirdPartyLogin(Context context, String platform, String code) {
        ghwPostThirdPartyLogin(context, platform, code, "");
    }

    public void ghwPostThirdPartyLogin(Context context, String platform, String code, String message) {
        Map<String, Object> values = new HashMap<>();
        values.put("platform", platform);
        values.put("code", code);
        values.put("message", message);
        WATrackProxy.trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login")
                .setDefaultEventValues(values).build());
    }
}
