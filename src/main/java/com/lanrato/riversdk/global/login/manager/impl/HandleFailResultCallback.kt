/*
 * Wraps a login callback so that failures are reported together with popup fields taken from a
 * server data object. Errors and successes pass straight through unchanged.
 */
package com.lanrato.riversdk.global.login.manager.impl

import com.lanrato.riversdk.core.callback.LoginCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * 登录异常回调代理
 * 对Failure回调进行了拦截处理, 增加了弹窗相关的额外数据
 */
private class HandleFailResultCallback(private val originCallback : LoginCallback<Map<String, String>>,
                                       private val data: JSONObject?, private val code: Int, private val message: String) : LoginCallback<Map<String, String>> {

    override fun onError(statusCode: Int, errorMsg: String) {
        originCallback.onError(statusCode, errorMsg)
    }

    /**
     * The incoming statusCode and errorMsg are ignored; the code and message given at construction
     * are reported instead.
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        if (data != null) {
            try {
                val result = JSONObject()
                // optString returns a value even for absent keys, so all three popup keys are
                // always written into the result JSON.
                result.put("NEED_POPUP", data.optString("NEED_POPUP"))
                result.put("POPUP_BTN_URL", data.optString("POPUP_BTN_URL"))
                result.put("POPUP_BTN_TEXT", data.optString("POPUP_BTN_TEXT"))
                result.put("msg", message)
                originCallback.onFailure(this.code, result.toString())
            } catch (e: JSONException) {
                // If building the JSON fails, the bare message is sent instead, so the caller
                // still gets exactly one onFailure.
                e.printStackTrace()
                originCallback.onFailure(this.code, message)
            }

        } else {
            originCallback.onFailure(this.code, message)
        }
    }

    override fun onSuccess(statusCode: Int, map: Map<String, String>) {
        originCallback.onSuccess(statusCode, map)
    }
}
