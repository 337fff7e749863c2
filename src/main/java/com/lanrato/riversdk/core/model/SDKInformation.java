/*
 * Holds one process-wide SDKInformation that gathers device, app and system facts in a single pass
 * through initialize or initOnce. It also keeps two static stores: configDataMap, which
 * SDKConfigInitializer fills when the class loads, and dataBundle, which is filled from
 * MetaDataUtil.getMetaData. Most getters return values captured at init, but network type and
 * operator are re-read on each call, and the GP id and custom user id load lazily from LoginDao.
 * getRiverSDKSettings merges cloud settings with local fallbacks and caches the result. The ad id
 * and GDPR status are set later by a background task started during init.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppSignUtil;
import com.lanrato.riversdk.common.utils.BuildInfoUtil;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceIdUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.EmulatorCheckUtil;
import com.lanrato.riversdk.common.utils.MetaDataUtil;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.RootCheckUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.FacebookSettings;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.login2.LoginDao;

/**
 * 用于记录sdk的一些信息
 */
public class SDKInformation {
    public static final String TAG = "SDKInformation";

    // 用户信息
    private String deviceId = "";
    private String androidId = "";
    private String encryptedDeviceUuid = "";
    private String deviceUuid = "";
    private String customUserId = "";
    private String gpId = "";
    private String adId = "";
    private boolean isEmulator;
    private boolean isDebugMode;
    private String gdprStatus = "";
    // App 信息
    private String macAddress = "";
    /**
     * Static, so it outlives any one caller. It holds an application context, set by initialize or
     * setAppContext, or taken lazily from the current activity in getAppContext.
     */
    private static Context appContext;
    private String userAgent = "";
    /**
     * Guards initOnce. Only the last step of initialize sets it true, and resetInitialized clears
     * it.
     */
    private boolean initialized = false;
    /**
     * Defaults of "1" and "1.0" stay until initialize reads the platform version resources.
     */
    private String platformVersionCode = "1";
    private String platformVersionName = "1.0";
    private String installerPackage = "";
    private String buildVersion = "";
    // 系统信息
    private String screenResolution = "";
    private String networkType = "";
    private String networkOperator = "";
    private String osVersion = "";
    private String countryCode = "";
    private String deviceLocale = "";
    private String brand = "";
    private String deviceModel = "";
    // 服务号
    private String ptCode = "";
    /**
     * Stops initialize and getDataBundle from filling dataBundle at the same time. The singleton
     * itself locks on the class object instead.
     */
    private static final Object lock = new Object();
    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully published reference.
     */
    private static volatile SDKInformation instance;

    /**
     * Initial capacity 32. The static block fills it at class load, and getConfigDataMap refills
     * it if it is found empty.
     */
    private static final DataMap configDataMap = new DataMap(32);
    private static final DataBundle dataBundle = new DataBundle();
    private final LoginDao loginDao = new LoginDao();
    private static String configClassPath = "";
    /**
     * Cache of the merged settings. Once it is set, getRiverSDKSettings returns it without asking
     * SDKCloudSettingsMgr again, so later cloud values do not reach this instance.
     */
    private RiverSDKSettings riverSDKSettings;

    static {
        // Runs before any instance exists, so the PTCODE lookup in initialize and the config reads
        // in getRiverSDKSettings find data even before initOnce.
        SDKConfigInitializer.initSDKConfig(configDataMap);
    }

    private SDKInformation() {
    }

    /**
     * Reuses a stored id through getCustomUserId, which checks memory and then LoginDao. Only when
     * both are empty does it take the DeviceIdUtil UUID and persist it with setCustomUserId, so
     * the id stays stable across launches once saved.
     */
    private void initCustomUserId(Context context) {
        String customUserId = getCustomUserId();
        if (StringUtils.isEmpty(customUserId)) { // 还没有用户ID 就从DeviceIdUtil 获取用户Id
            DeviceIdUtil deviceIdUtil = new DeviceIdUtil(context);
            setCustomUserId(context, deviceIdUtil.getUuid().toString());
        } else {
            this.customUserId = customUserId;
        }
    }

