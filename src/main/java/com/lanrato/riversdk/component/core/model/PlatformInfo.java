/*
 * Keeps one settings Bundle per outside platform and maps the publish names from meta-data onto
 * the Platform enum. The static block fills configs with a Config for every constant. Each init
 * method then puts its arguments in a small Bundle and hands it to the private configure, which
 * merges it into that platform's Config and sets its configured flag. Readers such as
 * AuthDispatcher look a platform up in configs and read its keys through getParams.
 */
package com.lanrato.riversdk.component.core.model;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * The outside platforms (sign-in, share and store SDKs) and the settings each was set up with.
 * A platform counts as configured once one of its init calls has run.
 */
public class PlatformInfo {

    private static final String TAG = "PlatformInfo";

    /**
     * Publish names are stored in lower case, but lookups by name ignore case, so meta-data may
     * use any case.
     */
    public enum Platform {
        GOOGLEPLAY("googleplay"),
        GOOGLE_PLAY_GAME("googleplaygames"),
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        LINE("line"),
        NAVER("naver"),
        KAKAO("kakao"),
        VK("vk"),
        DMM("dmm"),
        HUAWEI("huawei"),
        ONESTORE("onestore"),
        SAMSUNG("samsung"),
        AMAZON("amazon");

        private final String publishPlatform;

        Platform(String publishPlatform) {
            this.publishPlatform = publishPlatform;
        }

        /**
         * The name used for this platform in the RiverSDK.PublishPlatform and RiverSDK.Store
         * meta-data.
         */
        public String publishPlatform() {
            return publishPlatform;
        }

        /**
         * Matches the publish name ignoring case. Null or an unknown name gives GOOGLEPLAY.
         */
        public static Platform getPlatByPublishPlatName(String name) {
            // The whole string must match, so "googleplaygames" gives GOOGLE_PLAY_GAME and not
            // GOOGLEPLAY, and "Kakao" gives KAKAO.
            for (Platform platform : values()) {
                if (platform.publishPlatform.equalsIgnoreCase(name)) {
                    return platform;
                }
            }
            // The fallback is logged so that a misspelt meta-data value shows up in the log
            // instead of silently becoming GOOGLEPLAY.
            LogHelper.w(TAG, "getPlatByPublishPlatName unknown name=" + name);
            return GOOGLEPLAY;
        }
    }

    /**
     * Settings of one platform, kept for its SDK.
     */
    public static class Config {
        /**
         * Created once per Config and only ever merged into. getParams hands out this same object,
         * so a caller sees later merges and any change it makes lands here.
         */
        private final Bundle params = new Bundle();
        /**
         * Volatile, so isConfigured sees a flag set on another thread without taking the Config's
         * lock.
         */
        private volatile boolean configured;

        public boolean isConfigured() {
            return configured;
        }

        public Bundle getParams() {
            return params;
        }

        /**
         * Synchronized, so two init calls for the same platform can't interleave their putAll. The
         * flag is written after the merge, so a thread that reads it as true also sees the merged
         * keys.
         */
        private synchronized void configure(Bundle values) {
            // Merges rather than replaces. A key given again is overwritten and other keys stay.
            // For example, initGooglePlay("id", 1) followed by initGooglePlay("key") leaves
            // serverClientId, orientation and apiKey all set.
            params.putAll(values);
            configured = true;
        }
    }

    /**
     * Holds a Config for every platform, so a lookup never gives null.
     */
    public static final Map<Platform, Config> configs = new EnumMap<>(Platform.class);

    static {
        // Runs when the class is initialised, which is before any init method can run, so
        // configure's lookup below always finds an entry.
        for (Platform platform : Platform.values()) {
            configs.put(platform, new Config());
        }
    }

    private static void configure(Platform platform, Bundle values) {
        // values must not be null, since its keySet is read here. Only key names are logged, not
        // values.
        LogHelper.i(TAG, "configure platform=" + platform + " keys=" + values.keySet());
        configs.get(platform).configure(values);
    }

    public static void initFacebook(String appId) {
        Bundle values = new Bundle();
        values.putString("appId", appId);
        configure(Platform.FACEBOOK, values);
    }

    /**
     * Sign-in setup.
     */
    public static void initGooglePlay(String serverClientId, int orientation) {
        Bundle values = new Bundle();
        values.putString("serverClientId", serverClientId);
        values.putInt("orientation", orientation);
        configure(Platform.GOOGLEPLAY, values);
    }

    /**
     * Billing setup with the app's license key.
     */
    public static void initGooglePlay(String apiKey) {
        Bundle values = new Bundle();
        values.putString("apiKey", apiKey);
        configure(Platform.GOOGLEPLAY, values);
    }

    /**
     * Stored under GOOGLE_PLAY_GAME, the entry that AuthDispatcher's Play Games sign-in reads
     * webOauthId from.
     */
    public static void setWebOauthId(String webOauthId) {
        Bundle values = new Bundle();
        values.putString("webOauthId", webOauthId);
        configure(Platform.GOOGLE_PLAY_GAME, values);
    }

    public static void initTwitter(String consumerKey, String consumerSecret, boolean debug) {
        Bundle values = new Bundle();
        values.putString("consumerKey", consumerKey);
        values.putString("consumerSecret", consumerSecret);
        values.putBoolean("debug", debug);
        configure(Platform.TWITTER, values);
    }

    /**
     * Sign-in setup.
     */
    public static void initLine(String channelId) {
        Bundle values = new Bundle();
        values.putString("channelId", channelId);
        configure(Platform.LINE, values);
    }

    /**
     * Share setup, which needs no channel id.
     */
    public static void initLine() {
        // An empty Bundle still marks the platform configured, which is all that the argument-less
        // init methods below do.
        configure(Platform.LINE, new Bundle());
    }

    public static void initKakao() {
        configure(Platform.KAKAO, new Bundle());
    }

    public static void initNaver(String cafeId, String clientId, String clientSecret, String packageName) {
        Bundle values = new Bundle();
        values.putString("cafeId", cafeId);
        values.putString("clientId", clientId);
        values.putString("clientSecret", clientSecret);
        values.putString("packageName", packageName);
        configure(Platform.NAVER, values);
    }

    /**
     * Here appId is an int, while Facebook and Huawei store a String under the same key name, so
     * VK's reader must use getInt.
     */
    public static void initVK(int appId) {
        Bundle values = new Bundle();
        values.putInt("appId", appId);
        configure(Platform.VK, values);
    }

    public static void initHuawei(String appId) {
        Bundle values = new Bundle();
        values.putString("appId", appId);
        configure(Platform.HUAWEI, values);
    }

    public static void initDMM() {
        configure(Platform.DMM, new Bundle());
    }

    public static void initOneStore(String appId, String licenseKey) {
        Bundle values = new Bundle();
        values.putString("appId", appId);
        values.putString("licenseKey", licenseKey);
        configure(Platform.ONESTORE, values);
    }

    public static void initSamsung(boolean sandbox) {
        Bundle values = new Bundle();
        values.putBoolean("sandbox", sandbox);
        configure(Platform.SAMSUNG, values);
    }

    public static void initAmazon() {
        configure(Platform.AMAZON, new Bundle());
    }
}
