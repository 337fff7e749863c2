package com.lanrato.riversdk.purchaseimpl;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

/**
 * 充值服务端请求: the order, delivery and third-party payment requests a purchase business sends,
 * over the per-store URLs and parameters of IRequestUtils.
 */
public abstract class PurchaseRequestUtils implements IRequestUtils {

    protected final PurchaseDao purchaseDao;

    public PurchaseRequestUtils(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    /**
     * 下单: the callback gets the SDK order id.
     */
    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails, Bundle ext, LoginCallback<String> callback);

    /**
     * 发货: the callback gets the delivered purchase back.
     */
    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo,
            StorePurchaseData purchaseData, Bundle ext, LoginCallback<StorePurchaseData> callback);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo,
            LoginCallback<JSONObject> callback);

    public OrderInfo buildOrderInfo(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails) {
        return PurchaseModeUtils.createOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * Fills the signed-in user (userId, loginAccount) into purchaseInfo where it has none.
     */
    protected void setUserInfo(PurchaseInfo purchaseInfo) {
        if (StringUtils.isEmpty(purchaseInfo.getUserId())) {
            purchaseInfo.setUserId(UserInformation.getInstance().getUserId());
        }
        if (StringUtils.isEmpty(purchaseInfo.getLoginAccount())) {
            purchaseInfo.setLoginAccount(UserInformation.getInstance().getLoginAccount());
        }
    }
}
