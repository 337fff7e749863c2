package com.lanrato.riversdk.startup;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.purchaseimpl.BasePurchaseBusiness;
import com.lanrato.riversdk.purchaseimpl.BusinessFactory;
import com.lanrato.riversdk.purchaseimpl.PurchaseProxy;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 启动补单: handles the store purchases the history check finds at start and after the role is
 * reported. Found purchases are delivered again once a role is known, and the purchases consumed
 * so far are recorded so that they are not delivered twice.
 */
public class AppStartupManager {

    private static final String TAG = "AppStartupManager";

    private static final String RIVERSDK_STARTUP_SP_STORAGE = "RIVERSDK_STARTUP_SP_STORAGE";
    private static final String PREF_CONSUMED_PURCHASES = "PREF_CONSUMED_PURCHASES";

    private static volatile AppStartupManager instance;

    private Context context;

    public static AppStartupManager getInstance() {
        if (instance == null) {
            synchronized (AppStartupManager.class) {
                if (instance == null) {
                    instance = new AppStartupManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        LogHelper.d(TAG, "initialize");
        this.context = context.getApplicationContext();
    }

    /**
     * After the role is reported, checks the purchase history again for that role.
     */
    public void refresh(Activity activity) {
        BasePurchaseBusiness business = BusinessFactory.getPurchaseBusiness();
        if (business == null) {
            return;
        }
        UserInformation user = UserInformation.getInstance();
        RoleData roleData = new RoleData(user.getServerId(), user.getRoleId(), user.getRoleName(),
                user.getRoleLevel(), null, null, null);
        business.checkPurchaseHistory(activity, roleData);
    }

    /**
     * The purchases the filters dropped were consumed before but the store still holds them, so
     * they are only consumed again.
     */
    public void handleFilteredPurchases(List<StorePurchaseData> purchases, boolean hasRole) {
        LogHelper.d(TAG, "handleFilteredPurchases size=" + purchases.size() + " hasRole=" + hasRole);
        PurchaseProxy.getInstance().consumePurchases(purchases);
    }

    /**
     * Delivers the purchases again once a role is known; without one they wait for refresh.
     */
    public void handlePurchases(List<StorePurchaseData> purchases, boolean hasRole,
            OOAPManager ooapManager) {
        LogHelper.i(TAG, "handlePurchases size=" + purchases.size() + " hasRole=" + hasRole);
        if (!hasRole) {
            return;
        }
        ooapManager.redeliver(purchases);
    }

    public synchronized void saveConsumedPurchases(List<StorePurchaseData> purchases) {
        JSONArray tokens = loadConsumed();
        for (StorePurchaseData data : purchases) {
            tokens.put(data.getPurchaseToken());
        }
        SharePreferenceUtils.putString(context, RIVERSDK_STARTUP_SP_STORAGE, PREF_CONSUMED_PURCHASES,
                tokens.toString());
    }

    /**
     * True when the purchase's token is among the recorded consumed purchases.
     */
    public synchronized boolean isConsumed(StorePurchaseData data) {
        JSONArray tokens = loadConsumed();
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.optString(i).equals(data.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }

    private JSONArray loadConsumed() {
        String saved = SharePreferenceUtils.getString(context, RIVERSDK_STARTUP_SP_STORAGE,
                PREF_CONSUMED_PURCHASES, "[]");
        try {
            return new JSONArray(saved);
        } catch (JSONException e) {
            LogHelper.w(TAG, "loadConsumed parse error: " + e.getMessage());
            return new JSONArray();
        }
    }
}
