/*
 * Base purchase logic that every store shares: it opens the purchase screen, looks up product
 * details, shows in-app messages, claims the pre-registration reward and replays past purchases,
 * and it does all store work through PurchaseProxy. Each of these paths first calls
 * setPlatformParams for the target platform, so that platform's keys are loaded before the proxy
 * call. openPurchase packs the platform, the view class path and the purchase info into one nested
 * Bundle and starts GooglePlayV3Activity. purchaseDao, the optional requestUtils and the two
 * static platform sets are shared by all instances. Subclasses supply purchase() and the view
 * class path.
 */
package com.lanrato.riversdk.purchaseimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.GameLoginCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseFailure;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl;
import com.lanrato.riversdk.event.ActivityEventHelper;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.openlimit.OpenLimitedConfig;
import com.lanrato.riversdk.purchasecallback.PurchaseCallbackHelper;
import com.lanrato.riversdk.purchasehistory.PurchaseHistoryCallback;
import com.lanrato.riversdk.startup.AppStartupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 支付基类(公共代码)
 */
public abstract class BasePurchaseBusiness implements PurchaseAction, ActivityEventHelper.Listener,
        PurchaseEventListener {

    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * Filled once by the static block below. The set is public and mutable, so platforms that
     * other code adds to it also count.
     */
    public static final Set<PlatformInfo.Platform> SUPPORT_OPEN_THIRD_PAY_PLATFORMS = new HashSet<>();
    /**
     * checkPurchaseHistory reads this set and returns at once for any store platform missing from
     * it, so only these four stores get their past purchases replayed.
     */
    private static final Set<PlatformInfo.Platform> SUPPORT_RESUPPLY_PLATFORMS = new HashSet<>();

    static {
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(PlatformInfo.Platform.GOOGLEPLAY);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(PlatformInfo.Platform.ONESTORE);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(PlatformInfo.Platform.HUAWEI);
        SUPPORT_OPEN_THIRD_PAY_PLATFORMS.add(PlatformInfo.Platform.DMM);

        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.ONESTORE);
        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.GOOGLEPLAY);
        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.SAMSUNG);
        SUPPORT_RESUPPLY_PLATFORMS.add(PlatformInfo.Platform.AMAZON);
    }

    /**
     * One DAO per instance. It saves the pending purchase Bundle, records whether the pre-register
     * reward was received and deletes pre-purchase data.
     */
    protected final PurchaseDao purchaseDao = new PurchaseDao();
    /**
     * When this is non-null, buildOrderInfo delegates to it; when it is null, buildOrderInfo falls
     * back to PurchaseModeUtils.createOrderInfo. Nothing in this class assigns it.
     */
    protected PurchaseRequestUtils requestUtils;

    /**
     * 设置Webview关闭监听器的事件回调
     */
    protected void setWebviewCallback(final int statusCode, final String msg,
            GameLoginCallback gameLoginCallback) {
        // Passes a null PurchaseInfo, so the failure reported when the web view closes carries no
        // purchase details.
        setWebviewCallback(null, statusCode, msg, gameLoginCallback);
    }

    protected void setWebviewCallback(final PurchaseInfo purchaseInfo, final int statusCode,
            final String msg, GameLoginCallback gameLoginCallback) {
        // The listener captures the status code and message now, but reports them only in
        // onViewDismiss. The PURCHASE callback is looked up at that moment, so whichever callback
        // is registered when the view closes receives the failure. onViewShow does nothing.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewDismiss() {
                errorCallback(purchaseInfo, statusCode, msg, null);
            }

            @Override
            public void onViewShow() {

            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * The game callback argument is not forwarded. The failure always goes to the PURCHASE
     * callback currently held by SDKCallbackInstance, with null extras.
     */
    protected void errorCallback(PurchaseInfo purchaseInfo, int statusCode, String msg,
            GameLoginCallback gameLoginCallback) {
        PurchaseCallbackHelper
                .notifyFailure(purchaseInfo, statusCode, msg, null, SDKCallbackInstance.getInstance()
                        .getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return PurchaseModeUtils.convertToPurchaseInfo(orderInfo);
    }

    /**
     * Returns true for DMM, Huawei, Samsung and Amazon. It returns false for a null info and for
     * every other platform, such as Google Play or OneStore. The platform must be non-null,
     * because a switch on a null enum throws NullPointerException.
     */
    protected boolean forbidThirdRecharge(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            switch (purchaseInfo.getPlatform()) {
                case DMM:
                case HUAWEI:
                case SAMSUNG:
                case AMAZON:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Copies the role, server, product and order fields into a Bundle under PREF_* keys and stores
     * it through the DAO with the application context. info must be non-null.
     */
    public void savePurchaseInfo(Activity activity, PurchaseInfo info) {
        Bundle data = new Bundle();
        data.putString("PREF_PRODUCTID", info.getProductId());
        data.putString("PREF_SERVER_CODE", info.getServerId());
        data.putString("PREF_ROLE_ID", info.getRoleId());
        data.putString("PREF_ROLE_NAME", info.getRoleName());
        data.putString("PREF_ROLE_LEVEL", info.getRoleLevel());
        data.putString("PREF_CP_ORDERID", info.getCpOrderId());
        data.putString("PREF_REMARK", info.getRemark());
        data.putInt("PREF_PURCHASE_TYPE", info.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), data);
    }

    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl",
                "openPurchaseActivity activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // The view class path comes from getPurchaseViewClassPath, so each subclass decides which
        // purchase view the shared activity hosts.
        openPurchase(activity, getPurchaseViewClassPath(), purchaseInfo);
    }

    public void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        // Reads the loading-indicator flag from the SDK data bundle, with true as the default when
        // it is unset, and forwards it as the PURCHASE_LOADING_VISIBLE extra.
        boolean purchaseLoadingVisible = SDKInformation.getInstance().getDataBundle()
                .getBoolData("RiverSDK.PurchaseLoadingVisible", true);
        Bundle extras = new Bundle();
        extras.putBoolean("PURCHASE_LOADING_VISIBLE", purchaseLoadingVisible);
        openPurchase(activity, viewClassPath, purchaseInfo, extras);
    }

    /**
     * The checks are ordered so that an empty view path or a null purchase info only logs and
     * returns, and no platform is initialized. The caller's extras Bundle is changed in place,
     * because the platform, path and info keys are added to it.
     */
    public void openPurchase(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo,
            Bundle extras) {
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }
        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }
        // The platform is read after normalization, so it reflects whatever normalize leaves in
        // the purchase info.
        PurchaseModeUtils.normalize(purchaseInfo);
        Platform purchasePlatform = purchaseInfo.getPlatform();
        // Runs before the activity check, so the platform keys are initialized even when the
        // activity turns out to be invalid.
        setPlatformParams(purchasePlatform);
        // When the activity is not valid, nothing is started and no failure callback fires; the
        // call ends silently.
        if (TimeUtils.isActivityValid(activity)) {
            // 使用GooglePlayV3模板
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" +
                    purchasePlatform + " purchaseInfo=" + StringUtils.toSafeString(purchaseInfo));
            // Every platform uses the same activity class. The PURCHASE_PLATFORM extra is what
            // tells the platforms apart.
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            if (null == extras) {
                extras = new Bundle();
            }
            extras.putSerializable("PURCHASE_PLATFORM", purchasePlatform);
            extras.putString("IVIEW_CLASS_PATH", viewClassPath);
            extras.putSerializable("PURCHASEINFO", purchaseInfo);
            // All values travel inside one Bundle nested under PURCHASE_EXPAND, not as top-level
            // intent extras.
            intent.putExtra("PURCHASE_EXPAND", extras);
            activity.startActivity(intent);
        }
    }

    /**
     * Maps a platform to its PlatformInfo initializer. Google Play and any platform not listed
     * fall to the default branch, which uses GOOGLE_API_KEY. Huawei also reads GOOGLE_API_KEY. The
     * Samsung sandbox flag defaults to false. A null platform throws NullPointerException in the
     * switch.
     */
    private void setPlatformParams(Platform purchasePlatform) {
        switch (purchasePlatform) {
            case DMM:
                PlatformInfo.initDMM();
                break;
            case HUAWEI:
                PlatformInfo.initHuawei(SDKInformation.getInstance().getConfigDataMap().getStringData("GOOGLE_API_KEY"));
                break;
            case SAMSUNG:
                PlatformInfo.initSamsung(SDKInformation.getInstance().getDataBundle()
                        .getBoolData("RiverSDK.Sandbox.Purchase", false));
                break;
            case AMAZON:
                PlatformInfo.initAmazon();
                break;
            case ONESTORE: {
                String onestoreLicenseKey = SDKInformation.getInstance().getConfigDataMap()
                        .getStringData("ONESTORE_API_KEY");
                PlatformInfo.initOneStore(SDKInformation.getInstance().getConfigDataMap()
                        .getStringData("ONESTORE_APPID"), onestoreLicenseKey);
                break;
            }
            default:
                PlatformInfo.initGooglePlay(SDKInformation.getInstance().getConfigDataMap()
                        .getStringData("GOOGLE_API_KEY"));
                break;
        }
    }

    /**
     * A null or empty list fails at once on the caller's thread with code 0. Otherwise duplicates
     * are removed and the query runs on the current store platform, not on a per-purchase
     * platform. Success returns code 1 with the JSON flattened to a map, and every failure path
     * reports code 0 with the message. loginCallback must be non-null.
     */
    public void getStoreSkuDetails(Context context, int billingClientVersion,
            final List<String> skuList, final LoginCallback<Map<String, String>> loginCallback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getStoreSkuDetails context=" + context +
                " type=" + billingClientVersion + " skuList=" + skuList +
                " callback=" + loginCallback);
        if (skuList == null || skuList.isEmpty()) {
            LogHelper.i(TAG, "getStoreSkuDetails the skuList is empty");
            loginCallback.onFailure(0, "the skuList is empty!");
            return;
        }
        LogHelper.d(TAG, "before.skuList size:" + skuList.size());
        // remove repeat skuCode
        Set<String> set = new HashSet<>(skuList);
        List<String> skuListNoRepeat = new ArrayList<>(set);
        LogHelper.d(TAG, "after.skuList size:" + skuListNoRepeat.size());

        Platform platform = SDKInformation.getInstance().getStorePlatform();
        setPlatformParams(platform);

        PurchaseProxy.getInstance()
                .querySkuDetails(context, platform, billingClientVersion, skuListNoRepeat,
                        PurchaseModeUtils.getPurchaseMode(context),
                        new Callback2<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject result) {
                                Map<String, String> params = JsonUtils.toMap(result);
                                loginCallback.onSuccess(1, params);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                loginCallback.onFailure(0, msg);
                            }

                            @Override
                            public void onCancel() {
                                // Routes through this anonymous class's onFailure, so the game
                                // receives code 0 with the message "cancel".
                                onFailure(-1, "cancel");
                            }

                            @Override
                            public void onError(int code, String msg,
                                    Map<String, Object> extras) {
                                // The error code and extras go no further: onFailure turns the
                                // code into 0 for the game.
                                onFailure(code, msg);
                            }
                        });
    }

    public void invokePurchaseApi(Activity activity, Platform purchasePlatform,
            PurchaseInfo purchaseInfo, Callback2<Bundle> listener) {
        // An OpenLimitedConfig is created only for open-limited purchases; otherwise null is
        // passed. purchaseInfo must be non-null.
        OpenLimitedConfig config = purchaseInfo.isOpenLimited() ? new OpenLimitedConfig() : null;
        // this fills three listener positions, which works because the class implements
        // PurchaseAction, ActivityEventHelper.Listener and PurchaseEventListener.
        PurchaseProxy.getInstance()
                .purchase(activity,
                        purchasePlatform,
                        purchaseInfo,
                        this,
                        this,
                        config,
                        listener,
                        PurchaseModeUtils.getPurchaseMode(activity), this);

    }

    /**
     * Does anything only when the store platform is Google Play. For any other store it returns
     * without calling a callback.
     */
    public void showInAppMessages(Activity activity) {
        LogHelper.d("BasePurchaseBusinessImpl", "showInAppMessages activity=" + activity);
        Platform purchasePlatform = SDKInformation.getInstance().getStorePlatform();
        if (Platform.GOOGLEPLAY != purchasePlatform) {
            return;
        }
        PurchaseProxy.getInstance().showInAppMessages(activity, Platform.GOOGLEPLAY,
                new Callback2<EapInAppMsgsResult>() {
                    @Override
                    public void onSuccess(EapInAppMsgsResult result) {
                        LogHelper.d(TAG, "result code:" + result.getCode());
                        // Only result code 2 leads to tracking and notifying the game. Every other
                        // code is only logged.
                        if (result.getCode() == 2) {
                            trackOpenGameStore();
                            notifyToOpenGameStore();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "showInAppMessages onFailure code:" + code + " msg:" + msg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(TAG, "showInAppMessages onCancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        LogHelper.e(TAG, "showInAppMessages onError code:" + code + " msg:" + msg);
                    }
                });
    }

    /**
     * Builds a Google Play PurchaseInfo with no product, filled from the current user's role,
     * server, user id and login account, and sends it with an empty parameter map as the
     * show_iap_msg_succ event.
     */
    private void trackOpenGameStore() {
        HashMap<String, Object> params = new HashMap<>();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        purchaseInfo.setRoleId(UserInformation.getInstance().getRoleId());
        purchaseInfo.setServerId(UserInformation.getInstance().getServerId());
        purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        RiverDataMonitor.getInstance()
                .trackPurchaseEvent("show_iap_msg_succ",
                        purchaseInfo, params);
    }

    /**
     * Notifies the game only when the registered GAME_ACTION callback is an OnGameActionCallback.
     * The call is posted to the main thread, so it runs there whatever thread delivered the store
     * result.
     */
    private void notifyToOpenGameStore() {
        GameLoginCallback gameLoginCallback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (gameLoginCallback instanceof OnGameActionCallback) {
            final OnGameActionCallback onGameActionCallback = (OnGameActionCallback) gameLoginCallback;
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onGameActionCallback.onOpenGameStore();
                }
            });
        }
    }

    /**
     * 从购买记录中取出预注册商品并保存
     */
    @Deprecated
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        // Each entry whose product id matches the pre-register id is saved and sets the
        // from-pre-register flag. Only the last match is removed from the caller's list. A
        // non-empty list with no match leaves the flag as it was; only a null or empty list sets
        // it to false.
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        String preProductId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }

        if (res != null && !res.isEmpty()) {
            StorePurchaseData delData = null;
            for (StorePurchaseData storePurchaseData : res) {
                if (preProductId.equals(storePurchaseData.getProductId())) {
                    // 保存预注册购买数据
                    UserInformation.getInstance().savePrePurchaseData(storePurchaseData);
                    UserInformation.getInstance().setFromPreRegister(true);
                    delData = storePurchaseData;
                }
            }
            if (delData != null) {
                res.remove(delData);
            }
        } else {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setFromPreRegister(false);
        }
    }

    /**
     * 校验预注册信息的相关信息（平台，产品id）
     */
    @Deprecated
    private boolean validPreRegister(Context context) {
        // True only when the store platform is Google Play and a pre-register product id is
        // configured.
        Platform platform = SDKInformation.getInstance().getStorePlatform();
        if (Platform.GOOGLEPLAY != platform) {
            return false;
        }
        String preProductId = getPreRegisterProductId(context);
        return StringUtils.isNotEmpty(preProductId);
    }

    @Deprecated
    private String getPreRegisterProductId(Context context) {
       return PurchaseModeUtils.getPreRegisterProductId(context);
    }


    /**
     * 移除预注册玩家信息
     */
    @Deprecated
    private void removePreRegisterInfo(Context context) {
        // dao remove
        purchaseDao.deletePrePurchase(context);
        // UserInformation remove
        UserInformation.getInstance().removePrePurchaseData();
    }


    /**
     * 校验并给予预注册奖励
     */
    @Deprecated
    public void getGooglePreRegisterRewardIfNeed(final Activity activity, String serverId,
            String roleId, final String roleName, final PurchaseAction serverPurchaseAction) {
        // Runs the reward flow only when validPreRegister passes, the user is not marked as a
        // non-pre-register user, and the DAO shows no reward already received. It then asks
        // PurchaseProxy to deliver the reward for the saved pre-purchase data.
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" +
                activity + " serverCode=" + serverId + " roleId=" + roleId + " roleName=" + roleName
                + " serverPurchaseAction=" + serverPurchaseAction);
        final Context context = activity.getApplicationContext();
        if (!validPreRegister(context)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }
        // The flow continues when the from-pre-register flag was never set or was set to true;
        // only an explicit false skips it.
        if (UserInformation.getInstance().isFromPreRegisterNotSet() || UserInformation.getInstance()
                .isFromPreRegister()) {
            String preRegisterProductId = getPreRegisterProductId(activity.getApplicationContext());
            LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + preRegisterProductId);
            boolean hasReceivedReward = purchaseDao.hasReceivedPreRegisterReward(activity);
            if (hasReceivedReward) {
                LogHelper.i(TAG, "you had got the pre-register reward. id=" + preRegisterProductId);
                return;
            }
            final PurchaseInfo purchaseInfo = new PurchaseInfo(
                    roleId, roleName, "1",
                    serverId, preRegisterProductId, "",
                    "", "1"
            );
            // The platform is fixed to Google Play, so PlatformInfo is initialized directly with
            // the same key as the default branch of setPlatformParams.
            Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
            purchaseInfo.setPlatform(platform);
            PurchaseModeUtils.normalize(purchaseInfo);
            PlatformInfo.initGooglePlay(SDKInformation.getInstance().getConfigDataMap()
                    .getStringData("GOOGLE_API_KEY"));

            PurchaseProxy
                    .getInstance()
                    .getPreRegisterReward(activity, platform,
                            purchaseInfo, UserInformation.getInstance().getPrePurchaseData(),
                            serverPurchaseAction, this,
                            new Callback2<Bundle>() {
                                @Override
                                public void onCancel() {
                                    LogHelper.w(TAG, "getPreRegisterReward onCancel");
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    String failMsg = "[ code = " + code + " ] " + msg;
                                    LogHelper.w(TAG,
                                            "getPreRegisterReward onFailure msg = " + failMsg);
                                    // Code 20051 clears the stored pre-register data just as
                                    // success does. Any other failure is tracked and the data is
                                    // kept, so a later call goes through the same checks again.
                                    if (code == 20051) {
                                        removePreRegisterInfo(context);
                                    } else {
                                        RiverDataMonitor.getInstance()
                                                .trackPurchaseFailed(purchaseInfo,
                                                        PlatformInfo.Platform.GOOGLEPLAY,
                                                        code, msg);
                                    }
                                }

                                @Override
                                public void onSuccess(Bundle result) {
                                    LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                                    removePreRegisterInfo(context);
                                }

                                @Override
                                public void onError(int code, String msg,
                                        Map<String, Object> extras) {
                                    // onError is folded into onFailure, so the 20051 rule applies
                                    // to it too; the extras are dropped. onCancel only logs and
                                    // keeps the data.
                                    onFailure(code, msg);
                                }
                            });
        } else {
            LogHelper.d(TAG, "用户不是来自于预注册！");
        }
    }


    /**
     * Gives requestUtils precedence when it is set. OrderInfoCallback reaches this method too, so
     * the same choice applies to orders built from a returned order id.
     */
    @Override
    public OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails) {
        if (requestUtils != null) {
            return requestUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
        }
        return PurchaseModeUtils.createOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * 订单号回调，成功时构建订单信息
     */
    public class OrderInfoCallback implements LoginCallback<String> {
        /**
         * Captured when the callback is created and used only in onSuccess to turn the returned
         * order id into an OrderInfo.
         */
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails productDetails;
        private Callback2<OrderInfo> listener;

        public OrderInfoCallback(PurchaseInfo purchaseInfo,
                PurchaseProductDetails productDetails,
                Callback2<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }

        /**
         * A null listener drops every result without notice. Errors are forwarded with null
         * extras.
         */
        @Override public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        /**
         * The status code is ignored; only the order id is used, together with the captured
         * purchase info and product details.
         */
        @Override public void onSuccess(int statusCode, String orderId) {
            if (listener != null) {
                listener.onSuccess(buildOrderInfo(orderId, purchaseInfo, productDetails));
            }
        }
    }

    /**
     * 将商店购买数据包装为结果回调
     */
    public class StorePurchaseCallback implements LoginCallback<StorePurchaseData> {
        /**
         * When null, all three results are dropped.
         */
        private Callback2<DeliverResult> listener;

        public StorePurchaseCallback(Callback2<DeliverResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }

        /**
         * The status code is ignored. data must be non-null, since its product id is copied into
         * the DeliverResult next to the full purchase data.
         */
        @Override
        public void onSuccess(int statusCode, StorePurchaseData data) {
            if (listener != null) {
                DeliverResult result = new DeliverResult();
                result.setProductId(data.getProductId());
                result.setPurchaseData(data);
                listener.onSuccess(result);
            }
        }
    }

    /**
     * 查询并处理历史购买（补单）
     */
    public void checkPurchaseHistory(final Context context, final RoleData roleData) {
        // Uses the store platform configured for the SDK, not the platform of any single purchase.
        final Platform platform = SDKInformation.getInstance().getStorePlatform();
        // 校验当前渠道是否支持补单
        if (!SUPPORT_RESUPPLY_PLATFORMS.contains(platform)) {
            return;
        }
        // Initialized only after the resupply check, so unsupported stores skip platform setup as
        // well.
        setPlatformParams(platform);

        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        // Without role data only the platform is set. The same null check later becomes the
        // role-present flag passed to AppStartupManager.
        if (roleData != null) {
            purchaseInfo.setRoleId(roleData.getRoleId());
            purchaseInfo.setRoleLevel(roleData.getRoleLevel());
            purchaseInfo.setRoleName(roleData.getRoleName());
            purchaseInfo.setServerId(roleData.getServerId());
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
        PurchaseHistoryCallback purchaseHistoryCallback = new PurchaseHistoryCallback() {
            private static final String TAG = "CheckPurchaseHistory";
            // Holds the full, unfiltered list from the last successful query. consumeEnd and
            // acknowledgeEnd match their lists against it, so queryPurchaseEnd must store it
            // before they process a non-empty list.
            private List<StorePurchaseData> lastPurchases;

            @Override
            public void queryPurchaseEnd(int code, String msg,
                    List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(TAG,
                        "queryPurchaseEnd code=" + code + " msg=" + msg + " " + "storePurchaseDatas="
                                + StringUtils.toSafeString((Object) storePurchaseDatas));
                OOAPHistoryFilterChainImpl filterChain = OOAPManager.INSTANCE.getFilterChain();
                // Only code 1 counts as success; any other code goes to the filter chain as a
                // query error.
                if (code != 1) {
                    filterChain.onQueryError(code, msg);
                    return;
                }

                if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
                    filterChain.notFoundPurchases();
                    return;
                }

                // The chain is told about the found purchases, together with the role info, before
                // filtering, and then returns the purchases it keeps.
                filterChain.onFoundPurchases(storePurchaseDatas, purchaseInfo);

                List<StorePurchaseData> resultData = filterChain.filter(storePurchaseDatas);

                // Collects the purchases the filter removed, using StorePurchaseData.equals. For
                // example, if the query returns A, B and C and the filter keeps A and C, this list
                // holds only B.
                List<StorePurchaseData> offData = new ArrayList<>();
                // 收集被过滤掉的购买数据
                for (StorePurchaseData data : storePurchaseDatas) {
                    if (!resultData.contains(data)) {
                        offData.add(data);
                    }
                }

                // Kept and removed purchases are passed separately, each with the flag that says
                // whether role data was supplied.
                AppStartupManager.getInstance().handleFilteredPurchases(offData, roleData != null);
                AppStartupManager.getInstance().handlePurchases(resultData, roleData != null, OOAPManager.INSTANCE);

                // Stores the unfiltered list, so filtered-out purchases can still be matched when
                // consumption or acknowledgement ends.
                lastPurchases = storePurchaseDatas;
            }

            @Override
            public void consumeEnd(int code, String msg,
                    List<StorePurchaseData> consumedList,
                    Map<StorePurchaseData, PurchaseFailure> unConsumeMap) {
                LogHelper.d(TAG,
                        "consumeEnd code=" + code + " msg=" + msg + " consumedList=" + StringUtils
                                .toSafeString((Object) consumedList));
                // A non-success code skips saving, so nothing is recorded as consumed.
                if (code != 1) {
                    return;
                }

                if (consumedList != null && !consumedList.isEmpty()) {
                    List<StorePurchaseData> allConsumed = new ArrayList<>();
                    // Only entries from the last query that also appear in the consumed list are
                    // marked with consume status 1 and saved. Consumed items absent from the last
                    // query are not saved.
                    for (StorePurchaseData data : lastPurchases) {
                        if (consumedList.contains(data)) {
                            data.setConsumeStatus(1);
                            allConsumed.add(data);
                        }
                    }
                    AppStartupManager.getInstance().saveConsumedPurchases(allConsumed);
                }
            }

            @Override
            public void acknowledgeEnd(int code, String msg,
                    List<StorePurchaseData> ackList,
                    Map<StorePurchaseData, PurchaseFailure> unAckMap) {
                LogHelper.d(TAG,
                        "acknowledgeListEnd timestamp:" + TimeUtils.getTimeStamp());
                // A non-success code leaves the acknowledged purchases unsaved.
                if (code != 1) {
                    return;
                }

                if (ackList != null && !ackList.isEmpty()) {
                    List<StorePurchaseData> allAck = new ArrayList<>();
                    for (StorePurchaseData data : lastPurchases) {
                        if (ackList.contains(data)) {
                            // Acknowledged purchases get the same consume status 1 and go to the
                            // same saving method as consumed ones.
                            data.setConsumeStatus(1);
                            allAck.add(data);
                        }
                    }
                    AppStartupManager.getInstance().saveConsumedPurchases(allAck);
                }

            }
        };

        // This Callback2 only logs the overall outcome. The handling of queried, consumed and
        // acknowledged purchases happens in purchaseHistoryCallback.
        PurchaseProxy.getInstance().checkPurchaseHistory(context,
                purchaseInfo,
                platform,
                purchaseHistoryCallback,
                new Callback2<List<StorePurchaseData>>() {
                    @Override
                    public void onSuccess(List<StorePurchaseData> result) {
                        LogHelper.d(TAG,
                                "checkPurchaseHistory onSuccess res = " + StringUtils.toSafeString((Object) result));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        String failMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + failMsg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkPurchaseHistory onCancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> extras) {
                        String failMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + failMsg);
                    }
                });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the result unchanged, so the proxy decides which request codes belong to a
        // store flow.
        PurchaseProxy.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Does nothing; no per-activity state is released here.
     */
    public void onDestroy(Activity activity) {

    }

    public void onBackPressed() {
        // The proxy decides how a back press affects the purchase flow in progress.
        PurchaseProxy.getInstance().handleBackPress();
    }

    /**
     * Each subclass starts its own purchase and reports the outcome through the given callback,
     * typically with the helpers above.
     */
    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback purchaseCallback);

}
