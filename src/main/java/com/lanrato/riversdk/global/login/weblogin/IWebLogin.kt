package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.content.Intent

/**
 * A platform login run on the SDK's web page: the page gets a scheme URL to send its result to,
 * and the result may come back through an activity result.
 */
interface IWebLogin {
    /**
     * The URL the page redirects to with its result, built on the deep-link scheme deepLink.
     */
    fun getSchemeUrl(deepLink: String): String

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?)
}
