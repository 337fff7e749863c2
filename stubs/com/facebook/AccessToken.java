// Plain stand-in for the Facebook SDK's AccessToken. There is a current token only while the system
// property stubs.facebook.accessToken is set (by a test or the launcher).
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return System.getProperty("stubs.facebook.accessToken") == null ? null : new AccessToken();
    }
}
