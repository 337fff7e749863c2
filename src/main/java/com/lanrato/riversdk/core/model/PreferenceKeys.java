/*
 * Collects the key strings for user, login, purchase, upload and display entries as constants in
 * an interface. Fields of an interface are implicitly public, static and final, so the modifiers
 * written here change nothing. A class that implements the interface can use the names
 * unqualified. Every string value is distinct, so no two constants address the same entry; check
 * for a clash before adding one.
 */
package com.lanrato.riversdk.core.model;

public interface PreferenceKeys {

    /**
     * A constant may be renamed freely, but its string must stay the same, or an entry written
     * under the old string is no longer found under the new one.
     */
    public static final String ORDER_ID = "PREF_ORDERID";
    public static final String REMARK = "PREF_REMARK";
    public static final String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    /**
     * The constant name and its value are spelled differently here (THIRD in the name, THRID in
     * the value). A lookup sees only the value, so keep the value exactly as written; the same
     * holds for THIRD_PLATFORM below.
     */
    public static final String THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    public static final String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    public static final String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * Unlike its neighbours, this value has no PREF_ prefix, which matters to any code that
     * selects entries by that prefix.
     */
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";
    public static final String PRODUCT_ID = "PREF_PRODUCTID";
	public static final String APP_LOCALE = "PREF_APP_LOCALE";
    public static final String APP_LANGUAGE = "PREF_APPLANGUAGE";
    public static final String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";
    public static final String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    public static final String DEEPLINK_URL = "PREF_DEEPLINK_URL";
    public static final String THIRD_PLATFORM = "PREF_THRID_PLATFORM";
    public static final String LOG_STATUS = "PREF_LOG_STATUS";
    public static final String FCM_TOKEN = "PREF_FCM_TOKEN";
    public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    public static final String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    public static final String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String CONDITION_EVENT = "PREF_CONDITION_EVENT";
    public static final String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    public static final String RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String HTML_LIST = "PREF_HTML_LIST";

    public static final String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    public static final String USER_ID = "PREF_USERID";
    public static final String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    public static final String FIRST_USER_ID = "PREF_FIRST_USERID";
    public static final String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    public static final String FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    public static final String UPLOAD_ID = "PREF_UPLOAD_ID";
    public static final String LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";
    public static final String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";
    public static final String USER_NAME = "PREF_USERNAME";
    public static final String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";
    /**
     * The value is abbreviated to PREF_PWD, so searching stored entries for PASSWORD will not find
     * it.
     */
    public static final String PASSWORD = "PREF_PWD";
    public static final String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";
    public static final String IS_BIND = "PREF_ISBIND";
    public static final String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";
    public static final String CUR_USER_TYPE = "PREF_CUR_USERTYPE";
    public static final String HIDE_DAYS = "PREF_HIDE_DAYS";
    /**
     * PREF_USERTYPE and PREF_CUR_USERTYPE are separate entries, so writing one leaves the other
     * unchanged.
     */
    public static final String USER_TYPE = "PREF_USERTYPE";
    public static final String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";
    public static final String BINDING_USER = "PREF_BINDINGUSER";
    public static final String CUSTOM_DIALOG_RULE = "PREF_CUSTOM_DIALOG_RULE";
    public static final String AUTO_LOGON_FLAG="PREF_AUTO_LOGON_FLAG";
    /**
     * This value also lacks the PREF_ prefix; its value equals its constant name.
     */
    public static final String LAST_TIME_REPORT_DEVICE_INFORMATION = "LAST_TIME_REPORT_DEVICE_INFORMATION";
    public static final String LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String API_HOSTS="PREF_API_HOSTS";
    public static final String ACCOUNTS = "PREF_ACCOUNTS";
    public static final String BRAND_HOST = "PREF_BRAND_HOST";
    public static final String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    public static final String DMM_GAMES_ID = "PREF_DMM_GAMESID";
    public static final String GAME_TOKEN = "PREF_GAME_TOKEN";
    public static final String DMM_GAMES_ID_SIGNATURE = "PREF_DMM_GAMESID_SIGNATURE";
    public static final String AUTH_LOGIN = "PREF_AUTH_LOGIN";
    public static final String CLIPBOARDED_FLAG="PREF_CLIPBOARDED_FLAG";
    /**
     * PREF_AUTOLOGIN_V2 is a separate entry from PREF_AUTO_LOGON_FLAG above, and setting one does
     * not affect the other.
     */
    public static final String AUTOLOGIN_V2 = "PREF_AUTOLOGIN_V2";
    public static final String DMA_AGREEMENT_STATE="PREF_DMA_AGREEMENT_STATE";
    public static final String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";
    public static final String DMA_TYPE_STATE ="PREF_DMA_TYPE_STATE";

    //用户Server，role
    public static final String SERVER_CODE = "PREF_SERVER_CODE";

    public static final String PRE_UID="PREF_PRE_UID";

    public static final String ROLE_ID = "PREF_ROLE_ID";
    public static final String ROLE_NAME = "PREF_ROLE_NAME";
    public static final String ROLE_LEVEL = "PREF_ROLE_LEVEL";
    public static final String GPID = "PREF_GPID";
    /**
     * PREF_CUSTOM_USERID is distinct from both PREF_USERID and PREF_FIRST_USERID, so the three
     * never share an entry.
     */
    public static final String CUSTOM_USER_ID = "PREF_CUSTOM_USERID";
    public static final String APPS = "PREF_APPS";
    public static final String CP_ORDER_ID = "PREF_CP_ORDERID";

}
