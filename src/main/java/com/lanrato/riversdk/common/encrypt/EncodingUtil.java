package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Base64 in its URL-safe form ('-' and '_', no line breaks), so the text can travel in a URL or
 * a deep link, and serves as the Play Integrity nonce.
 */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not URL-safe Base64.
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
