/*
 * Holds configuration key names as string constants and nothing else, with no state and no
 * methods. Most values share the RiverSDK. prefix, and a few carry other libraries' namespaces
 * instead. Code that looks these keys up matches the full text, so the string values, not the
 * constant names, are what must stay stable.
 */
package com.lanrato.riversdk.core.model;

/**
 * Final blocks subclassing, and every member is static, so callers reach the constants through the
 * class name.
 */
public final class ConfigKeys {

    public static final String AD_CAMPAIGN_CB = "RiverSDK.ADCampaignCB";
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";
    public static final String HIDE_LOGIN_CLOSE_BTN = "RiverSDK.HideLoginCloseBtn";
    public static final String PID = "RiverSDK.Pid";
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";
    public static final String LOG_MODE = "RiverSDK.LogMode";
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";
    public static final String VERSION = "RiverSDK.Version";
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";
    public static final String STORE = "RiverSDK.Store";
    public static final String DEEP_LINK = "RiverSDK.DeepLink";
    public static final String TLD = "RiverSDK.TLD";
    public static final String SLD = "RiverSDK.SLD";
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";
    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";
    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";
    public static final String SHOW_PRE_LOGIN_VIEW = "RiverSDK.ShowPreLoginView";
    public static final String COLLECT_PP_ACTION = "RiverSDK.CollectPPAction";
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";
    /**
     * This value has three dotted segments (RiverSDK.Sandbox.Purchase) where most have two, so
     * build lookups from the constant rather than from the prefix plus a name.
     */
    public static final String SANDBOX_PURCHASE="RiverSDK.Sandbox.Purchase";
    public static final String OPEN_LEISURE_MODE = "RiverSDK.OpenLeisureMode";
    public static final String PURCHASE_LOADING_VISIBLE = "RiverSDK.PurchaseLoadingVisible";
    /**
     * From here to the Facebook client token, the values do not start with RiverSDK., so any code
     * that selects keys by that prefix will pass over them.
     */
    public static final String GMS_APP_ID = "com.google.android.gms.games.APP_ID";
    public static final String HUAWEI_APP_ID = "com.huawei.hms.client.appid";
    public static final String HUAWEI_CP_ID = "com.huawei.hms.client.cpid";
    public static final String FACEBOOK_CLIENT_TOKEN = "com.facebook.sdk.ClientToken";
    /**
     * Back to the RiverSDK prefix, with a nested FB segment like the sandbox key above.
     */
    public static final String FB_EXTEND_PERMISSIONS = "RiverSDK.FB.ExtendPermissions";
    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";
    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";
    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";
    public static final String OPEN_SERVER_CACHE = "RiverSDK.OpenServerCache";
    public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";
    public static final String CUSTOM_TAG = "RiverSDK.CustomTag";

}
