/*
 * Stand-in for the host SDK's utilities (the host SDK is not available here): the app's manifest
 * meta-data, a JWT's body, micros to currency units, MD5 hex.
 */
package com.wa.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WAUtil {
    /** The application's meta-data; empty when it has none. */
    public static Bundle getMataDatasFromManifest(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("WAUtil", LogUtil.getStackTrace(e));
            return new Bundle();
        }
    }

    /** The claims of a JSON Web Token (its second, Base64url part); empty when it can't be read. */
    public static JSONObject decodedJwtBody(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            byte[] body = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            LogUtil.e("WAUtil", "cannot decode JWT body: " + e);
            return new JSONObject();
        }
    }

    public static float microsToDollar(long micros) {
        return micros / 1000000f;
    }

    public static String getMD5Hex(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
