// Plain stand-in for the Play Licensing library's (LVL) Policy: the response codes and the access
// decision.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    boolean allowAccess();
}
