/*
 * Builds the key/value maps that event reports carry, filled with device, SDK, account and role
 * attributes read at call time from the SDKInformation, UserInformation and RiverDataMonitor
 * singletons. getPublicParams returns a new map that it fills itself, while the add* methods write
 * into a map the caller supplies, so several of them can be layered onto one report. Several of
 * these methods write the same keys, such as serverId and roleId, and a later put replaces an
 * earlier one, so the order of calls decides which value is sent. addPurchaseParams also tags the
 * report with the id of the active "purchase" flow, when there is one.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.RootCheckUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchaseimpl.PurchaseModeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报的工具类
 * 公共参数组装
 */
public class TrackEventUtil {

    public static final String TAG = "TrackEventUtil";

    public static final int MSG_MAX_LENGTH = 500;

    /**
     * Each call returns a fresh HashMap, so a caller can add to it or change it without touching
     * any other report; timeStamp is the current System.currentTimeMillis() value turned into a
     * decimal string.
     */
    public static Map<String, Object> getPublicParams() {
        Map<String, Object> publicParams = new HashMap<>();
        SDKInformation sdkInfo = SDKInformation.getInstance();

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = sdkInfo.getConfigDataMap().getStringData("PRODUCTID");
        String eventTime = String.valueOf(System.currentTimeMillis());

        UserType userType = UserInformation.getInstance().getCurUserType();
        // A missing user type becomes an empty string, so the userType key is always present and
        // always holds a String.
        String userTypeTag = (userType == null) ? "" : userType.name();

        publicParams.put("country", sdkInfo.getCountryCode());
        publicParams.put("loginAccount", loginAccount);
        publicParams.put("userType", userTypeTag);
        publicParams.put("language", CommonUtils.getSystemLanguage());
        publicParams.put("battery", CommonUtils.getBattery(RiverSDKApplicationProxy.getContext()));
        publicParams.put("isFirst", String.valueOf(UserInformation.getInstance().getFirstRunFlag()));// 是否首次运行
        publicParams.put("phoneModel", sdkInfo.getDeviceModel());
        publicParams.put("devicePlate", sdkInfo.getDeviceId());
        publicParams.put("play_id", RiverDataMonitor.getInstance().getPlayId());

        publicParams.put("osVersion", SDKInformation.getInstance().getOsVersion());
        publicParams.put("publishPlatForm", sdkInfo.getDataBundle().getStringData("RiverSDK.PublishPlatform")); //发行渠道
        publicParams.put("sdkVersion", sdkInfo.getPlatformVersionCode());
        publicParams.put("sdkVersionName", SDKInformation.getInstance().getPlatformVersionName());
        publicParams.put("gameId", gameId);
        publicParams.put("netType", NetworkUtils.getNetType(RiverSDKApplicationProxy.getContext()));
        publicParams.put("timeZone", CommonUtils.getTimeZone()); // 手机时区
        publicParams.put("packageVersion", sdkInfo.getBuildVersion());
        publicParams.put("timeStamp", eventTime);
        publicParams.put("ratio", sdkInfo.getScreenResolution());
        publicParams.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        publicParams.put("device_brand", Build.BRAND);
        publicParams.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());

        // A fixed literal that every map from this method carries, unlike the values around it,
        // which are read at call time.
        publicParams.put("data_version", "3.2");

        boolean isRoot = RootCheckUtil.isRoot();//是否ROOT
        boolean isEmulator = SDKInformation.getInstance().isEmulator();//是否模拟器
        boolean isAdbEnabled = CommonUtils.isAdbEnabled(SDKInformation.getInstance().getAppContext());//开发者模式是否打开
        // The three device checks are sent as the strings "1" and "0", not as booleans; adbEnabled
        // maps true to "1" as well, since its negated test returns "0" only when ADB is off.
        publicParams.put("root", isRoot ? "1" : "0");
        publicParams.put("emulator", isEmulator ? "1" : "0");
        publicParams.put("adbEnabled", !isAdbEnabled ? "0" : "1");

        // Role fields are put as returned and may be null here, whereas addUserParams replaces
        // null with an empty string.
        publicParams.put("roleId", UserInformation.getInstance().getRoleId());
        publicParams.put("roleName", UserInformation.getInstance().getRoleName());
        publicParams.put("serverId", UserInformation.getInstance().getServerId());

