/*
 * Coroutine body that posts an email verification code request and reports the outcome to the
 * callback. Result 1 means success; any other result is a failure that carries the server's msg. A
 * network exception becomes an error with code 10001.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.global.net.BusinessRequestUtil

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

private class SendEmailVerifyCodeJob(private val activity: Activity, private val url: String, private val requestBundle: Bundle,
                             private val callback: LoginCallback<Map<String, String>>): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            val entity = RequestEntity.obtain(requestBundle)
            val json = BusinessRequestUtil.postRequestServer(activity, url, entity) as JSONObject?
            if (json != null) {
                val result = json.optInt("result")
                val msg = json.optString("msg")
                // For example, {"result":0} gives onFailure(0, msg). A missing result also reads
                // as 0 through optInt.
                if (result == 1) {
                    callback.onSuccess(1, null)
                } else {
                    callback.onFailure(result, msg)
                }
            }
        } catch (ex: CoroutineNetRequestUtils.CoroutineNetException) {
            val msg = ex.message as String
            LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$msg")
            callback.onError(10001, msg)
        }

    }

}
