// Plain stand-in for the User Messaging Platform (consent SDK). It shows no form. The user's answer
// is the system property stubs.ump.purposeConsents (set by a test or the launcher): when set, each
// form stores it as IABTCF_PurposeConsents in the default shared preferences, as UMP does, and is
// dismissed without error; when unset, no form is needed and nothing is stored. Listeners run on
// the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        answer(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        answer(activity, listener);
    }

    private static void answer(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        String purposeConsents = System.getProperty("stubs.ump.purposeConsents");
        if (purposeConsents != null) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_PurposeConsents", purposeConsents).apply();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
