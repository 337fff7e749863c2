package com.lanrato.riversdk.core.net.encrypt;

import android.content.Context;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SDKConfigKey;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * V3 参数加密: the white list of API paths whose params are encrypted (filled at start only when
 * the cloud setting sdkUseParamsEncrypt is "1"), and the cipher the SDK and its backend share:
 * AES-GCM under SHA-256 of the game's SECRETKEY, a fresh 12-byte IV in front of the cipher
 * text, the whole in standard Base64.
 */
public class NetEncryptManagerV3 {

    private static final String TAG = "NetEncryptManagerV3";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * Paths, not whole urls, so a white-listed API stays white-listed when host DR switches its
     * host.
     */
    private static final Set<String> whitePaths = new CopyOnWriteArraySet<>();
    private static final SecureRandom random = new SecureRandom();
    private static volatile SecretKeySpec secretKey;

    public static void addWhiteURL(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            LogHelper.w(TAG, "addWhiteURL invalid url:" + url);
            return;
        }
        whitePaths.add(httpUrl.encodedPath());
    }

    public static boolean isWhiteURL(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl != null && whitePaths.contains(httpUrl.encodedPath());
    }

    /**
     * Returns null if the cipher fails.
     */
    public static String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    /**
     * Returns null for text this key did not encrypt (a plain reply, say).
     */
    public static String decrypt(String encryptedText) {
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.w(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        SecretKeySpec key = secretKey;
        if (key == null) {
            Context context = RiverSDKApplicationProxy.getContext();
            String secret = context == null ? "" : ResourceUtils.getString(context, SDKConfigKey.SECRETKEY);
            byte[] raw = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(raw, "AES");
            // kept only once the game's config could be read
            if (context != null) {
                secretKey = key;
            }
        }
        return key;
    }
}
