// Plain stand-in for the User Messaging Platform's FormError. The stand-in forms never fail, so
// none is made; AdmobDMAHandler reads its message.
package com.google.android.ump;

public final class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
