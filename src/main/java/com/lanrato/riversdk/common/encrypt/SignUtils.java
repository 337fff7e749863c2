package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The request signature: the MD5 digest, as 32 lowercase hex characters, of the request fields
 * joined with no separator and the secret key last. The server rebuilds the same string to check
 * it, so callers keep their field order.
 */
public final class SignUtils {

    private SignUtils() {
    }

    /**
     * A null source is signed as the empty string.
     */
    public static String sign(String source) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5")
                    .digest((source == null ? "" : source).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide MD5
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
