/*
 * Shared helpers for web-based logins: a failure JSON builder, a forward URL that carries the
 * scheme callback, and decoding of the server result returned in a deep link's data query
 * parameter.
 */
package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncodingUtil
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import org.json.JSONObject

abstract class BaseWebLogin : IWebLogin {

    internal fun buildFailedJSONResult(errorCode: Int, errorMsg: String): JSONObject {
        return JSONObject()
            .put("result", errorCode.toString())
            .put("msg", errorMsg)
            .put("data", "")
    }

    internal fun getForwardUrl(webUrl: String, deepLink: String, params: Bundle): String {
        // Mutates the caller's Bundle, adding schemeURL before the params are put into the URL.
        params.putString("schemeURL", getSchemeUrl(deepLink))
        return GlobalWebViewUtil.putParams2URL(webUrl, params)
    }

    fun getServerResult(deepLink: String): String {
        val uri = Uri.parse(deepLink)
        // An absent data parameter is replaced by an empty string before decoding.
        val data = uri.getQueryParameter("data") ?: ""
        val decodeByte = EncodingUtil.decode(data)
        return String(decodeByte, Charsets.UTF_8)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // 默认不处理
    }
}
