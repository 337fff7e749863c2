/*
 * Starts the ad-delivery SDK during init. It reads the product id, game code and secret key from
 * the SDK config map, signs them together with a timestamp, and passes the result and the install
 * URL to AdSdkManager. It then starts AdSdkManager a second time with only the context. Last, it
 * registers a conversion callback that logs each successful conversion map and forwards it to
 * ConversionHandler.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.ad.AdConversionManager
import com.lanrato.riversdk.ad.AdSdkManager
import com.lanrato.riversdk.conversion.ConversionHandler
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.model.DataMap
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.constant.GlobalURLConstant

/**
 * 初始化投放插件
 *
 */
internal class ADPluginInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi) {

    private fun initAdSdk(
        context: Context,
        sdkConfigMap: DataMap,
    ) {
        val timeStamp = TimeUtils.getTimeStamp()
        val secretKey = sdkConfigMap.getStringData("SECRETKEY")
        val productId = sdkConfigMap.getStringData("PRODUCTID")
        val gameCode = sdkConfigMap.getStringData("GAMECODE")
        // The sign input is the plain concatenation productId + gameCode + timeStamp + secretKey,
        // so a verifier must join the same four values in this order; the secret key itself is
        // never put in the bundle.
        val sign = SignUtils.sign(productId + gameCode + timeStamp + secretKey)

        val advertiseParams = Bundle(8)
        advertiseParams.putString("gameId", productId)
        advertiseParams.putString("timeStamp", timeStamp)
        advertiseParams.putString("gameCode", gameCode)
        advertiseParams.putString("sign", sign)
        advertiseParams.putString("url", GlobalURLConstant.installUrl)

        AdSdkManager.getInstance().start(context, sdkConfigMap, advertiseParams)
    }

    override fun execute() {
        initAdSdk(context, SDKInformation.getInstance().configDataMap)
        AdSdkManager.getInstance().start(context)
        AdConversionManager.getInstance().addCallback(object : LoginCallback<Map<String, String>> {
            override fun onSuccess(statusCode: Int, conversionMap: Map<String, String>?) {
                LogHelper.i(TAG, "RiverConversionCallback:$conversionMap")
                ConversionHandler.getInstance().handleConversion(context, conversionMap)
            }

            // Error and failure results are dropped, so only successful conversions reach
            // ConversionHandler.
            override fun onError(statusCode: Int, errorMsg: String) {}
            override fun onFailure(statusCode: Int, errorMsg: String) {}
        })
    }

    companion object {
        const val TAG = "ADPluginInitTask"
    }
}
