/*
 * Asks SafetyNet to attest the device with a fresh random nonce and the given API key, then tracks
 * one "safetynet_attestation" event through RiverDataMonitor once the attest task completes. On
 * success the JWS result is split and its payload decoded to read the two verdict flags as "1" or
 * "0". A failed request or an unreadable result is tracked with eventValue "fail" and a message.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Has SafetyNet attest the device and tracks the verdict the attestation carries
 * (ctsProfileMatch, basicIntegrity), or why there is none.
 */
public class DeviceEnviromentDetector {

    private static final String TAG = "DeviceEnviromentDetector";
    private static final String EVENT_NAME = "safetynet_attestation";

    public static void requestSafetyNetAttestationResult(Activity activity, String apiKey) {
        // A null activity only logs a warning; no event is tracked.
        if (activity == null) {
            LogHelper.w(TAG, "requestSafetyNetAttestationResult no activity");
            return;
        }
        // SafetyNet wants a nonce of at least 16 bytes
        byte[] nonce = new byte[24];
        // New random bytes on each call, so every request carries its own nonce.
        new SecureRandom().nextBytes(nonce);
        SafetyNet.getClient(activity).attest(nonce, apiKey)
                .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        trackVerdict(response.getJwsResult());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogHelper.w(TAG, "attestation failed: " + e.getMessage());
                        Map<String, Object> data = new HashMap<>(4);
                        data.put("eventValue", "fail");
                        // String.valueOf turns a null message into the text "null", so the map
                        // never holds null.
                        data.put("msg", String.valueOf(e.getMessage()));
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, data);
                    }
                });
    }

    /**
     * The verdict is the payload, the middle part of the JWS.
     */
    private static void trackVerdict(String jws) {
        Map<String, Object> data = new HashMap<>(4);
        try {
            // A JWS is header.payload.signature; a result with no dot makes parts[1] throw, and
            // the catch below turns that into a fail event.
            String[] parts = jws.split("\\.");
            // JWS parts are URL-safe Base64 without padding, hence these decode flags.
            String json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8);
            JSONObject payload = new JSONObject(json);
            data.put("eventValue", "success");
            // optBoolean gives false for a missing key, so an absent flag is reported as "0".
            data.put("ctsProfileMatch", payload.optBoolean("ctsProfileMatch") ? "1" : "0");
            data.put("basicIntegrity", payload.optBoolean("basicIntegrity") ? "1" : "0");
        } catch (Exception e) {
            LogHelper.w(TAG, "bad attestation result: " + e);
            data.put("eventValue", "fail");
            data.put("msg", "bad attestation result");
        }
        // Reached on both paths, so each attestation result is tracked exactly once.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, data);
    }
}
