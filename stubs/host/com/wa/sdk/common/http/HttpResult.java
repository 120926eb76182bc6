/*
 * Stand-in for the host SDK's HTTP result (the host SDK is not available here).
 */
package com.wa.sdk.common.http;

public class HttpResult {
    private final int responseCode;
    private final Object responseData;

    public HttpResult(int responseCode, Object responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The response body as a String. */
    public Object getResponseData() {
        return responseData;
    }
}
