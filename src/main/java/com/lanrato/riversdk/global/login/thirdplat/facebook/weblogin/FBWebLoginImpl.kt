/*
 * webLogin and webBind do the same thing: each builds the forward URL with getForwardUrl and calls
 * open. open puts a lambda in the static WebLoginActivity.listener before starting that activity,
 * so the listener is in place when the activity finishes. A second open before the first finishes
 * replaces the earlier callback. WebLoginActivity invokes the listener once with the deep link,
 * and toResult turns that link into the JSON the callback receives.
 */
package com.lanrato.riversdk.global.login.thirdplat.facebook.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.global.login.weblogin.BaseWebLogin
import com.lanrato.riversdk.global.login.weblogin.WebLoginActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Facebook login and bind on the SDK's web page, opened through WebLoginActivity. The page's
 * reply comes back in the deep link's data parameter and goes to the callback as the JSON a server
 * reply would be; a cancel gives result -1.
 */
class FBWebLoginImpl : BaseWebLogin() {
    companion object {
        private const val TAG = "FBWebLoginImpl"
    }

    fun webLogin(activity: Activity, scheme: String, url: String, params: Bundle, callback: (JSONObject) -> Unit) {
        open(activity, getForwardUrl(url, scheme, params), callback)
    }

    fun webBind(activity: Activity, scheme: String, url: String, params: Bundle, callback: (JSONObject) -> Unit) {
        open(activity, getForwardUrl(url, scheme, params), callback)
    }

    private fun open(activity: Activity, forwardUrl: String, callback: (JSONObject) -> Unit) {
        LogHelper.d(TAG, "open $forwardUrl")
        // Only the application context is captured, so the listener keeps no reference to the
        // activity; it is used just to read the cancel text.
        val context = activity.applicationContext
        WebLoginActivity.listener = { deepLink -> callback(toResult(context, deepLink)) }
        activity.startActivity(Intent(activity, WebLoginActivity::class.java).putExtra(WebLoginActivity.EXTRA_URL, forwardUrl))
    }

    private fun toResult(context: Context, deepLink: Uri?): JSONObject {
        if (deepLink == null) {
            // WebLoginActivity passes null when the user came back from the browser without being
            // redirected.
            return buildFailedJSONResult(-1, ResourceUtils.getString(context, "r1_user_cancel"))
        }
        // A link whose result isn't JSON, or that raises IllegalArgumentException while it is
        // read, gives result 0 with the exception's message, or an empty message when there is
        // none.
        return try {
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
        return "$deepLink://facebook"
    }
}
