/*
 * The callback waits in pendingCallback, and the answer arrives only when onActivityResult is
 * called with the web login activity's result. open clears WebLoginActivity.listener, so a
 * listener left from another web login doesn't fire as well. webLogin and webBind differ only in
 * the request code, and onActivityResult never looks at requestCode. So any result that arrives
 * while a callback is pending completes it. The callback is cleared before it runs, so each open
 * is answered at most once.
 */
package com.lanrato.riversdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.global.login.weblogin.WebLoginActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Twitter login and bind on the SDK's web page, opened through WebLoginActivity for a result
 * (TWITTER_WEB_LOGIN or TWITTER_WEB_BIND). The result, forwarded to onActivityResult, carries the
 * deep link whose data parameter is the page's reply; it goes to the callback as the JSON a server
 * reply would be, and a cancel gives result -1.
 */
class TwitterWebLoginImpl : BaseWebLogin() {
    companion object {
        private const val TAG = "TwitterWebLoginImpl"
    }

    /**
     * open sets it and onActivityResult takes it and clears it; a second open before any result
     * replaces the first callback, which then never runs.
     */
    private var pendingCallback: ((JSONObject) -> Unit)? = null

    fun webLogin(activity: Activity, scheme: String, url: String, params: Bundle, callback: (JSONObject) -> Unit) {
        open(activity, getForwardUrl(url, scheme, params), BaseLoginImpl.TWITTER_WEB_LOGIN, callback)
    }

    fun webBind(activity: Activity, scheme: String, url: String, params: Bundle, callback: (JSONObject) -> Unit) {
        open(activity, getForwardUrl(url, scheme, params), BaseLoginImpl.TWITTER_WEB_BIND, callback)
    }

    private fun open(activity: Activity, forwardUrl: String, requestCode: Int, callback: (JSONObject) -> Unit) {
        LogHelper.d(TAG, "open requestCode=$requestCode $forwardUrl")
        pendingCallback = callback
        WebLoginActivity.listener = null
        activity.startActivityForResult(
            Intent(activity, WebLoginActivity::class.java).putExtra(WebLoginActivity.EXTRA_URL, forwardUrl),
            requestCode
        )
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // With no callback pending, as on a result without an open or a repeated result, nothing
        // happens.
        val callback = pendingCallback ?: return
        pendingCallback = null
        // Any result code other than RESULT_OK, or RESULT_OK with no data, counts as a cancel and
        // gives result -1.
        val deepLink = if (resultCode == Activity.RESULT_OK) data?.data else null
        // activity may be null, so the application context is used instead; either one only serves
        // to look up the cancel text.
        callback(toResult(activity ?: RiverSDKApplicationProxy.getContext(), deepLink))
    }

    private fun toResult(context: Context, deepLink: Uri?): JSONObject {
        if (deepLink == null) {
            return buildFailedJSONResult(-1, ResourceUtils.getString(context, "r1_user_cancel"))
        }
        return try {
            // A link whose result isn't JSON, or that raises IllegalArgumentException while it is
            // read, gives result 0 with the exception's message.
            JSONObject(getServerResult(deepLink.toString()))
        } catch (e: JSONException) {
            LogHelper.w(TAG, "toResult $deepLink: ${e.message}")
            buildFailedJSONResult(0, e.message ?: "")
        } catch (e: IllegalArgumentException) {
            LogHelper.w(TAG, "toResult $deepLink: ${e.message}")
            buildFailedJSONResult(0, e.message ?: "")
        }
    }

    override fun getSchemeUrl(deepLink: String): String {
        return "$deepLink://twitter"
    }
}
