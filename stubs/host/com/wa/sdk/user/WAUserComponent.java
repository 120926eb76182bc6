/*
 * Plain stand-in for the host SDK's user component, whose WA login server is not available here.
 * loginWA answers from its inputs: each platform user gets a WA user id on first login and keeps it;
 * the user becomes the logged-in user of WASdkProperties and the observers are told.
 */
package com.wa.sdk.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WAUserComponent implements WAIUser {
    private static WAUserComponent instance;

    private final Map<String, String> userIds = new HashMap<>();
    private final List<WAUserObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized WAUserComponent getInstance() {
        if (instance == null) {
            instance = new WAUserComponent();
        }
        return instance;
    }

    @Override
    public void loginWA(String platform, String platformUserId, String platformToken, WACallback callback, String extra, String extraInfo) {
        LogUtil.i("WAUserComponent", "loginWA " + platform + " " + platformUserId + " extra=" + extra + " extraInfo=" + extraInfo);
        if (platformUserId == null || platformUserId.isEmpty() || platformToken == null || platformToken.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "platform user id and token are required", null, null);
            }
            return;
        }
        String userId;
        synchronized (userIds) {
            String key = platform + ":" + platformUserId;
            userId = userIds.get(key);
            if (userId == null) {
                userId = String.valueOf(100001 + userIds.size());
                userIds.put(key, userId);
            }
        }
        WALoginResult result = new WALoginResult();
        result.setCode(200);
        result.setMessage("Login success");
        result.setUserId(userId);
        result.setPlatform(platform);
        result.setPlatformUserId(platformUserId);
        result.setPlatformToken(platformToken);
        WASdkProperties.getInstance().setUserId(userId);
        for (WAUserObserver observer : observers) {
            observer.onLogin(result);
        }
        if (callback != null) {
            callback.onSuccess(200, "Login success", result);
        }
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }
}
