package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps stored credentials (the saved account passwords) unreadable at rest: AES-GCM under a
 * 256-bit key that is made once per install and kept in the SDK's own preferences. Each value
 * gets a fresh IV; the result is standard Base64 of IV + cipher text, so it never holds the '-'
 * and ',' that the stored account list uses as separators.
 */
public class CipherHelper {
    private static final String TAG = "CipherHelper";

    private static final String SP_NAME = "RIVERSDK_CIPHER_SP_STORAGE";
    private static final String KEY_SECRET = "PREF_CIPHER_KEY";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static volatile CipherHelper instance;

    private final SecureRandom random = new SecureRandom();

    private volatile SecretKeySpec secretKey;

    private CipherHelper() {
    }

    public static CipherHelper getInstance() {
        if (instance == null) {
            synchronized (CipherHelper.class) {
                if (instance == null) {
                    instance = new CipherHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Loads this install's key, making and storing it on the first run. Later calls keep the
     * loaded key.
     */
    public synchronized void init(Context context) {
        if (secretKey != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_SECRET, null);
        byte[] raw;
        if (stored == null) {
            raw = new byte[32];
            random.nextBytes(raw);
            // committed at once: a key lost before the write would leave its values unreadable
            sp.edit().putString(KEY_SECRET, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        secretKey = new SecretKeySpec(raw, "AES");
    }

    /**
     * Returns "" if the cipher fails. Throws IllegalStateException before init.
     */
    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, requireKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogHelper.exception(TAG, e);
            return "";
        }
    }

    /**
     * Returns "" for text this install's key did not produce (tampered, or from another
     * install). Throws IllegalStateException before init.
     */
    public String decrypt(String encryptedText) {
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                LogHelper.w(TAG, "decrypt: input too short");
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, requireKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.exception(TAG, e);
            return "";
        }
    }

    private SecretKeySpec requireKey() {
        SecretKeySpec key = secretKey;
        if (key == null) {
            throw new IllegalStateException("CipherHelper.init(context) has not run");
        }
        return key;
    }
}
