/*
 * Routes purchase network work for global store platforms through one per-platform delegate, and
 * runs the order, payment-status and delivery requests. getRequestUtils picks an IRequestUtils for
 * the store platform and caches it in iRequestUtils. The URL and parameter builders all forward to
 * that delegate. getSDKOrderId, getThirdPaymentStatus and requestServerDeliver each call
 * setUserInfo first, directly or through getDeliverParams, then post inside a GlobalScope
 * coroutine on the main dispatcher. Each response is read the same way: result 1 calls onSuccess,
 * any other result calls onFailure with msg, and a CoroutineNetException calls onError with code
 * 10001.
 */
package com.lanrato.riversdk.global.purchase.manager.sync

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.purchaseimpl.IRequestUtils
import com.lanrato.riversdk.purchaseimpl.PurchaseErrorHandler
import com.lanrato.riversdk.purchaseimpl.PurchaseRequestUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Subclasses can override getRequestUtils or preset iRequestUtils to change which delegate builds
 * the URLs and parameters; the request methods reach platform logic only through that delegate.
 */
open class GlobalPurchaseRequestUtils constructor(purchaseDao: PurchaseDao) :
    PurchaseRequestUtils(purchaseDao) {

    companion object {
        /**
         * Runs once, when the class is loaded, and only writes a debug log.
         */
        init {
            LogHelper.d("GlobalPurchaseRequestUtils", "<clinit>")
        }

        /**
         * Used only by the error logs; the debug logs use the full class name instead.
         */
        private const val TAG = "GlobalPurchaseReqUtils"
    }

    /**
     * Cached delegate. Once it is non-null, getRequestUtils returns it without looking at the
     * platform, so presetting it fixes the delegate for every call. The accessors only add a debug
     * log.
     */
    protected var iRequestUtils: IRequestUtils? = null
        get() {
            LogHelper.d("GlobalPurchaseRequestUtils", "getIRequestUtils")
            return field;
        }
        set(value) {
            LogHelper.d("GlobalPurchaseRequestUtils", "setIRequestUtils <set-?>=$value")
            field = value;
        }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext"
        )

        // Stores user info before the delegate builds parameters. requestServerDeliver relies on
        // this call instead of calling setUserInfo itself.
        setUserInfo(purchaseInfo)
        val iRequestUtils: IRequestUtils = getRequestUtils(purchaseInfo.platform)
        return iRequestUtils.getDeliverParams(purchaseInfo, storePurchaseData, ext)
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=$platform")

        val iRequestUtils: IRequestUtils = getRequestUtils(platform)
        return iRequestUtils.getDeliverURL(platform)
    }

    /**
     * Creates the delegate only on the first call, so that call's platform decides it for this
     * instance. For example, a first call with HUAWEI creates HWSyncPurchaseRequestUtils, and a
     * later call with AMAZON still returns that same object.
     */
    protected open fun getRequestUtils(platform: PlatformInfo.Platform): IRequestUtils {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=$platform")
        if (iRequestUtils == null) {
            iRequestUtils = when (platform) {
                PlatformInfo.Platform.DMM -> {
                    DMMSyncPurchaseRequestUtils()
                }
                PlatformInfo.Platform.ONESTORE -> {
                    OneSyncPurchaseRequestUtils()
                }
                PlatformInfo.Platform.SAMSUNG -> {
                    SamsungSyncPurchaseRequestUtils()
                }
                PlatformInfo.Platform.AMAZON -> {
                    AmazonSyncPurchaseRequestUtils()
                }
                PlatformInfo.Platform.HUAWEI -> {
                    HWSyncPurchaseRequestUtils()
                }
                else -> {
                    // Every platform not matched above gets the GPSync delegate.
                    GPSyncPurchaseRequestUtils()
                }
            }
        }
        // Non-null here because either the cache was already set or the when above just assigned
        // it.
        return iRequestUtils!!
    }

    /**
     * Returns nothing directly; the order id reaches callback later, from the coroutine.
     */
    override fun getSDKOrderId(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
        callback: LoginCallback<String?>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext callback=$callback"
        )
        // 先设置userInfo数据
        setUserInfo(purchaseInfo)
        // URL and submit params are resolved inside the coroutine, so the delegate is built or
        // read when the coroutine runs on the main thread, not at call time.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val submitUrl = getSubmitURL(purchaseInfo.platform)

                val requestMap = getSubmitParams(purchaseInfo, productDetails, ext)

                val response = CoroutineNetRequestUtils.postRequestServer(submitUrl, requestMap)
                // A null response ends the coroutine without calling callback at all.
                response?.let {
                    if (it.optInt("result") == 1) {
                        val data = it.optJSONObject("data")
                        // The order id is null only when data is missing; if data exists without
                        // orderId, optString passes an empty string.
                        callback.onSuccess(
                            1,
                            data?.optString("orderId")
                        )
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // Only CoroutineNetException is caught here; any other exception is not turned
                // into a callback.
                LogHelper.e(TAG, "requestServerGetOrderId error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Unlike getDeliverParams, this does not call setUserInfo; getSDKOrderId sets user info before
     * it reaches here.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext"
        )

        val iRequestUtils: IRequestUtils = getRequestUtils(purchaseInfo.platform)
        return iRequestUtils.getSubmitParams(purchaseInfo, productDetails, ext)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform): String {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=$platform")

        val iRequestUtils: IRequestUtils = getRequestUtils(platform)
        return iRequestUtils.getSubmitURL(platform)
    }

    override fun getThirdPaymentStatus(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        callback: LoginCallback<JSONObject?>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo callback=$callback"
        )

        // 先设置userInfo数据
        setUserInfo(purchaseInfo)

        // The timestamp is taken once, so the same value goes into both the timeStamp parameter
        // and the signature.
        val time: String = TimeUtils.getTimeStamp();
        val gameCode = SDKInformation.getInstance().configDataMap
            .getStringData("GAMECODE");
        val gameId = SDKInformation.getInstance().configDataMap
            .getStringData("PRODUCTID");
        val secretKey = SDKInformation.getInstance().configDataMap
            .getStringData("SECRETKEY");
        // deviceId and the network operator only feed the signature below; they are not put into
        // params here.
        val deviceId = SDKInformation.getInstance().getDeviceId();
        val netOperatorStatus = SDKInformation.getInstance().networkOperator
        // 16 is only the initial capacity; 15 entries are added, counting sign.
        val params = Bundle(16);
        params.putString("gameId", gameId)
        params.putString("serverId", purchaseInfo.serverId)
        params.putString("roleLevel", purchaseInfo.roleLevel)
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", time)
        params.putString("roleId", purchaseInfo.roleId)
        params.putString("roleName", purchaseInfo.roleName)
        params.putString("productId", purchaseInfo.productId)
        params.putString("loginAccount", purchaseInfo.loginAccount)
        params.putString("tagCurrency", purchaseInfo.tagCurrency)
        params.putString("tagMoney", purchaseInfo.tagMoney)
        params.putString("productDesc", purchaseInfo.productDesc)
        params.putString("cpOrderId", purchaseInfo.cpOrderId)
        params.putString("cpProductId", purchaseInfo.cpProductId)
        // The signature input joins the values with no separators, in this fixed order: secretKey,
        // gameId, serverId, roleLevel, deviceId, network operator, productId, time. Changing the
        // order changes the sign. A null value is appended as the text null, and gameCode is not
        // part of it.
        val sb = StringBuilder()
        sb.append(secretKey)
            .append(gameId)
            .append(purchaseInfo.serverId)
            .append(purchaseInfo.roleLevel)
            .append(deviceId)
            .append(netOperatorStatus)
            .append(purchaseInfo.productId)
            .append(time)
        val sign = SignUtils.sign(sb.toString())
        params.putString("sign", sign)

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Unlike the order and delivery paths, this URL is a fixed constant, not taken
                // from the platform delegate.
                val url = GlobalURLConstant.isMobileOpenUrl
                val response =
                    CoroutineNetRequestUtils.postRequestServer(
                        url,
                        RequestEntity.obtain(params)
                    )
                // Handled as in getSDKOrderId, except that success passes the whole data object,
                // which is null if the response has none.
                response?.let {
                    if (it.optInt("result") == 1) {
                        callback.onSuccess(1, it.optJSONObject("data"))
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }

    override fun requestServerDeliver(
        activity: Activity?,
        purchaseInfo: PurchaseInfo,
        purchaseData: StorePurchaseData?,
        ext: Bundle?,
        callback: LoginCallback<StorePurchaseData?>
    ) {
        LogHelper.d(
            "GlobalPurchaseRequestUtils",
            "requestServerDeliver activity=$activity purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext callback=$callback"
        )
        // The map returned by the platform utils is written to directly, not copied
        val params = getDeliverParams(purchaseInfo, purchaseData, ext) as MutableMap<String, String>
        // retry is written after the delegate has filled params, so it replaces any retry value
        // the delegate put in.
        params["retry"] = "0"

        // params is built on the calling thread and captured here. The deliver URL is still
        // resolved inside the coroutine, through the same cached delegate.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val deliverUrl = getDeliverURL(purchaseInfo.platform)
                val response = CoroutineNetRequestUtils.postRequestServer(deliverUrl, params)
                response?.let {
                    if (it.optInt("result") == 1) {
                        // The callback gets the original purchaseData, not anything from the
                        // response, and it runs before handleDeliverData.
                        callback.onSuccess(1, purchaseData)
                        // Receives the response data object, which is null when the response has
                        // no data.
                        PurchaseErrorHandler.handleDeliverData(it.optJSONObject("data"))
                    } else {
                        callback.onFailure(0, it.optString("msg"))
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "requestServerDeliver error! msg = ${e.message}")
                callback.onError(10001, e.message)
            }
        }
    }
}
