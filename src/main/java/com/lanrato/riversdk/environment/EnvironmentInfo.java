/*
 * Gathers a snapshot of device, system, network and app-install values into one map for an
 * environment report, together with a Firebase instance id and a Play Integrity token fetched
 * asynchronously. The constructor starts both requests, and each request counts the caller's latch
 * down once when its callback arrives; the caller waits on that latch before calling
 * collectEnvInfo. Synchronous values are read inside collectEnvInfo itself, while the asynchronous
 * ones come from fields that the callbacks write. Parameters set with setAppendParams are merged
 * last and win over collected keys.
 */
package com.lanrato.riversdk.environment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.common.encrypt.EncodingUtil;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppSignUtil;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.CpuUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.EmulatorCheckUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.RootCheckUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.core.firebase.ResultCallback2;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.integrity.PlayIntegrityTokenRequester;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EnvironmentInfo {
    private static final String TAG = "EnvironmentInfo";

    /**
     * These are fields sent in the report. Each starts as an empty string, so a value not yet
     * written when collectEnvInfo runs is reported as empty.
     */
    private String appOwner = "", deviceLegality = "";
    private String nonce = "", integrityToken = "", packageIntegrity = "";
    private String firebaseInstanceId = "", carrier = "";
    /**
     * Null until setAppendParams is called, and read only at the end of collectEnvInfo.
     */
    private Map<String, Object> appendParams = null;

    public EnvironmentInfo(Context context, CountDownLatch countDownLatch) {
        launchHeavyCollect(context, countDownLatch);
    }

    public void launchHeavyCollect(Context context, CountDownLatch countDownLatch) {
        LogHelper.i(TAG, "launchHeavyCollect---" + countDownLatch.getCount());
        // The nonce must exist before requestIntegrityToken runs, because that request reads the
        // nonce field. Swapping these two calls would send an empty nonce.
        nonce = generateNonce();
        requestFirebaseId(context, countDownLatch);
        requestIntegrityToken(context, countDownLatch);
    }

    /**
     * Builds the report map. Call it after the latch wait, because the Firebase id and the token
     * are read from fields at that moment rather than awaited here.
     */
    public Map<String, Object> collectEnvInfo(Context context) {
        String phoneBrand = CommonUtils.getBrand();
        String phoneModel = SDKInformation.getInstance().getDeviceModel();
        String phoneTablet = CommonUtils.getPhoneTablet(context);
        String cpuName = CpuUtil.getCpuName();
        String cpuNum = String.valueOf(CpuUtil.getCpuCount());
        String cpuArchitecture = CpuUtil.getCpuArchitecture();
        String memory = CommonUtils.getMemory(context);
        String storage = FileUtils.formatSize(FileUtils.getTotalStorage());
        String availableStorage = FileUtils.formatSize(FileUtils.getAvailableStorage());
        String battery = CommonUtils.getBattery(context);
        String graphicsCard = "";
        String openGL = String.valueOf(CommonUtils.getOpenGLVersion(context));
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        String refreshRate = "";
        // Refresh rate needs the current activity. Without one it is reported as an empty string.
        if (activity != null) {
            // The int cast drops the fraction, so a rate of 59.94 is reported as 59.
            refreshRate = String.valueOf((int) DisPlayUtil.getScreenRefreshRate(activity));
        }
        String screenSize = DisPlayUtil.getScreenPhysicSize(context);
        String ratio = SDKInformation.getInstance().getScreenResolution();
        String dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        String deviceSensor = CommonUtils.getDeviceSensors(context);

        String webview = CommonUtils.getWebViewVersion(context);
        String gms = CommonUtils.getGmsVersion(context);
        String systemVersion = CommonUtils.getOsVersion();
        String userAgent = CommonUtils.getUserAgent(context);
        String language = SDKInformation.getInstance().getDeviceLocale();
        String drmId = CommonUtils.getDrmId();
        String area = SDKInformation.getInstance().getCountryCode();
        String timeZone = CommonUtils.getTimeZone();
        String operator = NetworkUtils.getNetworkOperator(context);
        String att = SDKInformation.getInstance().getGdprStatus();
        String wifi = NetworkUtils.getWifiInfo(context);
        String isEmulator = String.valueOf(EmulatorCheckUtil.isEmulator(context));
        String debugMode = String.valueOf(CommonUtils.isDebugMode(context));
        String connectUsb = String.valueOf(CommonUtils.isUsbConnected(context));
        String isRoot = String.valueOf(RootCheckUtil.isRoot());
        String installUniqueID = String.valueOf(SDKInformation.getInstance().getCustomUserId());
        String deviceUniqueID = SDKInformation.getInstance().getDeviceUuid();
        String installSource = AppSignUtil.getInstallerPackage(context);
        String versionNum = SDKInformation.getInstance().getBuildVersion();
        String installTime = getInstallTime(context);

        // PRODUCTID from the SDK's config map serves as the game id in both the map and the
        // signature.
        String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        String timeStamp = TimeUtils.getTimeStamp();
        // The signed input is the three strings joined with no separator. For example, game id g1,
        // gp id p2 and timestamp 100 give g1p2100.
        String rawString = gameId + SDKInformation.getInstance().getGpId() + timeStamp;

        String sign = SignUtils.sign(rawString);

        // With capacity 64 the resize threshold is 48 at the default load factor, so the 47 fixed
        // entries fit without resizing.
        Map<String, Object> envInfo = new HashMap<>(64);
        envInfo.put(DeviceInfoKeys.PHONE_BRAND, phoneBrand);
        envInfo.put(DeviceInfoKeys.PHONE_MODEL, phoneModel);
        envInfo.put(DeviceInfoKeys.PHONE_TABLET, phoneTablet);
        envInfo.put(DeviceInfoKeys.CPU_NAME, cpuName);
        envInfo.put(DeviceInfoKeys.CPU_NUM, cpuNum);
        envInfo.put(DeviceInfoKeys.CPU_ARCHITECTURE, cpuArchitecture);
        envInfo.put(DeviceInfoKeys.MEMORY, memory);
        envInfo.put(DeviceInfoKeys.STORAGE, storage);
        envInfo.put(DeviceInfoKeys.AVAILABLE_STORAGE, availableStorage);
        envInfo.put(DeviceInfoKeys.BATTERY, battery);
        envInfo.put(DeviceInfoKeys.GRAPHICS_CARD, graphicsCard);
        envInfo.put(DeviceInfoKeys.OPEN_GL, openGL);
        envInfo.put(DeviceInfoKeys.REFRESH_RATE, refreshRate);
        envInfo.put(DeviceInfoKeys.SCREEN_SIZE, screenSize);
        envInfo.put(DeviceInfoKeys.RATIO, ratio);
        envInfo.put(DeviceInfoKeys.DPI, dpi);
        envInfo.put(DeviceInfoKeys.DEVICE_SENSOR, deviceSensor);

        envInfo.put(DeviceInfoKeys.WEBVIEW, webview);
        envInfo.put(DeviceInfoKeys.GMS, gms);
        envInfo.put(DeviceInfoKeys.SYSTEM_VERSION, systemVersion);
        envInfo.put(DeviceInfoKeys.USER_AGENT, userAgent);
        envInfo.put(DeviceInfoKeys.LANGUAGE, language);
        envInfo.put(DeviceInfoKeys.DRM_ID, drmId);
        envInfo.put(DeviceInfoKeys.AREA, area);
        envInfo.put(DeviceInfoKeys.TIME_ZONE, timeZone);
        envInfo.put(DeviceInfoKeys.OPERATOR, operator);
        envInfo.put(DeviceInfoKeys.ATT, att);
        envInfo.put(DeviceInfoKeys.WIFI, wifi);
        envInfo.put(DeviceInfoKeys.IS_EMULATOR, isEmulator);
        envInfo.put(DeviceInfoKeys.DEBUG_MODE, debugMode);
        envInfo.put(DeviceInfoKeys.CONNECT_USB, connectUsb);
        envInfo.put(DeviceInfoKeys.IS_ROOT, isRoot);
        envInfo.put(DeviceInfoKeys.INSTALL_UNIQUE_ID, installUniqueID);
        envInfo.put(DeviceInfoKeys.DEVICE_UNIQUE_ID, deviceUniqueID);
        envInfo.put(DeviceInfoKeys.DEVICE_LEGALITY, deviceLegality);
        envInfo.put(DeviceInfoKeys.VERSION_NUM, versionNum);
        envInfo.put(DeviceInfoKeys.INSTALL_SOURCE, installSource);
        envInfo.put(DeviceInfoKeys.INSTALL_TIME, installTime);
        envInfo.put(DeviceInfoKeys.FIREBASE_INSTANCE_ID, firebaseInstanceId);
        // gameId, timeStamp and sign use literal keys that are not defined in DeviceInfoKeys.
        envInfo.put("gameId", gameId);
        envInfo.put(DeviceInfoKeys.NONCE, nonce);
        envInfo.put(DeviceInfoKeys.INTEGRITY_TOKEN, integrityToken);
        envInfo.put(DeviceInfoKeys.CARRIER, carrier);
        envInfo.put(DeviceInfoKeys.PACKAGE_INTEGRITY, packageIntegrity);
        envInfo.put(DeviceInfoKeys.APP_OWNER, appOwner);
        envInfo.put("timeStamp", timeStamp);
        envInfo.put("sign", sign);

        // putAll runs last, so an appended key equal to a collected one, such as nonce, replaces
        // the collected value.
        if (appendParams != null && appendParams.size() > 0) {
            envInfo.putAll(appendParams);
        }
        return envInfo;
    }

    private void requestFirebaseId(Context context, CountDownLatch countDownLatch) {
        AppInstanceIdHelper.fetchInstanceId(context, new ResultCallback2<String>() {
            @Override
            public void onFailed(int i, String s) {
                // On failure the id becomes unknown rather than staying empty, so a report can
                // tell a failed lookup from one that had not returned in time.
                firebaseInstanceId = "unknown";
                // Each path counts down once, matching one of the two counts the caller's latch
                // starts with.
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String id) {
                LogHelper.i(TAG, "getFirebaseInstanceId id:" + id);
                // Written on the callback's thread and read by collectEnvInfo after the caller's
                // wait.
                firebaseInstanceId = id;
                countDownLatch.countDown();
            }
        });
    }

    private void requestIntegrityToken(Context context, CountDownLatch countDownLatch) {
        PlayIntegrityTokenRequester.requestIntegrityToken(context, nonce, new ResultCallback2<String>() {
            @Override
            public void onFailed(int i, String s) {
                // On failure the token field holds the callback's error message instead of a
                // token.
                integrityToken = s;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(TAG, "getIntegrityToken token received");
                integrityToken = token;
                countDownLatch.countDown();
            }
        });
    }

    private String generateNonce() {
        if (StringUtils.isEmpty(nonce)) {
            // Computed only while nonce is empty, which the field's initial value guarantees on
            // the first call. The custom user id is signed, and the signature's bytes are encoded.
            nonce = EncodingUtil.encode(SignUtils.sign(SDKInformation.getInstance().getCustomUserId()).getBytes());
        }

        return nonce;
    }

    public void setAppendParams(Map<String, Object> appendParams) {
        this.appendParams = appendParams;
    }

    private static String getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch and is sent as its decimal text.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // Reported as empty when the package manager cannot find this app's own package name.
            return "";
        }
    }
}
