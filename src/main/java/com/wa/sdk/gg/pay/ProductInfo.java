/*
 * Mutable holder filled through package setters from billing's product details and read back by
 * the pay classes. The billing title is stored as the product name. The order fields (order id,
 * default amount and currency, virtual coin amount and currency) have only getters, so on a fresh
 * instance they read null or 0.
 */
package com.wa.sdk.gg.pay;

/**
 * A product as Google Play billing describes it, plus the order values that the purchase payload
 * carries.
 */
class ProductInfo {
    private String productId;
    private String price;
    private String priceCurrencyCode;
    /**
     * Price in micros, millionths of the currency unit: 4990000 is 4.99 in priceCurrencyCode.
     */
    private long priceAmountMicros;
    private String description;
    /** The billing title, read back as the product name. */
    private String productName;
    private String orderId;
    /**
     * Also in micros, with defaultCurrency as its currency.
     */
    private long defaultAmountMicros;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;

    String getProductId() {
        return productId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    /** The formatted price, e.g. "$4.99". */
    String getPrice() {
        return price;
    }

    void setPrice(String price) {
        this.price = price;
    }

    String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setTitle(String title) {
        this.productName = title;
    }

    String getProductName() {
        return productName;
    }

    String getOrderId() {
        return orderId;
    }

    long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    String getDefaultCurrency() {
        return defaultCurrency;
    }

    long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    String getVirtualCurrency() {
        return virtualCurrency;
    }
}
