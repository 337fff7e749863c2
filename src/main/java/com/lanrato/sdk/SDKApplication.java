package com.lanrato.sdk;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The game's application: it hands itself to the SDK (RiverSDKApplicationProxy) as it starts, so
 * the SDK follows its activities and sets itself up before the first activity.
 */
public class SDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RiverSDKApplicationProxy.onCreate(this);
    }
}
