package com.wa.sdk.gg;

import android.util.Base64;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user id that goes to Google Play billing as the obfuscated account id;
 * GoogleIdHelper.resolve turns it back.
 */
public final class EncryptUtil {

    /** URL-safe Base64 without padding or line breaks. */
    static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private EncryptUtil() {
    }

    /**
     * AES under a key derived from {@code key}. The same id always gives the same text, and an id
     * of up to 47 bytes stays within billing's 64 characters.
     */
    public static String encrypt(String key, String value) {
        if (StringUtil.isEmpty(value)) {
            return value;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, BASE64_FLAGS);
        } catch (GeneralSecurityException e) {
            LogUtil.e(GoogleConstants.TAG, "EncryptUtil", LogUtil.getStackTrace(e));
            return "";
        }
    }

    static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
        return cipher;
    }
}
