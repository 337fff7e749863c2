/*
 * Sends the device environment report to the hardware report URL, after adding a dmaType entry
 * built from the stored DMA agreement state and privacy rule. reportEnvToServer first writes into
 * the caller's params map, then passes it to NetworkManager with a callback. On a non-null
 * response, result code 1 hands the "data" object to handleServerReturnSucc. The report time is
 * saved for any non-null response, whatever its code. A null response or a callbackError leaves
 * the report time unchanged.
 */
package com.lanrato.riversdk.global.shield

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.NetworkManager
import com.lanrato.riversdk.environment.EnvReportTask
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import org.json.JSONObject

class GlobalEnvReportTask : EnvReportTask() {
    companion object {
        private const val TAG = "GlobalEnvReportTask"
        private const val DMA_TYPE = "dmaType"
    }

    private fun appendDMAType(context: Context, appendMaps: MutableMap<String,Any>) {
        // A dmaType already in the map wins, so a caller can preset it and skip the stored state.
        if (appendMaps.containsKey(DMA_TYPE)) return
        val allowCollectData: String = GlobalLoginDao.getDMAAgreementState(context)
        val privacyRule: Int = GlobalLoginDao.getShowPrivacyRule(context)
        LogHelper.d(TAG,"privacyRule:$privacyRule")
        var dmaType = allowCollectData
        // state "2" is reported as "3" unless the privacy rule is 0 or 6
        if (("2" == allowCollectData) && (privacyRule != 6 && privacyRule != 0)) {
            dmaType = "3"
            LogHelper.d(TAG,"SET    $DMA_TYPE:$dmaType")
        }
        appendMaps.put(DMA_TYPE, dmaType)
    }

    override fun reportEnvToServer(context: Context, params: MutableMap<String, Any>) {
        LogHelper.d(TAG, "reportEnvToServer context=$context params=$params")
        var url: String = GlobalURLConstant.hardwareReportUrl
        // This changes the caller's own params map, so the caller sees dmaType afterwards.
        appendDMAType(context, params)
        val netCallback: NetCallback<JSONObject?> = object : NetCallback<JSONObject?> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(TAG, "device information report callbackSuccess result:" + StringUtils.toSafeString(result))
                if (result != null) {
                    val code = result.optInt("result")
                    val msg = result.optString("msg")
                    if (code == 1) {
                        LogHelper.i(TAG, "device information report Success!")
                        handleServerReturnSucc(result.optJSONObject("data"))
                    } else {
                        LogHelper.i(TAG, "device information report fail msg = $msg")
                    }
                    // Runs for failure codes too, so a rejected report still counts as a report
                    // for timing.
                    setReportTime(context)
                }
            }

            override fun callbackError(error: String) {
                LogHelper.e(TAG, "device information report error :$error")
            }

        }
        NetworkManager.getInstance().request(context, url, RequestEntity.obtain(params), 1, netCallback)
    }
}
