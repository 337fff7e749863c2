// Plain stand-in for Google Play services' GoogleSignInAccount: the id and tokens GoogleLoginApi
// reads.
package com.google.android.gms.auth.api.signin;

/**
 * Just id and two tokens; Play services' also has email, name.
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + "}";
    }
}
