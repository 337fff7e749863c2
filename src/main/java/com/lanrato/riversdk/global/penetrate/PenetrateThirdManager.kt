/*
 * Sends attribution data to penetrateUpload on a GlobalScope coroutine started on the main
 * dispatcher, and reports the outcome through an optional callback. getPenetrateParams builds the
 * signed parameters, and the response's result field decides between onSuccess and onError.
 * penetrateData only delegates to MIRManager. The preference storage name is declared here and
 * shared with MIRManager.
 */
package com.lanrato.riversdk.global.penetrate

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * gaming sdk穿透版API工具类
 */
object PenetrateThirdManager {
    const val RIVERSDK_PENETRATE_THIRD_SP_STORAGE = "RIVERSDK_PENETRATE_THIRD_SP_STORAGE"

    /**
     * 穿透到第三方统计
     * @param context
     * @param penetrateType 穿透类型，如：fb
     * @param penetrateData 归因参数
     * @param callback 穿透回调，若不关心穿透回调结果，可传null
     */
    fun penetrateThirdStatistic(context: Context?, penetrateType: PenetrateType, penetrateData: String, callback: LoginCallback<JSONObject>?){
        LogHelper.d("PenetrateThirdManager", "penetrateThirdStatistic context=$context penetrateType=$penetrateType penetrateData=$penetrateData callback=$callback")
        // Returns immediately because the coroutine is not tied to any lifecycle. context is only
        // logged and is not used for the request.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val url = GlobalURLConstant.penetrateUpload
                val param = RequestEntity.obtain(getPenetrateParams(penetrateType, penetrateData))
                val jsonStr =
                    CoroutineNetRequestUtils.postRequestServer(url, param) as JSONObject?
                LogHelper.w(MIRManager.TAG, "penetrateThirdStatistic callbackSuccess result:" + StringUtils.toSafeString(jsonStr))
                // A null response body calls no callback method.
                if (jsonStr != null) {
                    val result = jsonStr.optInt("result")
                    val msg = jsonStr.optString("msg")
                    val data = jsonStr.optJSONObject("data")
                    // Success reports code 1 with the data object. Any other result, including a
                    // missing one read as 0, reports code 0 with the server's msg.
                    if (result == 1) {
                        callback?.onSuccess(1, data)
                    } else {
                        callback?.onError(0, msg)
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback?.onError(10001, e.message)
                LogHelper.w(MIRManager.TAG, "penetrateThirdStatistic net error msg = " + e.message)
            }
        }
    }
    /**
     * 穿透API
     * @param context
     */
    fun penetrateData(context: Context) {
        MIRManager.penetrateData(context)
    }

    /**
     * The signed text is productId + deviceUUID + ts + SECRETKEY. With productId "10", uuid "u1",
     * ts "123" and key "k", it is "10u1123k". transparentType and transparentData are sent but not
     * signed.
     */
    internal fun getPenetrateParams(penetrateType: PenetrateType, penetrateData: String): Bundle {
        val bundle = Bundle()
        // One getTimeStamp call feeds both the sign and the timeStamp parameter.
        val ts: String = TimeUtils.getTimeStamp()
        val deviceUUID: String = SDKInformation.getInstance().getEncryptedDeviceUuid()
        val productId: String =
            SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val sign = SignUtils.sign(productId + deviceUUID + ts + SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY"))
        bundle.putString("transparentType", penetrateType.value)
        bundle.putString("transparentData", penetrateData)
        bundle.putString("sign", sign)
        bundle.putString("gameId", productId) // 游戏id
        bundle.putString("timeStamp", ts) // 时间戳
        return bundle
    }

    /**
     * 第三方穿透类型，目前只支持FB
     */
    enum class PenetrateType(val value: String) {
        FB("fb")
    }
}
