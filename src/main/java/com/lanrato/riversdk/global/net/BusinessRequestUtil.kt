/*
 * Wraps the callback-based NetRequestManager in a suspend function so callers can await a JSON
 * response. postRequestServer suspends, builds a NetRequest through the private request helper,
 * and resumes the coroutine from the callback. ProxyNetCallback sits between the network layer and
 * that callback: it intercepts one server error code and hands the request to CaptchaManager,
 * passing everything else straight through.
 */
package com.lanrato.riversdk.global.net

import android.app.Activity
import android.content.Context
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.NetRequest
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.global.captcha.CaptchaManager
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class BusinessRequestUtil {
    companion object {

        /**
         * Fills a NetRequest and sends it, resuming the continuation from the callback. A
         * continuation may be resumed only once, so the callback must fire at most once per
         * request, or resume throws IllegalStateException.
         */
        private fun <T> request(
            context: Context? = null,
            url: String?,
            requestMethod: Int = 4,
            params: Map<String, String>?,
            showProgress: Boolean = false,
            maxRetryTimes: Int = 0,
            continuation: Continuation<T>,
        ) {
            val netRequestManager = NetRequestManager.getInstance()
            NetRequest.obtain<Any>().let { netRequest ->
                netRequest.context = context
                netRequest.setShowProgress(showProgress)
                netRequest.maxRetryTimes = maxRetryTimes
                netRequest.url = url
                netRequest.setRequestMethod(requestMethod)
                netRequest.params = params
                // 将网络回调结果转交给协程
                netRequest.callback =
                        ProxyNetCallback(context, netRequest, object : NetCallback<Any> {
                            // Errors reach the suspended caller as a thrown CoroutineNetException
                            // that carries the error text.
                            override fun callbackError(error: String) {
                                continuation.resumeWithException(
                                    CoroutineNetRequestUtils.CoroutineNetException(error)
                                )
                            }

                            override fun callbackSuccess(res: Any) {
                                // An unchecked cast. With postRequestServer, T is JSONObject,
                                // which matches what ProxyNetCallback forwards on success.
                                @Suppress("UNCHECKED_CAST")
                                continuation.resume(res as T)
                            }
                        })
                netRequestManager.send(netRequest)
            }
        }

        /**
         * @param activity 用于验证码服务
         * @return 响应JSON，需要自行解析业务数据
         */
        suspend fun postRequestServer(
            activity: Activity?,
            url: String?,
            params: Map<String, String>?,
        ): JSONObject = suspendCoroutine { continuation ->
            request(
                context = activity,
                url = url,
                params = params,
                showProgress = true,
                continuation = continuation
            )
        }

    }

    /**
     * 统一处理验证码和后续业务操作
     */
    class ProxyNetCallback(
        private var context: Context?,
        private var netRequestMessage: NetRequest<*>,
        private var realCallback: NetCallback<Any>
    ) : NetCallback<JSONObject> {

        /**
         * Errors bypass captcha handling and go straight to the coroutine callback.
         */
        override fun callbackError(error: String?) {
            realCallback.callbackError(error)
        }

        /**
         * optInt returns 0 when error_code is absent, so only an explicit -900245 diverts the
         * response to the captcha flow.
         */
        override fun callbackSuccess(paramObject: JSONObject) {
            //服务端错误统一处理
            if (paramObject.optInt("error_code") == -900245) {
                // The caller stays suspended until CaptchaManager invokes realCallback. context
                // must be an Activity or null, or else the cast throws.
                CaptchaManager.dealCaptchaVerify(context as Activity?, netRequestMessage, realCallback)
            } else {
                realCallback.callbackSuccess(paramObject)
            }
        }
    }
}
