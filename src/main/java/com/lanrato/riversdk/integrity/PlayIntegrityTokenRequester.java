/*
 * Requests Play Integrity tokens for a caller-supplied nonce and hands the token or the error
 * message to a ResultCallback2. The IntegrityManager is kept in a static field created by init,
 * and requestIntegrityToken calls init itself when it has not yet run, so callers may skip
 * explicit initialization. Results arrive asynchronously through task listeners, and a null
 * callback is accepted.
 */
package com.lanrato.riversdk.integrity;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.ResultCallback2;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

/**
 * Description: 通过 Google Play Integrity API 请求完整性令牌。
 */
public class PlayIntegrityTokenRequester {

    private static final String TAG = "PlayIntegrityManager";

    private static IntegrityManager integrityManager;
    private static boolean initialized = false;

    public static void init(Context context) {
        LogHelper.i(TAG, "init");
        initialized = true;
        // Taking the application context means the static manager never holds the Context object
        // that was passed in.
        integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
    }

    /**
     * 请求完整性令牌
     */
    public static void requestIntegrityToken(Context context, String nonce, ResultCallback2<String> getTokenCallback) {
        LogHelper.d(TAG, "requestIntegrityToken context=" + context + " nonce=" + nonce + " getTokenCallback=" + getTokenCallback);
        if (!initialized) {
            // 尚未初始化时先初始化
            init(context);
        }
        integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .build()
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogHelper.w(TAG, "requestIntegrityToken onFailure msg:" + e.getMessage());
                if (getTokenCallback != null) {
                    // Failures are always reported with code 0 and the exception message, which
                    // may itself be null.
                    getTokenCallback.onFailed(0, e.getMessage());
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
            @Override
            public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                String token = integrityTokenResponse.token();
                if (getTokenCallback != null) {
                    getTokenCallback.onSuccess(token);
                }
            }
        });
    }

}