        return publicParams;
    }

    /* 为了安卓低版本hashMap定义的 */
    public static Map<String, Object> getSuitableMap() {
        // On API 19 and above this returns an ArrayMap with an initial capacity of 8; below that
        // it returns a HashMap. android.util.ArrayMap only exists from API 19.
        Map<String, Object> suitableMap;
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            suitableMap = new ArrayMap<String, Object>(8);
        } else {
            suitableMap = new HashMap<String, Object>();
        }
        return suitableMap;
    }

    /**
     * 添加上下文公共参数到参数中
     */
    public static void addContextParams(Map<String, Object> reportMap) {
        // Writes most of the same device and user fields as getPublicParams into the caller's map
        // and overwrites any values already there. It also adds uid and gmsVersion, but sets no
        // timestamp, userType, osVersion, play_id or data_version.
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String gameId = sdkInfo.getConfigDataMap().getStringData("PRODUCTID");

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String openId = UserInformation.getInstance().getUserId();
        reportMap.put("language", CommonUtils.getSystemLanguage());
        reportMap.put("battery", CommonUtils.getBattery(RiverSDKApplicationProxy.getContext()));
        reportMap.put("country", sdkInfo.getCountryCode());
        reportMap.put("loginAccount", loginAccount);
        reportMap.put("uid", openId);
        reportMap.put("phoneModel", sdkInfo.getDeviceModel());
        reportMap.put("devicePlate", sdkInfo.getDeviceId());
        reportMap.put("sdkVersion", sdkInfo.getPlatformVersionCode());
        reportMap.put("gameId", gameId);

        reportMap.put("netType", NetworkUtils.getNetType(RiverSDKApplicationProxy.getContext()));
        reportMap.put("timeZone", CommonUtils.getTimeZone());
        reportMap.put("packageVersion", sdkInfo.getBuildVersion());
        reportMap.put("ratio", sdkInfo.getScreenResolution());
        reportMap.put("appLanguage", UserInformation.getInstance().getAppLanguage());
        reportMap.put("device_brand", Build.BRAND);

        boolean isRoot = RootCheckUtil.isRoot();//是否ROOT
        boolean isEmulator = SDKInformation.getInstance().isEmulator();//是否模拟器
        boolean isAdbEnabled = CommonUtils.isAdbEnabled(SDKInformation.getInstance().getAppContext());//开发者模式是否打开
        reportMap.put("root", isRoot ? "1" : "0");
        reportMap.put("emulator", isEmulator ? "1" : "0");
        reportMap.put("adbEnabled", !isAdbEnabled ? "0" : "1");

        reportMap.put("roleId", UserInformation.getInstance().getRoleId());
        reportMap.put("roleName", UserInformation.getInstance().getRoleName());

        reportMap.put("serverId", UserInformation.getInstance().getServerId());
        // GMS 版本
        reportMap.put("gmsVersion", CommonUtils.getGmsVersion(SDKInformation.getInstance().getAppContext()));
    }

    /**
     * Each null account or role value becomes "" so consumers always get a string. The account id
     * goes under the key userId here, while addContextParams uses uid.
     */
    public static void addUserParams(Map<String, Object> reportMap) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String openId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        reportMap.put("loginAccount", loginAccount == null ? "" : loginAccount);
        reportMap.put("userId", openId == null ? "" : openId);
        reportMap.put("roleId", roleId == null ? "" : roleId);
        reportMap.put("serverId", serverId == null ? "" : serverId);
        reportMap.put("roleLevel", roleLevel == null ? "" : roleLevel);
    }

    /**
     * A null purchase leaves the map untouched, flowId included. Otherwise serverId, roleId and
     * roleName come from the purchase and replace values an earlier addContextParams or
     * addUserParams call put there.
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> reportMap) {
        if (purchaseInfo == null) {
            return;
        }
        reportMap.put("productId", purchaseInfo.getProductId());
        reportMap.put("serverId", purchaseInfo.getServerId());
        reportMap.put("roleId", purchaseInfo.getRoleId());
        reportMap.put("roleName", purchaseInfo.getRoleName());
        reportMap.put("roleLevel", purchaseInfo.getRoleLevel());
        reportMap.put("cpOrderId", purchaseInfo.getCpOrderId());
        reportMap.put("isReward", purchaseInfo.isReward());
        reportMap.put("cpProductId", purchaseInfo.getCpProductId());
        reportMap.put("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        // Sent as "1" only when PurchaseModeUtils reports the purchase's mode as asynchronous.
        reportMap.put("isAsync", PurchaseModeUtils.isAsyncMode(purchaseInfo.getPurchaseMode()) ? "1" : "0");

        addFlowId("purchase", reportMap);
    }


    /**
     * roleDataBean is used without a null check, so it must not be null. vipLevel and diamonds are
     * put only when non-empty, so an empty value leaves out the key or keeps a value already in
     * the map.
     */
    public static void addRoleDataParams(RoleData roleDataBean, Map<String, Object> reportMap) {
        reportMap.put("serverId", roleDataBean.getServerId());
        reportMap.put("roleId", roleDataBean.getRoleId());
        reportMap.put("roleName", roleDataBean.getRoleName());
        reportMap.put("roleLevel", roleDataBean.getRoleLevel());
        if (!TextUtils.isEmpty(roleDataBean.getVipLevel())) {
            reportMap.put("vipLevel", roleDataBean.getVipLevel());
        }
        if (!TextUtils.isEmpty(roleDataBean.getDiamonds())) {
            reportMap.put("diamonds", roleDataBean.getDiamonds());
        }
    }

    /**
     * Looks up the tracker registered under the key; when there is none, no flowId key is added.
     */
    private static void addFlowId(String key, Map<String, Object> reportMap) {
        FlowTrack flowTrack = FlowTrackManager.getFlowTrack(key);
        if (flowTrack != null) {
            reportMap.put("flowId", flowTrack.getFlowId());
        }
    }
}
