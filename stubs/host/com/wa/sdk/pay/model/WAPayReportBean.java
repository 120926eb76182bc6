/*
 * Stand-in for the host SDK's purchase report (the host SDK is not available here).
 */
package com.wa.sdk.pay.model;

import java.util.HashMap;
import java.util.Map;

public class WAPayReportBean {
    private final String platform;
    private final String userId;
    private final String serverId;
    private final String orderId;
    private final long defaultAmountMicros;
    private final long priceAmountMicros;
    private final long virtualCoinAmount;
    private final String virtualCurrency;
    private int orderStatus;
    private String platformOrderId;
    private String platformPayToken;
    private String gameUserId;
    private String productName;
    private String defaultCurrency;
    private String channelProductId;
    private int noPostEvent;
    private final Map<String, Object> extras = new HashMap<>();

    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros,
                           long priceAmountMicros, long virtualCoinAmount, String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
        this.orderStatus = orderStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    /** 1 suppresses the ghw_payment event. */
    public int getNoPostEvent() {
        return noPostEvent;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "WAPayReportBean{platform=" + platform + ", userId=" + userId + ", serverId=" + serverId + ", orderId=" + orderId
                + ", platformOrderId=" + platformOrderId + ", orderStatus=" + orderStatus + ", channelProductId=" + channelProductId + "}";
    }
}
