/*
 * Stand-in for the host SDK's callback type (the host SDK is not available here).
 */
package com.wa.sdk.common.model;

public interface WACallback<T> {
    void onSuccess(int code, String message, T result);

    void onCancel();

    void onError(int code, String message, T result, Throwable throwable);
}
