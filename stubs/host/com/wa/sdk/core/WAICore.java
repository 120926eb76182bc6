/*
 * Stand-in for the host SDK's core-module type (the host SDK is not available here): what the host
 * calls on a channel's core.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;

public abstract class WAICore {
    public abstract void initialize(Activity activity);

    public abstract void setDebugMode(boolean debug);

    public abstract void openReview(Activity activity, WACallback<Boolean> callback);

    public abstract String getGGAdvertisingId(Context context);
}
