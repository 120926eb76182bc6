/*
 * Holds this module's version label as a public static string.
 */
package com.wa.sdk.gg;

public abstract class GoogleSdkInfo {
    public static String VERSION = "GOOGLE4.10.0";
}
