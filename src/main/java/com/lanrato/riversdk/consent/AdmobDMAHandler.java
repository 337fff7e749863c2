/*
 * Collects user consent through the Google User Messaging Platform and reports the outcome to a
 * ButtonClickListener. requestConsent first refreshes consent information, then loads and shows
 * the form only when the platform says one is needed, and finally reads the purpose-one flag from
 * the stored TCF string. Each failure path calls the no-argument onConfirm while success calls
 * onConfirm with the flag, so the listener can tell the two apart.
 */
package com.lanrato.riversdk.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ButtonClickListener;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * 处理用户同意（UMP）
 */
public class AdmobDMAHandler {

    public static final String TAG = "DMAHandler";

    public static final String ADS_CLASS_NAME = "com.google.android.gms.ads.MobileAds";

    /**
     * Uses reflection to report whether the Mobile Ads class is on the classpath, so callers can
     * skip ad-related work when that library is absent.
     */
    public boolean isMobileAdsAvailable() {
        boolean available = true;
        try {
            Class.forName(ADS_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            available = false;
            LogHelper.d(TAG, ADS_CLASS_NAME + " not found");
        }
        return available;
    }

    /**
     * step1: 请求同意信息更新
     * step2: 需要时加载并展示同意表单
     * step3: 回调用户对目的1的同意值
     */
    public void requestConsent(Activity activity, ButtonClickListener listener) {
        Context context = activity.getApplicationContext();
        ConsentRequestParameters params = (new ConsentRequestParameters.Builder()).build();
        UserMessagingPlatform.getConsentInformation(context).requestConsentInfoUpdate(
                activity,
                params,
                () -> showConsentFormIfRequired(activity, listener, context),
                error -> handleConsentInfoError(listener, error));
    }

    private void showConsentFormIfRequired(Activity activity, ButtonClickListener listener, Context context) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                error -> handleConsentFormResult(listener, context, error));
    }

    private void handleConsentFormResult(ButtonClickListener listener, Context context, FormError error) {
        if (error != null) {
            // Consent collection failed.
            LogHelper.e(TAG, "ConsentForm load or show error:" + error.getMessage());
            listener.onConfirm();
            return;
        }
        String purposeOne = readPurposeOneConsent(context);
        // String.valueOf on a null String picks the Object overload and yields "null", so when no
        // consent string is stored the listener receives the text "null" rather than null.
        listener.onConfirm(String.valueOf(purposeOne));
    }

    private static void handleConsentInfoError(ButtonClickListener listener, FormError error) {
        // Consent gathering failed.
        LogHelper.e(TAG, "ConsentInformation requestConsentInfoUpdate error:" + error.getMessage());
        listener.onConfirm();
    }


    /**
     * 显示隐私选项表单。
     */
    public void showPrivacyOptions(Activity activity) {
        Context context = activity.getApplicationContext();
        // The callback only logs; the platform passes null when the form closes without error, so
        // the log then shows null.
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                formError -> LogHelper.d(TAG, "showPrivacyOptionsForm formError:" + formError));
    }

    // 读取 IABTCF_PurposeConsents 的首位（目的1）
    private String readPurposeOneConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The TCF keys are read from the default shared preferences; an absent key reads as an
        // empty string, which leaves the result null.
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeOneString = null;
        if (StringUtils.isNotEmpty(purposeConsents)) {
            // Only the first character is taken, e.g. a stored "10110" yields "1".
            purposeOneString = String.valueOf(purposeConsents.charAt(0));
            LogHelper.d(TAG, "setUMPDMAConsent purposeOneString:" + purposeOneString);
        }
        return purposeOneString;
    }

}