    /**
     * The outer null test avoids locking after creation. The inner test stops two threads that
     * both saw null from creating two instances.
     */
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceUuid() {
        return this.deviceUuid;
    }

    public boolean isEmulator() {
        return this.isEmulator;
    }

    public boolean isDebugMode() {
        return this.isDebugMode;
    }

    public String getGdprStatus() {
        return this.gdprStatus;
    }

    /**
     * appContext is assigned first so that getAppContext, used by the LoginDao lookups inside
     * initCustomUserId, has a context. loadAdIds only starts a background task, so adId and
     * gdprStatus may still be empty when this returns. initialized is set last, so if an earlier
     * step throws, initOnce can still retry.
     */
    public void initialize(Context context, String tempConfigClassPath) {
        appContext = context.getApplicationContext();
        SDKInformation.configClassPath = tempConfigClassPath;
        this.deviceId = CommonUtils.getDeviceId();
        this.androidId = CommonUtils.getAndroidId(context);
        // The raw UUID is kept alongside its SignUtils.sign form, and each has its own getter.
        this.deviceUuid = CommonUtils.getDeviceUuid(context);
        this.encryptedDeviceUuid = SignUtils.sign(this.deviceUuid);
        this.macAddress = CommonUtils.getMacAddress(context);
        this.networkOperator = NetworkUtils.getNetworkOperator(context);
        this.buildVersion = BuildInfoUtil.getBuildVersion(context);
        this.osVersion = CommonUtils.getOsVersion();
        this.screenResolution = DisPlayUtil.getScreenResolution(context);
        this.networkType = NetworkUtils.getNetType(context);
        this.countryCode = CommonUtils.getSystemCountry();
        this.brand = CommonUtils.getBrand();
        this.deviceModel = CommonUtils.getDeviceModel();
        initCustomUserId(context);
        this.userAgent = AppSignUtil.getUserAgent(context);
        // Uses the same lock as getDataBundle. Here the put is unconditional, even if
        // getDataBundle already filled the bundle.
        synchronized (lock) {
            dataBundle.putBundle(MetaDataUtil.getMetaData(context));
        }
        this.deviceLocale = AppSignUtil.getDeviceLocale(context);
        // Read from the config map that the static block filled when the class loaded.
        this.ptCode = configDataMap.getStringData("PTCODE");
        // Resolves the integer resource id by name, reads the value and turns it into a string,
        // replacing the default "1".
        this.platformVersionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context,
                "riversdk_platform_version_code")));
        this.platformVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        this.isDebugMode = RootCheckUtil.isDebuggable();
        this.isEmulator = EmulatorCheckUtil.isEmulator(context);
        loadAdIds(context);
        this.installerPackage = AppSignUtil.getInstallerPackage(context);
        this.initialized = true;
    }

    public String getPtCode() {
        return ptCode;
    }

    /**
     * Re-reads on every call while a context exists, because the connection can change after init.
     * Without a context it returns the value captured last.
     */
    public String getNetworkType() {
        if (appContext != null) {
            this.networkType = NetworkUtils.getNetType(appContext);
        }
        return this.networkType;
    }

    /**
     * Caches the current activity's application context when none was set. It can still return
     * null if there is neither a stored context nor a current activity.
     */
    public Context getAppContext() {
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public String getBrand() {
        return brand;
    }

    public void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Fills each field the cloud left empty from a local source, then caches the whole object.
     * Each flag field reads a boolean from the data bundle and maps true to "0" and false or
     * absent to "1". For example, RiverSDK.HideSDKLogo=true yields showSDKLogo "0". Fields the
     * cloud already set are kept. There is no locking, so concurrent first calls may each build
     * and assign their own object.
     */
    public RiverSDKSettings getRiverSDKSettings(Context context) {
        if (this.riverSDKSettings != null) {
            return this.riverSDKSettings;
        }
        RiverSDKSettings riverSDKSettings = SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(context);
        // 先取云端配置，没有则取本地配置
        if (StringUtils.isEmpty(riverSDKSettings.getAllowCloseLoginView())) {
            boolean allowCloseLoginView = getDataBundle().getBoolData("RiverSDK.LoginClose", false);
            riverSDKSettings.setAllowCloseLoginView(allowCloseLoginView ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getShowSDKLoginCloseBtn())) {
            boolean showSDKLoginCloseBtn = getDataBundle().getBoolData("RiverSDK.HideLoginCloseBtn", false);
            riverSDKSettings.setShowSDKLoginCloseBtn(showSDKLoginCloseBtn ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getShowSDKLogo())) {
            boolean showSDKLogo = getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false);
            riverSDKSettings.setShowSDKLogo(showSDKLogo ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getShowBillingErrorDialog())) {
            boolean showBillingErrorDialog = getDataBundle().getBoolData("RiverSDK.HideErrorDialog", false);
            riverSDKSettings.setShowBillingErrorDialog(showBillingErrorDialog ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getOpenSDKUpdate())) {
            boolean openSDKUpdate = getDataBundle().getBoolData("RiverSDK.CloseUpdate", false);
            riverSDKSettings.setOpenSDKUpdate(openSDKUpdate ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getShowNotificationDialog())) {
            boolean showNotificationDialog = getDataBundle().getBoolData("RiverSDK.HideNoticeDialog", false);
            riverSDKSettings.setShowNotificationDialog(showNotificationDialog ? "0" : "1");
        }

        if (StringUtils.isEmpty(riverSDKSettings.getAppLanguage())) {
            String appLanguage = getConfigDataMap().getStringData("LANGUAGE");
            riverSDKSettings.setAppLanguage(appLanguage);
        }

        if (StringUtils.isEmpty(riverSDKSettings.getUserMode())) {
            // USER_MODE falls back to "0" here, and PURCHASE_MODE falls back to "1" further down,
            // when the config map lacks them.
            String userMode = getConfigDataMap().getStringData("USER_MODE", "0");
            riverSDKSettings.setUserMode(userMode);
        }

        if (StringUtils.isEmpty(riverSDKSettings.getBrandTLD())) {
            String brandTLD = getDataBundle().getStringData("RiverSDK.TLD", "");
            riverSDKSettings.setBrandTLD(brandTLD);
        }

        if (StringUtils.isEmpty(riverSDKSettings.getBrandSLD())) {
            String brandSLD = getDataBundle().getStringData("RiverSDK.SLD", "");
            riverSDKSettings.setBrandSLD(brandSLD);
        }

        if (StringUtils.isEmpty(riverSDKSettings.getPlayPointsProductIds())) {
            // Product id lists come only from string resources, not from the bundle or config map.
            String playPointsProducts = ResourceUtils.getString(context, "r1_sdk_play_points_productids");
            riverSDKSettings.setPlayPointsProductIds(playPointsProducts);
        }
        if (StringUtils.isEmpty(riverSDKSettings.getGiftCardProductIds())) {
            String giftCardProductIds = ResourceUtils.getString(context, "r1_sdk_gift_card_productids");
            riverSDKSettings.setGiftCardProductIds(giftCardProductIds);
        }
        // Two-level fallback: the bundle key is tried first, and the string resource is read only
        // if the bundle gives nothing.
        if (StringUtils.isEmpty(riverSDKSettings.getPreRegisterProductId())) {
            String preRegisterProductId = getDataBundle().getStringData("RiverSDK.PreRegisterId");
            if (StringUtils.isEmpty(preRegisterProductId)) {
                preRegisterProductId = ResourceUtils.getString(context, "gp_pre_register_product_id");
            }
            riverSDKSettings.setPreRegisterProductId(preRegisterProductId);
        }

        if (StringUtils.isEmpty(riverSDKSettings.getPurchaseMode())) {
            String purchaseMode = getConfigDataMap().getStringData("PURCHASE_MODE", "1");
            riverSDKSettings.setPurchaseMode(purchaseMode);
        }
        this.riverSDKSettings = riverSDKSettings;
        return riverSDKSettings;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getAdId() {
        return this.adId;
    }

    /**
     * Loads from LoginDao only while the value is empty. A value already set by setGpId or
     * loadAdIds is returned without touching storage.
     */
    public String getGpId() {
        if (StringUtils.isEmpty(this.gpId)) {
            gpId = loginDao.getGPId(getAppContext());
        }
        return this.gpId;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getInstallerPackage() {
        return this.installerPackage;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getBuildVersion() {
        return this.buildVersion;
    }

    /**
     * Fills the bundle on first use when initialize has not done so. The size is checked outside
     * the lock to skip locking once filled, and again inside so that two racing callers do not
     * both put.
     */
    public DataBundle getDataBundle() {
        if (dataBundle.size() == 0) {
            synchronized (lock) {
                if (dataBundle.size() == 0) {
                    dataBundle.putBundle(MetaDataUtil.getMetaData(getAppContext()));
                }
            }
        }
        return dataBundle;
    }

    /**
     * Like getNetworkType, it refreshes on each call when a context is present.
     */
    public String getNetworkOperator() {
        if (appContext != null) {
            this.networkOperator = NetworkUtils.getNetworkOperator(appContext);
        }
        return this.networkOperator;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getDeviceLocale() {
        return this.deviceLocale;
    }

    /**
     * Reads RiverSDK.PublishPlatform from the bundle, defaulting to the Google Play
     * publish-platform name, and maps that name to a Platform value. fetchAdId uses it to choose
     * the Huawei path.
     */
    public PlatformInfo.Platform getPublishPlatform() {
        String pp = getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform",
                PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + pp);
        return PlatformInfo.Platform.getPlatByPublishPlatName(pp);
    }

    /**
     * Same lookup as getPublishPlatform, but keyed on RiverSDK.Store.
     */
    public PlatformInfo.Platform getStorePlatform() {
        String pp = getInstance().getDataBundle().getStringData("RiverSDK.Store",
                PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishStore store=" + pp);
        return PlatformInfo.Platform.getPlatByPublishPlatName(pp);
    }

    public String getScreenResolution() {
        return this.screenResolution;
    }

    /**
     * Refills the map from SDKConfigInitializer if it is empty at call time.
     */
    public DataMap getConfigDataMap() {
        if (configDataMap.size() == 0) {
            SDKConfigInitializer.initSDKConfig(configDataMap);
        }
        return configDataMap;
    }

    public String getPlatformVersionCode() {
        return this.platformVersionCode;
    }

    public String getPlatformVersionName() {
        return this.platformVersionName;
    }

    /**
     * Runs initialize only while initialized is false, then fills the config map again;
     * resetInitialized re-arms it. The flag check is not synchronised, so two threads calling at
     * once can both run initialize.
     */
    public void initOnce(Context context, String tempConfigClassPath) {
        if (!this.initialized) {
            initialize(context, tempConfigClassPath);
            SDKConfigInitializer.initSDKConfig(configDataMap); // 只做一次即可
        }
    }

    /**
     * Keeps the in-memory value and the LoginDao copy in step, so getGpId after a restart returns
     * the same id.
     */
    public void setGpId(Context context, String gpId) {
        this.gpId = gpId;
        loginDao.setGPId(context, gpId);
    }

    public String getEncryptedDeviceUuid() {
        return this.encryptedDeviceUuid;
    }

    /**
     * Takes any stored GP id synchronously. The background task then fetches the ad id and saves
     * it as the GP id only when nothing was stored, so a stored GP id is never replaced here. It
     * then records the ad id in memory and sets the GDPR flag to "1" or "0" from
     * TimeUtils.isGdprRegion.
     */
    private void loadAdIds(final Context context) {
        final String gpid = loginDao.getGPId(context);
        if (StringUtils.isNotEmpty(gpid)) {
            this.gpId = gpid;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String adId = fetchAdId(context);
                if (StringUtils.isEmpty(gpid)) {
                    setGpId(context, adId);
                }
                setAdId(context, adId);
                // 获取GDPR 状态
                String gdprStatus = TimeUtils.isGdprRegion(context) ? "1" : "0";
                setGdprStatus(gdprStatus);
            }
        });
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Persists through LoginDao as well, which is what lets initCustomUserId find the id on later
     * launches.
     */
    public void setCustomUserId(Context context, String customUserId) {
        this.customUserId = customUserId;
        loginDao.setCustomUserId(context, customUserId);
    }

    /**
     * Stores only in memory. Unlike setGpId, nothing is persisted, so the value exists only after
     * loadAdIds' task runs in this process.
     */
    public void setAdId(Context context, String adId) {
        this.adId = adId;
    }

    /**
     * Starts from the cloud RIVERSDK_APP_LANGUAGE value, else the LANGUAGE string resource. A
     * nonzero locale saved through the login DAO wins when it differs. For example, cloud "3" with
     * saved 5 returns "5", and saved 0 returns "3".
     */
    public String getAppLocale2(Context context) {
        String appLocale2 = SDKCloudSettingsMgr.INSTANCE.getStringSettings(context, "RIVERSDK_APP_LANGUAGE", "");
        if (StringUtils.isEmpty(appLocale2)) {
            appLocale2 = ResourceUtils.getString(context, "LANGUAGE");
        }
        int local = UserInformation.getInstance().getLoginDao().getAppLocale(context);
        if (local != 0 && !appLocale2.equals(String.valueOf(local))) {
            return String.valueOf(local);
        }
        return appLocale2;
    }

    /**
     * Fills an empty consumer key or secret from string resources. The result is not cached, so
     * each call asks the cloud manager again.
     */
    public TwitterSettings getTwitterSettings(Context context) {
        TwitterSettings twitterSettings = SDKCloudSettingsMgr.INSTANCE.getTwitterSettings(context);
        if (StringUtils.isEmpty(twitterSettings.getConsumerKey())) {
            twitterSettings.setConsumerKey(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"));
        }
        if (StringUtils.isEmpty(twitterSettings.getConsumerSecret())) {
            twitterSettings.setConsumerSecret(ResourceUtils.getString(context,
                    "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return twitterSettings;
    }

    /**
     * Unlike the Twitter path, it overwrites the app id and client token unconditionally with the
     * config map and bundle values, whatever the cloud returned.
     */
    public FacebookSettings getFacebookSettings(Context context) {
        FacebookSettings facebookSettings = SDKCloudSettingsMgr.INSTANCE.getFacebookSettings(context);
        facebookSettings.setFbAppId(getConfigDataMap().getStringData("FACEBOOK_APP_ID"));
        DataBundle dataBundle = getDataBundle();
        facebookSettings.setClientToken(dataBundle.getStringData("com.facebook.sdk.ClientToken"));
        return facebookSettings;
    }

    /**
     * Loads from LoginDao through getAppContext only while the value is empty. With no context
     * available, the lookup receives null.
     */
    public String getCustomUserId() {
        if (StringUtils.isEmpty(customUserId)) {
            customUserId = loginDao.getCustomUserId(getAppContext());
        }
        return this.customUserId;
    }

    public void setGdprStatus(String gdprStatus) {
        this.gdprStatus = gdprStatus;
    }

    /**
     * Lets the next initOnce run initialize again. Fields already captured stay until they are
     * overwritten.
     */
    public void resetInitialized() {
        this.initialized = false;
    }

    /**
     * On the Huawei publish platform it tries the Huawei ad id, then TimeUtils.getAdId, then the
     * custom user id, creating and saving one if none exists. On other platforms it returns
     * TimeUtils.getAdId directly, which may be empty. It is called from loadAdIds' background
     * task, so the custom-id path can run off the main thread.
     */
    public String fetchAdId(Context context) {
        if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String huaweiId = TimeUtils.getHuaweiAdId(context);
            if (StringUtils.isNotEmpty(huaweiId)) return huaweiId;

            // huawei没有adId采用deviceId，没有deviceId的情况下就采用customUserId
            String deviceId = TimeUtils.getAdId(context);
            if (StringUtils.isNotEmpty(deviceId)) return deviceId;

            initCustomUserId(context);
            return getCustomUserId();
        } else {
            return TimeUtils.getAdId(context);
        }
    }
}
