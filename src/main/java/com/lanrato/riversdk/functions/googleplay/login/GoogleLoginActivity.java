/*
 * Runs a Google sign-in or sign-out inside its own activity, so the Google API client's callbacks
 * and the sign-in result have an activity to return to. onCreate reads the function and server
 * client id from the intent, then initialises GoogleLoginApi with this activity as both connection
 * listeners and connects. onConnected then picks sign-in or sign-out, and every failure,
 * suspension and activity result is passed back to GoogleLoginApi.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The host activity GoogleLoginApi drives: it connects, then signs in (or out, for function 1)
 * and finishes with the RESULT_* code and extras GoogleLoginApi sets. AuthDispatcher starts it for
 * a result.
 */
public class GoogleLoginActivity extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "GoogleLoginActivity";
    public static final String EXTRA_FUNCTION = "function";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private final GoogleLoginApi loginApi = new GoogleLoginApi();
    private int function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing function extra reads as 0, which takes the sign-in path in onConnected; only 1
        // signs out.
        function = getIntent().getIntExtra(EXTRA_FUNCTION, 0);
        LogHelper.d(TAG, "onCreate function=" + function);
        loginApi.init(this, getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID), this, this);
        loginApi.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (function == 1) {
            loginApi.logout(this);
        } else {
            loginApi.signIn(this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is handled as a failure, passing its cause with no ConnectionResult.
        loginApi.onConnectionFailed(this, cause, null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Here the cause is 0 and the ConnectionResult carries the failure.
        loginApi.onConnectionFailed(this, 0, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginApi.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The login API is released before the activity itself is torn down.
        loginApi.destroy();
        super.onDestroy();
    }
}
