/*
 * Builds a single license checker per process from the Google Play config's "apiKey" and a strict
 * policy, and runs a license check each time checkAccess is called. Each of the three callback
 * outcomes becomes a "custom_sdk_func" / "play_licensing" event through RiverDataMonitor.
 * getInstance needs PlatformInfo.configs to hold a Google Play entry by then, because the
 * constructor reads it. The event is dropped unless RiverDataMonitor.init has already run.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks Google Play's licensing service whether this install is licensed, with the app's license
 * key (the Google Play "apiKey" set up through PlatformInfo.initGooglePlay), and tracks the answer:
 * "allow", "dont_allow" or "error", with the reason code.
 */
public class PlayLicensingChecker {

    private static final String TAG = "PlayLicensingChecker";
    private static final String EVENT_NAME = "play_licensing";

    private static volatile PlayLicensingChecker instance;

    private final LicenseChecker licenseChecker;

    private PlayLicensingChecker(Context context) {
        // A config without "apiKey" gives the default value, not an exception.
        String licenseKey = PlatformInfo.configs.get(PlatformInfo.Platform.GOOGLEPLAY).getParams().getString("apiKey", "");
        // The application context is kept so the long-lived singleton holds no activity.
        licenseChecker = new LicenseChecker(context.getApplicationContext(), new StrictPolicy(), licenseKey);
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        // Each call starts a new check with a new callback, so two calls can track two results.
        licenseChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                track("allow", reason);
            }

            @Override
            public void dontAllow(int reason) {
                LogHelper.w(TAG, "license check refused, reason=" + reason);
                track("dont_allow", reason);
            }

            @Override
            public void applicationError(int errorCode) {
                LogHelper.w(TAG, "license check error=" + errorCode);
                track("error", errorCode);
            }
        });
    }

    /**
     * The code is the licensing reason for allow and dont_allow, and the error code for error.
     */
    private void track(String result, int code) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("eventValue", result);
        data.put("code", code);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_NAME, data);
    }
}
