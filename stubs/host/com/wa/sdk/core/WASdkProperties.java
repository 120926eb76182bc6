/*
 * Stand-in for the host SDK's properties (the host SDK is not available here): the values the host
 * sets, the logged-in user among them. The request base URL is a setting.
 */
package com.wa.sdk.core;

import android.content.Context;

public class WASdkProperties {
    private static WASdkProperties instance;

    private Context applicationContext;
    private String userId;
    private String serverId;
    private String gameUserId;
    private int level;
    private String os;
    private String clientId;
    private String sdkAppId;
    private String sdkAppKey;
    private String sdkRequestBaseUrl;

    public static synchronized WASdkProperties getInstance() {
        if (instance == null) {
            instance = new WASdkProperties();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getOS() {
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public String getSdkAppKey() {
        return sdkAppKey;
    }

    public void setSdkAppKey(String sdkAppKey) {
        this.sdkAppKey = sdkAppKey;
    }

    public String getSdkRequestBaseUrl() {
        return sdkRequestBaseUrl;
    }

    public void setSdkRequestBaseUrl(String sdkRequestBaseUrl) {
        this.sdkRequestBaseUrl = sdkRequestBaseUrl;
    }
}
