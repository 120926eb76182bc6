package com.wa.sdk.gg;

import android.util.Base64;

import com.wa.sdk.common.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Recovers the user id from a purchase's obfuscated account id (the inverse of EncryptUtil.encrypt).
 */
public final class GoogleIdHelper {

    private GoogleIdHelper() {
    }

    /**
     * @return the user id, or "" when the text was not made by EncryptUtil.encrypt under this key
     */
    public static String resolve(String key, String obfuscatedAccountId) {
        try {
            byte[] encrypted = Base64.decode(obfuscatedAccountId, EncryptUtil.BASE64_FLAGS);
            return new String(EncryptUtil.cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.w(GoogleConstants.TAG, "GoogleIdHelper", "cannot resolve account id " + obfuscatedAccountId + ": " + e);
            return "";
        }
    }
}
