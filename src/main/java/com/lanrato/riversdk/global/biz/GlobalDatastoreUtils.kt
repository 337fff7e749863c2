/*
 * Uploads an encrypted offline data payload to the offline-data URL and reports the outcome
 * through a LoginCallback. reportOfflineDatum reads the game code, product id and secret key from
 * the SDK configuration and builds a signed Bundle. It then launches a coroutine on the main
 * dispatcher that posts the Bundle and turns the JSON reply into onSuccess or onError. The method
 * returns at once, and the callback fires later from that coroutine.
 */
package com.lanrato.riversdk.global.biz

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.datastore.OfflineDatastore
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 离线数据上报工具
 */
class GlobalDatastoreUtils : OfflineDatastore {
    override fun reportOfflineDatum(context: Context?, encryptDatum: String, callback: LoginCallback<String>) {
        // Only the payload length is logged, not its contents.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:" + encryptDatum.length)
        // This one timestamp goes into both the signature and the timeStamp field, so the two
        // always carry the same value.
        val nonce = TimeUtils.getTimeStamp()

        val info = SDKInformation.getInstance()
        val gameCode = info.getConfigDataMap().getStringData("GAMECODE")
        val gameId = info.getConfigDataMap().getStringData("PRODUCTID")
        val androidId = info.getEncryptedDeviceUuid()
        // The signature input is gameId, device id, timestamp and secret key joined in that order
        // with no separator. The secret key itself is never put in the bundle.
        val sign = SignUtils.sign(gameId + androidId + nonce + info.getConfigDataMap().getStringData("SECRETKEY"))

        val bundle = Bundle()
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("data", encryptDatum)
        bundle.putString("androidid", androidId)
        bundle.putString("timeStamp", nonce)
        bundle.putString("sign", sign)

        // 上传地址
        val url = GlobalURLConstant.uploadOfflineDataUrl

        // 发起请求
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestMessage = RequestEntity.obtain(bundle)
                val requestBack: JSONObject? = CoroutineNetRequestUtils.postRequestServer(url, requestMessage, 3) as JSONObject?

                val result = requestBack?.optInt("result") ?: 0
                val msg = requestBack?.optString("msg") ?: ""
                if (result == 1) {
                    callback.onSuccess(result, msg)
                } else {
                    callback.onError(0, msg)
                }

            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                LogHelper.e(TAG, "reportOfflineDatum error :$e")
                // Only CoroutineNetException is caught here, and it is reported with code 10001
                // and the exception's message.
                callback.onError(10001, e.message)
            }
        }
    }

    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }
}
