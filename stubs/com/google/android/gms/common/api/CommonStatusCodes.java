// Plain stand-in for Google Play services' CommonStatusCodes. It names only the code the stand-ins
// report as success; every other code reads "unknown status code: N", as GoogleLoginApi expects for
// codes outside this list.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SUCCESS ? "SUCCESS" : "unknown status code: " + statusCode;
    }
}
