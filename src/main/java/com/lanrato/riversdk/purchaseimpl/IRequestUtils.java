package com.lanrato.riversdk.purchaseimpl;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * One store's server requests: the URL and signed parameters of the submit (order) request and
 * of the deliver (verify) request. Entries of ext are added last and override the built ones.
 */
public interface IRequestUtils {

    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo,
            StorePurchaseData purchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails, Bundle ext);

    String getSubmitURL(PlatformInfo.Platform platform);
}
