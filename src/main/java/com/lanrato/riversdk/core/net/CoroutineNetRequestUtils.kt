package com.lanrato.riversdk.core.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.NetCallback
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Suspending form of NetRequestManager.send: returns the reply as a JSONObject, or throws
 * CoroutineNetException with the error message when the request fails.
 */
object CoroutineNetRequestUtils {

    class CoroutineNetException(message: String?) : Exception(message)

    /**
     * POST form; a failure is sent again up to maxRetryTimes times before it throws.
     */
    suspend fun postRequestServer(url: String?, params: Map<String, String>?, maxRetryTimes: Int = 0): JSONObject? =
        request(null, url, NetRequest.METHOD_POST, params, false, maxRetryTimes)

    /**
     * POST form with the progress dialog over activity.
     */
    suspend fun postRequestServer(activity: Activity?, url: String?, params: Map<String, String>?): JSONObject? =
        request(activity, url, NetRequest.METHOD_POST, params, true, 0)

    /**
     * GET with params as the query string.
     */
    suspend fun getRequestServer(url: String?, params: Map<String, String>?): JSONObject? =
        request(null, url, NetRequest.METHOD_GET, params, false, 0)

    private suspend fun request(
        context: Context?,
        url: String?,
        method: Int,
        params: Map<String, String>?,
        showProgress: Boolean,
        maxRetryTimes: Int,
    ): JSONObject? = suspendCoroutine { continuation ->
        val netRequest = NetRequest.obtain<JSONObject>()
        netRequest.context = context
        netRequest.url = url
        netRequest.setRequestMethod(method)
        netRequest.params = params
        netRequest.setShowProgress(showProgress)
        netRequest.maxRetryTimes = maxRetryTimes
        netRequest.callback = object : NetCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                continuation.resume(result)
            }

            override fun callbackError(error: String?) {
                continuation.resumeWithException(CoroutineNetException(error))
            }
        }
        NetRequestManager.getInstance().send(netRequest)
    }
}
