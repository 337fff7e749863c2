package com.lanrato.sdk.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.api.BaseSDKApi;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.sdk.SqUtil;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.Backend;
import com.lanrato.stubstore.Store;

import org.json.JSONObject;
import org.junit.After;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The game with two products at the store, and what purchase tests share: the order Unity sends,
 * the SDK's settings that pick the store and purchase mode, what the backend stand-in recorded.
 */
abstract class PurchaseGameTest extends GameTest {

    static final String ROLE = "{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\","
            + "\"level\":\"3\",\"roleLevel\":\"12\",\"vipLevel\":\"0\",\"money\":\"50\"}";

    private boolean restarted;

    {
        System.setProperty("stubs.store.products", "gem_100:0.99:USD,gem_500:4.99:USD");
    }

    @After
    public void storeUnpaidAndDefaultSettings() throws Exception {
        Store.paid(false);
        if (restarted) {
            restartPurchases("googleplay", "1");
        }
    }

    /** The recharge request as Unity sends it to SqUtil.requestSDKRcharge. */
    static String order(String productId) throws Exception {
        return new JSONObject().put("purchaseType", 1).put("roleId", "1001").put("roleName", "Hero")
                .put("roleLevel", "12").put("serverId", "1").put("productId", productId)
                .put("cpOrderId", "cp-" + productId).put("remark", "r").put("cpProductId", "cp1")
                .toString();
    }

    /** The same request as the Bundle SqUtil hands to sqSDKInAppPurchase. */
    static Bundle orderBundle(String productId) throws Exception {
        JSONObject json = new JSONObject(order(productId));
        Bundle bundle = new Bundle();
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "serverId", "productId",
                "cpOrderId", "remark", "cpProductId"}) {
            bundle.putString(key, json.getString(key));
        }
        bundle.putInt("purchaseType", 1);
        bundle.putBoolean("openLimited", true);
        return bundle;
    }

    void signIn() {
        SqUtil.sqSDKAutoLogin();
        settle();
    }

    List<Map<String, Object>> orders() throws Exception {
        return Backend.orders();
    }

    /**
     * The SDK as started with these settings (meta-data RiverSDK.Store, purchase mode): the
     * purchase business it made at start for the old ones is let go.
     */
    void restartPurchases(String store, String mode) throws Exception {
        restarted = true;
        SDKInformation.getInstance().getDataBundle().putStringData("RiverSDK.Store", store);
        SDKInformation.getInstance().getRiverSDKSettings(app).setPurchaseMode(mode);
        Field business = BaseSDKApi.class.getDeclaredField("purchaseBusiness");
        business.setAccessible(true);
        business.set(sdkApi(), null);
    }
}
