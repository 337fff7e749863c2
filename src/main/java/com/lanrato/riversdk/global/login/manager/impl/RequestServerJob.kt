/*
 * Coroutine body that posts a login or register request and routes the outcome. A JSON response
 * goes to the success action. A CoroutineNetException is logged, tracked in RiverDataMonitor as a
 * login or register failure, and handed to the login implementation's net-error handler with code
 * 10001.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.net.BusinessRequestUtil

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

private class RequestServerJob(private val activity: Activity, private val url: String, private val requestBundle: Bundle,
                               private val callbackSuccessAction: (JSONObject) -> Unit, private val isRegister: Boolean,
                               private val userType: UserType, private val loginImpl: BaseLoginImpl, private val userId: String,
                               private val callback : LoginCallback<Map<String, String>>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val entity = RequestEntity.obtain(requestBundle)
            // Only CoroutineNetException is caught below; any other exception leaves invoke.
            val json = BusinessRequestUtil.postRequestServer(activity, url, entity) as JSONObject
            callbackSuccessAction.invoke(json)
        } catch (ex: CoroutineNetRequestUtils.CoroutineNetException) {
            val msg = ex.message as String
            LogHelper.e("GlobalBaseLoginManager", "login requestNetError[$url] error=$msg")
            // isRegister chooses which failure is tracked; register failures are tracked without
            // the user type.
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10001, msg)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, msg)
            }

            // A new RequestEntity is obtained from the same bundle, so the error handler gets the
            // original request parameters.
            loginImpl.handleCallbackNetError(activity, userType, userId, RequestEntity.obtain(requestBundle), 10001, msg, callback)
        }
    }
}
