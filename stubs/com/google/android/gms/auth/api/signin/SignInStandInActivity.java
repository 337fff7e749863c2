// Plain stand-in for the Google sign-in screen that Play services opens for
// Auth.GoogleSignInApi.getSignInIntent. It shows nothing and answers at once: while the system
// property stubs.google.userId is set (by a test or the launcher) it returns RESULT_OK with that id
// and the tokens in stubs.google.idToken and stubs.google.serverAuthCode; otherwise it returns
// RESULT_CANCELED with no data, as when the user backs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("stubs.google.userId");
        if (id == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent()
                    .putExtra(GoogleSignInApi.EXTRA_ID, id)
                    .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, System.getProperty("stubs.google.idToken"))
                    .putExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE, System.getProperty("stubs.google.serverAuthCode"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
