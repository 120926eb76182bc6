/*
 * Stand-in for the host SDK's product mapping (the host SDK is not available here): a WA product id
 * and the channel's product id.
 */
package com.wa.sdk.pay.model;

public class WASdkPayChannel {
    private final String waProductId;
    private final String channelProductId;

    public WASdkPayChannel(String waProductId, String channelProductId) {
        this.waProductId = waProductId;
        this.channelProductId = channelProductId;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }
}
