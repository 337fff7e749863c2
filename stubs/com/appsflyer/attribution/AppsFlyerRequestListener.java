// Plain stand-in for the AppsFlyer SDK's AppsFlyerRequestListener: the outcome of one logEvent.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String description);
}
