/*
 * Runs store purchases for one platform's store and the related store queries, through a single
 * shared instance. A purchase moves through nested callbacks: product query, then the server
 * order, then the store purchase, then server delivery, then consumption. Each step checks or
 * reports through its PurchaseFlow, which closes on its first result, so late or repeated
 * callbacks reach the game's listener at most once. currentFlow is the state that Back presses and
 * activity results are routed to. checkPurchaseHistory stores the store and callback that
 * consumePurchases later uses, so a history check must come before consuming.
 */
package com.lanrato.riversdk.purchaseimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseFailure;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.BillingErrorDialogSwitch;
import com.lanrato.riversdk.event.ActivityEventHelper;
import com.lanrato.riversdk.openlimit.OpenLimitedConfig;
import com.lanrato.riversdk.purchasehistory.PurchaseHistoryCallback;
import com.lanrato.stubstore.StoreBilling;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商店支付代理: the one class that talks to the store of a platform. A purchase runs the store's
 * product query, the SDK order (PurchaseAction.getSDKOrderId), the store purchase, the delivery
 * (PurchaseAction.deliver) and the consumption, and ends in exactly one call of its listener. It
 * also queries prices, the purchase history (补单), in-app messages and the pre-register reward.
 */
public class PurchaseProxy {

    /**
     * Also used by the static nested PurchaseFlow for its log lines.
     */
    private static final String TAG = "PurchaseProxy";

    /**
     * 预注册奖励已领取: the store holds no pre-register purchase to deliver.
     */
    public static final int CODE_PRE_REGISTER_RECEIVED = 20051;

    /**
     * volatile is needed for the double-checked locking in getInstance: without it, another thread
     * could see a non-null reference to a partly constructed object.
     */
    private static volatile PurchaseProxy instance;

    /**
     * The purchase flow now open, if any. Only this flow's steps go on; Back cancels it.
     */
    private PurchaseFlow currentFlow;
    /**
     * The store and callback of the last history check, which consumePurchases reports to.
     */
    private StoreBilling historyStore;
    /**
     * Both fields are replaced by each checkPurchaseHistory call, and consumePurchases reads them
     * when it is called, so it reports to whichever check ran last.
     */
    private PurchaseHistoryCallback historyCallback;

    /**
     * The first null check avoids taking the lock on every call once the instance exists. The
     * second check, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static PurchaseProxy getInstance() {
        if (instance == null) {
            synchronized (PurchaseProxy.class) {
                if (instance == null) {
                    instance = new PurchaseProxy();
                }
            }
        }
        return instance;
    }

    /**
     * The store is chosen by the platform's publish platform; a null platform throws
     * NullPointerException here.
     */
    private static StoreBilling getStore(Platform platform) {
        return StoreBilling.get(platform.publishPlatform());
    }

