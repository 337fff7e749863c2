// Plain stand-in for the Play Licensing library's StrictPolicy. The stand-in checker never
// licenses, so access is never allowed.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {

    @Override
    public boolean allowAccess() {
        return false;
    }
}
