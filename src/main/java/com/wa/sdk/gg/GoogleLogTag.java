package com.wa.sdk.gg;

/**
 * The module's log tag. WAGGCore.initialize sets it from the module version; GoogleConstants.TAG
 * reads the same field.
 */
public class GoogleLogTag {
    public static String TAG = "WASDK_" + GoogleSdkInfo.VERSION;
}
