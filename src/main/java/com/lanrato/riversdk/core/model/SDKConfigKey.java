package com.lanrato.riversdk.core.model;

/**
 * The SDK config read at start (SDKConfigInitializer loads this class by name). Each value names
 * a string resource, and the resource's text is stored in the config map under that name, so
 * readers ask the map for these same strings.
 */
public final class SDKConfigKey {

    public static final String SECRETKEY = "SECRETKEY";
    public static final String PRODUCTID = "PRODUCTID";
    public static final String GAMECODE = "GAMECODE";
    public static final String PTCODE = "PTCODE";
    public static final String PASSPORTKEY = "PASSPORTKEY";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String USER_MODE = "USER_MODE";
    public static final String PURCHASE_MODE = "PURCHASE_MODE";
    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    public static final String GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String ONESTORE_APPID = "ONESTORE_APPID";
    public static final String ONESTORE_API_KEY = "ONESTORE_API_KEY";

    private SDKConfigKey() {
    }
}