    /**
     * 查询商品价格: success gives one entry per product the store knows, its value a JSON object
     * with "price" (the formatted local price), "priceMicros" and "currencyCode".
     */
    public void querySkuDetails(Context context, Platform platform, int billingClientVersion,
            List<String> skuList, String purchaseMode, final Callback2<JSONObject> listener) {
        LogHelper.d(TAG, "querySkuDetails platform=" + platform + " version=" + billingClientVersion
                + " skuList=" + skuList + " purchaseMode=" + purchaseMode);
        // Every requested id goes to the store in one query. Ids the store does not know are left
        // out of the result rather than failing it.
        getStore(platform).queryProducts(skuList, new StoreBilling.Listener<List<StoreBilling.Product>>() {
            @Override
            public void onResult(int code, String msg, List<StoreBilling.Product> products) {
                // A store failure is passed to the listener with the store's own code and message;
                // no dialog is shown on this path.
                if (code != StoreBilling.OK) {
                    listener.onFailure(code, msg);
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    // An empty product list still succeeds, with an empty JSON object.
                    for (StoreBilling.Product product : products) {
                        // priceMicros is written as a string. For example, a product priced at
                        // 1.99 reports 1990000 micros, which becomes "1990000"; price keeps the
                        // store's formatted text.
                        result.put(product.productId, new JSONObject()
                                .put("price", product.formattedPrice)
                                .put("priceMicros", String.valueOf(product.priceMicros))
                                .put("currencyCode", product.currencyCode));
                    }
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    // A JSON build error is reported with code 0 and the exception's message.
                    listener.onFailure(0, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs one purchase. A new purchase replaces one still open, except for an open-limited one
     * (limitedConfig given), which is refused while another is open. The activity's Back and
     * results reach the flow through activityListener.
     */
    public void purchase(final Activity activity, final Platform platform,
            final PurchaseInfo purchaseInfo, final PurchaseAction serverAction,
            PurchaseEventListener eventListener, OpenLimitedConfig limitedConfig,
            Callback2<Bundle> listener, final String purchaseMode,
            ActivityEventHelper.Listener activityListener) {
        LogHelper.i(TAG, "purchase platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " purchaseMode=" + purchaseMode + " limited=" + (limitedConfig != null));
        // Only a flow that has not closed yet counts as open; finished flows never block or get
        // cancelled.
        if (currentFlow != null && currentFlow.isOpen()) {
            // A flow whose activity is gone is abandoned, so it does not hold off new purchases.
            if (limitedConfig != null && TimeUtils.isActivityValid(currentFlow.activity)) {
                LogHelper.w(TAG, "purchase refused, another purchase is open");
                listener.onFailure(0, "another purchase is in progress");
                return;
            }
            // Replacing the open flow gives its listener onCancel first; its callbacks still in
            // progress are then dropped by their isOpen checks.
            currentFlow.cancel();
        }
        // The activity listener is registered before the flow starts, so Back and results during
        // the product query already reach this proxy.
        ActivityEventHelper.register(activity, activityListener);
        final PurchaseFlow flow = new PurchaseFlow(activity, getStore(platform), eventListener, listener);
        // currentFlow is set before the store query, so a Back press while the query runs cancels
        // this flow.
        currentFlow = flow;
        flow.store.queryProducts(Collections.singletonList(purchaseInfo.getProductId()),
                new StoreBilling.Listener<List<StoreBilling.Product>>() {
                    @Override
                    public void onResult(int code, String msg, List<StoreBilling.Product> products) {
                        // The flow may have been cancelled or replaced while the query ran; then
                        // nothing further is requested.
                        if (!flow.isOpen()) {
                            return;
                        }
                        if (code != StoreBilling.OK) {
                            flow.storeFail(code, msg);
                            return;
                        }
                        // A successful query with no matching product goes through storeFail like
                        // a store error, so it can show the error dialog.
                        if (products.isEmpty()) {
                            flow.storeFail(StoreBilling.ITEM_UNAVAILABLE,
                                    "product not found: " + purchaseInfo.getProductId());
                            return;
                        }
                        // Only the first product is used, since one id was asked for; the price
                        // travels as a micros string with the currency and platform.
                        StoreBilling.Product product = products.get(0);
                        PurchaseProductDetails details = new PurchaseProductDetails(
                                String.valueOf(product.priceMicros), product.currencyCode, platform);
                        requestOrder(activity, flow, purchaseInfo, details, serverAction, purchaseMode);
                    }
                });
    }

    private void requestOrder(final Activity activity, final PurchaseFlow flow,
            final PurchaseInfo purchaseInfo, PurchaseProductDetails details,
            final PurchaseAction serverAction, final String purchaseMode) {
        // No extra bundle is sent with the order request.
        serverAction.getSDKOrderId(activity, purchaseInfo, details, null, new Callback2<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                // The order is placed on the server even when the flow closes meanwhile, but the
                // store purchase is launched only while the flow is still open.
                if (flow.isOpen()) {
                    launchPurchase(activity, flow, purchaseInfo, orderInfo, serverAction, purchaseMode);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Server-side failures use fail, not storeFail, so they never show the billing
                // error dialog.
                flow.fail(statusCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> extras) {
                flow.error(errorCode, message, extras);
            }

            @Override
            public void onCancel() {
                flow.cancel();
            }
        });
    }

    /**
     * The store purchase is launched with the SDK order id, which comes back as the purchase's
     * developer payload.
     */
    private void launchPurchase(final Activity activity, final PurchaseFlow flow,
            final PurchaseInfo purchaseInfo, final OrderInfo orderInfo,
            final PurchaseAction serverAction, final String purchaseMode) {
        LogHelper.i(TAG, "launchPurchase orderInfo=" + orderInfo);
        // The product id is passed together with the SDK order id, which the store gets as the
        // third argument.
        flow.store.launchPurchase(activity, purchaseInfo.getProductId(), orderInfo.getOrderId(),
                new StoreBilling.Listener<StoreBilling.Purchase>() {
                    @Override
                    public void onResult(int code, String msg, StoreBilling.Purchase purchase) {
                        if (!flow.isOpen()) {
                            return;
                        }
                        // The player's own cancel closes the flow with onCancel and bypasses the
                        // error dialog.
                        if (code == StoreBilling.CANCELED) {
                            flow.cancel();
                            return;
                        }
                        if (code != StoreBilling.OK) {
                            flow.storeFail(code, msg);
                            return;
                        }
                        // In async mode the delivery also carries the order's price and ids.
                        Bundle ext = null;
                        // For example, purchaseMode "2" builds a bundle with four keys, while "1"
                        // or null leaves ext null, so the delivery carries no extras.
                        if (PurchaseModeUtils.isAsyncMode(purchaseMode)) {
                            ext = new Bundle();
                            ext.putString("localCurrency", orderInfo.getProductDetails().getCurrencyCode());
                            // localMoney is the micros string from the product query, for example
                            // "1990000", and not a decimal amount.
                            ext.putString("localMoney", orderInfo.getProductDetails().getPriceMicros());
                            ext.putString("orderId", orderInfo.getOrderId());
                            ext.putString("sdkOrderId", orderInfo.getTransId());
                        }
                        // The SDK order id is handed on so that it appears in the success bundle.
                        deliver(activity, flow, purchaseInfo, toStorePurchaseData(purchase), ext,
                                serverAction, orderInfo.getOrderId());
                    }
                });
    }

    private void deliver(Activity activity, final PurchaseFlow flow, PurchaseInfo purchaseInfo,
            StorePurchaseData purchaseData, Bundle ext, PurchaseAction serverAction,
            final String orderId) {
        // Delivery is requested without an isOpen check, but each result goes through the flow,
        // which ignores it once the flow is closed.
        serverAction.deliver(activity, purchaseInfo, purchaseData, ext, new Callback2<DeliverResult>() {
            @Override
            public void onSuccess(final DeliverResult result) {
                // Delivered: the purchase is consumed, and the flow succeeds whatever the store
                // answers, since the product has been given.
                consume(flow.store, result.getPurchaseData(), new Runnable() {
                    @Override
                    public void run() {
                        // The success bundle takes productId from the server's delivery result and
                        // orderId from the caller: the SDK order id for a purchase, or the
                        // developer payload for a pre-register reward.
                        Bundle bundle = new Bundle();
                        bundle.putString("productId", result.getProductId());
                        bundle.putString("orderId", orderId);
                        flow.succeed(bundle);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                flow.fail(statusCode, errorMsg);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> extras) {
                flow.error(errorCode, message, extras);
            }

            @Override
            public void onCancel() {
                flow.cancel();
            }
        });
    }

    /**
     * Consumption marks the given purchase object as consumed only when the store answers OK.
     */
    private void consume(StoreBilling store, final StorePurchaseData purchaseData,
            final Runnable then) {
        store.consume(purchaseData.getPurchaseToken(), new StoreBilling.Listener<String>() {
            @Override
            public void onResult(int code, String msg, String token) {
                LogHelper.i(TAG, "consume code=" + code + " msg=" + msg + " token=" + token);
                if (code == StoreBilling.OK) {
                    // 1 is the consumed status; a failed consume leaves the status unchanged.
                    purchaseData.setConsumeStatus(1);
                }
                // The continuation runs after every store answer, OK or not.
                then.run();
            }
        });
    }

    /**
     * Consume status is not set here, so converted purchases keep the model's default until
     * consume marks them.
     */
    private static StorePurchaseData toStorePurchaseData(StoreBilling.Purchase purchase) {
        StorePurchaseData data = new StorePurchaseData();
        data.setProductId(purchase.productId);
        data.setOriginPurchaseData(purchase.originalJson);
        data.setSignature(purchase.signature);
        // The developer payload is read from the store purchase's accountId field, which
        // getPreRegisterReward also uses as the order id.
        data.setDeveloperPayload(purchase.accountId);
        data.setPurchaseToken(purchase.purchaseToken);
        return data;
    }

    /**
     * 查询历史购买: the store's owned purchases go to callback.queryPurchaseEnd (code 1 on
     * success); consumePurchases later reports to the same callback.
     */
    public void checkPurchaseHistory(Context context, PurchaseInfo purchaseInfo, Platform platform,
            final PurchaseHistoryCallback callback,
            final Callback2<List<StorePurchaseData>> listener) {
        LogHelper.d(TAG, "checkPurchaseHistory platform=" + platform + " purchaseInfo=" + purchaseInfo);
        // The store and callback are saved before the query starts, so consumePurchases uses this
        // store even before the query returns.
        historyStore = getStore(platform);
        historyCallback = callback;
        historyStore.queryPurchases(new StoreBilling.Listener<List<StoreBilling.Purchase>>() {
            @Override
            public void onResult(int code, String msg, List<StoreBilling.Purchase> purchases) {
                // On failure both the history callback and the listener are told, with the store's
                // code and message.
                if (code != StoreBilling.OK) {
                    callback.queryPurchaseEnd(code, msg, null);
                    listener.onFailure(code, msg);
                    return;
                }
                List<StorePurchaseData> result = new ArrayList<>();
                for (StoreBilling.Purchase purchase : purchases) {
                    result.add(toStorePurchaseData(purchase));
                }
                // The callback gets 1 for success, not StoreBilling.OK; the listener gets the same
                // converted list.
                callback.queryPurchaseEnd(1, msg, result);
                listener.onSuccess(result);
            }
        });
    }

    /**
     * Consumes purchases of the last history check once they are delivered again, and reports them
     * to its callback's consumeEnd.
     */
    public void consumePurchases(final List<StorePurchaseData> purchases) {
        // The fields are copied first, so a new history check started while consuming does not
        // redirect these results.
        final StoreBilling store = historyStore;
        final PurchaseHistoryCallback callback = historyCallback;
        // With no earlier history check or an empty list nothing is consumed, and consumeEnd is
        // not called.
        if (store == null || purchases.isEmpty()) {
            return;
        }
        // Results are gathered as each consume answers, and completion is detected by count. For
        // example, with 3 purchases where 2 succeed and 1 fails, the third answer makes 2 + 1 = 3,
        // and consumeEnd runs once.
        final List<StorePurchaseData> consumed = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseFailure> unConsumed = new HashMap<>();
        for (final StorePurchaseData data : purchases) {
            store.consume(data.getPurchaseToken(), new StoreBilling.Listener<String>() {
                @Override
                public void onResult(int code, String msg, String token) {
                    if (code == StoreBilling.OK) {
                        consumed.add(data);
                    } else {
                        unConsumed.put(data, new PurchaseFailure(code, msg));
                    }
                    if (consumed.size() + unConsumed.size() == purchases.size() && callback != null) {
                        // The code is 1 even when some consumptions failed; those are listed in
                        // unConsumed with their store code and message.
                        callback.consumeEnd(1, "", consumed, unConsumed);
                    }
                }
            });
        }
    }

    /**
     * 预注册奖励: delivers the pre-register purchase (looked up in the store when none is given)
     * and consumes it. With no such purchase the listener gets CODE_PRE_REGISTER_RECEIVED.
     */
    public void getPreRegisterReward(final Activity activity, Platform platform,
            final PurchaseInfo purchaseInfo, StorePurchaseData prePurchaseData,
            final PurchaseAction serverAction, PurchaseEventListener eventListener,
            Callback2<Bundle> listener) {
        LogHelper.d(TAG, "getPreRegisterReward platform=" + platform + " purchaseInfo=" + purchaseInfo);
        // This flow is not stored in currentFlow, so Back presses and activity results do not
        // reach it, and it does not cancel an open purchase.
        final PurchaseFlow flow = new PurchaseFlow(activity, getStore(platform), eventListener, listener);
        // A pre-register purchase given by the caller is delivered without asking the store.
        if (prePurchaseData != null) {
            deliver(activity, flow, purchaseInfo, prePurchaseData, null, serverAction,
                    prePurchaseData.getDeveloperPayload());
            return;
        }
        // Otherwise the store's owned purchases are searched; a failed query uses fail, so no
        // dialog is shown.
        flow.store.queryPurchases(new StoreBilling.Listener<List<StoreBilling.Purchase>>() {
            @Override
            public void onResult(int code, String msg, List<StoreBilling.Purchase> purchases) {
                if (code != StoreBilling.OK) {
                    flow.fail(code, msg);
                    return;
                }
                // The first owned purchase with the requested product id is delivered, and its
                // accountId serves as the order id.
                for (StoreBilling.Purchase purchase : purchases) {
                    if (purchase.productId.equals(purchaseInfo.getProductId())) {
                        deliver(activity, flow, purchaseInfo, toStorePurchaseData(purchase), null,
                                serverAction, purchase.accountId);
                        return;
                    }
                }
                // Reached when nothing matches, including when the store holds no purchases at
                // all.
                flow.fail(CODE_PRE_REGISTER_RECEIVED, "no pre-register purchase to receive");
            }
        });
    }

    public void showInAppMessages(Activity activity, Platform platform,
            final Callback2<EapInAppMsgsResult> listener) {
        // The store's integer result is wrapped for the listener; failures pass the store code and
        // message through.
        getStore(platform).showInAppMessages(activity, new StoreBilling.Listener<Integer>() {
            @Override
            public void onResult(int code, String msg, Integer result) {
                if (code != StoreBilling.OK) {
                    listener.onFailure(code, msg);
                    return;
                }
                listener.onSuccess(new EapInAppMsgsResult(result));
            }
        });
    }

    /**
     * Activity results go to the store of the open purchase, for stores that answer through them.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The flow is read once into a local, so both the check and the call act on the same flow
        // even if a new purchase replaces it.
        PurchaseFlow flow = currentFlow;
        if (flow != null && flow.isOpen()) {
            // Whether the store used the result is only logged; unhandled results are not passed
            // anywhere else.
            boolean handled = flow.store.handleActivityResult(requestCode, resultCode, data);
            LogHelper.d(TAG, "handleActivityResult requestCode=" + requestCode + " handled=" + handled);
        }
    }

    /**
     * Back cancels the open purchase.
     */
    public void handleBackPress() {
        // With no flow, or one already closed, nothing happens, since cancel on a closed flow does
        // nothing.
        PurchaseFlow flow = currentFlow;
        if (flow != null) {
            flow.cancel();
        }
    }

    /**
     * One purchase run: its activity, store and listener, closed by its first result so that the
     * listener hears exactly one. A store failure may also show the purchase error dialog, whose
     * button contacts customer service through the purchase's event listener.
     */
    private static class PurchaseFlow {
        private final Activity activity;
        private final StoreBilling store;
        private final Callback2<Bundle> listener;
        private final PurchaseEventListener eventListener;
        /**
         * Starts true and only ever changes to false, through close.
         */
        private boolean open = true;

        PurchaseFlow(Activity activity, StoreBilling store, PurchaseEventListener eventListener,
                Callback2<Bundle> listener) {
            this.activity = activity;
            this.store = store;
            this.eventListener = eventListener;
            this.listener = listener;
        }

        /**
         * Synchronized together with close, so callbacks on different threads see the same state.
         */
        synchronized boolean isOpen() {
            return open;
        }

        /**
         * Returns the state before closing: the first caller gets true and every later caller gets
         * false. Each result method uses this to reach the listener at most once.
         */
        private synchronized boolean close() {
            boolean wasOpen = open;
            open = false;
            return wasOpen;
        }

        void succeed(Bundle result) {
            if (close()) {
                listener.onSuccess(result);
            }
        }

        void fail(int code, String msg) {
            if (close()) {
                LogHelper.w(TAG, "purchase failed code=" + code + " msg=" + msg);
                listener.onFailure(code, msg);
            }
        }

        /**
         * The store refused the purchase (not the player's cancel). With the billing error dialog
         * switched on, its message shows in the purchase error dialog over the purchase's
         * activity, and the purchase fails when the player closes it.
         */
        void storeFail(final int code, final String msg) {
            // Falls back to a plain failure when the flow is closed, the dialog switch is off, or
            // the activity can no longer show a dialog.
            if (!isOpen() || !BillingErrorDialogSwitch.isEnabled() || !TimeUtils.isActivityValid(activity)) {
                fail(code, msg);
                return;
            }
            // The theme colour comes from the SDK API and the button text from the activity's
            // string resources.
            int themeColor = RiverSDKApi.getInstance().getPurchaseErrDialogThemeColorRes(activity);
            String buttonText = ResourceUtils.getString(activity, "g1_sdk_purchase_error_contact_cs");
            // The flow stays open while the dialog is shown, so Back can still cancel it; the fail
            // on close then does nothing.
            CommonDialogManager.INSTANCE.showPurchaseErrorDialog(activity,
                    new PurchaseErrorTipDialog.PurchaseErrorParams(themeColor,
                            PurchaseErrorTipDialog.Type.ERROR, msg, buttonText, new Runnable() {
                                @Override
                                public void run() {
                                    // Contacting customer service does not close the flow; only
                                    // closing the dialog does.
                                    eventListener.contactCS(activity);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The failure is reported with the store's original code and
                                    // message after the player closes the dialog.
                                    fail(code, msg);
                                }
                            }));
        }

        void error(int code, String msg, Map<String, Object> extras) {
            if (close()) {
                LogHelper.e(TAG, "purchase error code=" + code + " msg=" + msg);
                // Unlike fail, extras from the server are passed on unchanged.
                listener.onError(code, msg, extras);
            }
        }

        void cancel() {
            if (close()) {
                LogHelper.i(TAG, "purchase canceled");
                // Reached from the store cancel, Back, replacement by a new purchase, or a
                // server-side cancel, whichever comes first.
                listener.onCancel();
            }
        }
    }
}
