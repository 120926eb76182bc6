/*
 * Stand-in for the host SDK's logger (the host SDK is not available here): android.util.Log.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

public class LogUtil {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void v(String tag, String module, String message) {
        Log.v(tag, "[" + module + "] " + message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String module, String message) {
        Log.d(tag, "[" + module + "] " + message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void i(String tag, String module, String message) {
        Log.i(tag, "[" + module + "] " + message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String module, String message) {
        Log.w(tag, "[" + module + "] " + message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String module, String message) {
        Log.e(tag, "[" + module + "] " + message);
    }

    public static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
