package com.lanrato.riversdk.workorder

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.log.beans.InitRequestResult
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkManager
import com.lanrato.riversdk.hostdr2.DomainManager
import org.json.JSONObject

/*
 * Log upload for a support work order: the app's own log (its logcat lines, where the SDK's log
 * and the network diagnosis go) is sent to the support host with the ids of the work order the
 * support page created.
 */

private const val TAG = "WorkOrderUpload"
private const val UPLOAD_PATH = "workorder/upload_log"
// the newest part of the log is kept when it is longer
private const val MAX_LOG_LENGTH = 200 * 1024

/**
 * The work order a page's uploadLog call names (uploadRelateId, uploadId, token).
 */
fun handleCreateUploadWorkOrder(json: JSONObject): InitRequestResult {
    return InitRequestResult(json.optString("uploadRelateId"), json.optString("uploadId"), json.optString("token"))
}

fun upload(context: Context, workOrder: InitRequestResult) {
    val params = HashMap<String, String>(8)
    params["gameId"] = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
    params["uploadRelateId"] = workOrder.uploadRelateId
    params["uploadId"] = workOrder.uploadId
    params["token"] = workOrder.token
    params["log"] = readAppLog()
    // 2: the support host
    val url = DomainManager.getInstance().getUrl(2, UPLOAD_PATH)
    NetworkManager.getInstance().request(context, url, RequestEntity.obtain(params), object : NetCallback<JSONObject> {
        override fun callbackSuccess(result: JSONObject?) {
            if (result?.optInt("result") == 1) {
                LogHelper.i(TAG, "log upload success uploadId=${workOrder.uploadId}")
            } else {
                LogHelper.w(TAG, "log upload fail: " + StringUtils.toSafeString(result))
            }
        }

        override fun callbackError(error: String) {
            LogHelper.w(TAG, "log upload error: $error")
        }
    })
}

private fun readAppLog(): String {
    return try {
        val process = ProcessBuilder("logcat", "-d", "-v", "time", "--pid=" + Process.myPid())
            .redirectErrorStream(true)
            .start()
        val log = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        if (log.length > MAX_LOG_LENGTH) log.substring(log.length - MAX_LOG_LENGTH) else log
    } catch (e: Exception) {
        LogHelper.w(TAG, "cannot read the app log: ${e.message}")
        ""
    }
}
