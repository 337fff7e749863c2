// Plain stand-in for Google Play services' Scopes: the scope name the SDK asks for.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
