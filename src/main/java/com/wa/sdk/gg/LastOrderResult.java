/*
 * Immutable value object: the constructor sets every field once and the class offers only getters.
 * LastOrderQuery fills it from the server's JSON, or with null strings and 0 amounts when the
 * request failed.
 */
package com.wa.sdk.gg;

/**
 * The server's answer to LastOrderQuery: code 200 (an order was found), 4074 (none), else an
 * error; with 200 also the order's data.
 */
public class LastOrderResult {
    /**
     * The server's code, or the HTTP status when the request did not return 200, or 400 when it
     * threw.
     */
    private final int code;
    private final String message;
    private final String serverId;
    private final String orderId;
    private final String gameUserId;
    private final String productName;
    /**
     * Amounts are boxed Long, so a caller may pass null, and unboxing a getter's value would then
     * throw; LastOrderQuery passes 0L when it has no order.
     */
    private final Long defaultAmountMicros;
    private final String defaultCurrency;
    private final Long virtualCoinAmount;
    private final String virtualCurrency;

    public LastOrderResult(int code, String message, String serverId, String orderId, String gameUserId,
                           String productName, Long defaultAmountMicros, String defaultCurrency,
                           Long virtualCoinAmount, String virtualCurrency) {
        this.code = code;
        this.message = message;
        this.serverId = serverId;
        this.orderId = orderId;
        this.gameUserId = gameUserId;
        this.productName = productName;
        this.defaultAmountMicros = defaultAmountMicros;
        this.defaultCurrency = defaultCurrency;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getServerId() {
        return serverId;
    }

    /** The WA order id of the last order. */
    public String getOrderId() {
        return orderId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getProductName() {
        return productName;
    }

    public Long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public Long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }
}
