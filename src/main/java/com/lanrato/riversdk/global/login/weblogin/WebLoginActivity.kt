package com.lanrato.riversdk.global.login.weblogin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Opens a web login page (the EXTRA_URL extra) in the browser and waits for the deep link the
 * page redirects to; the manifest declares it for the riversdkproxy scheme and the game's
 * RiverSDK.DeepLink scheme. It finishes with RESULT_OK and the deep link as data, or with
 * RESULT_CANCELED when the user comes back without one, and hands that deep link (null on cancel)
 * to the one-shot listener a web login set.
 */
class WebLoginActivity : Activity() {
    companion object {
        private const val TAG = "WebLoginActivity"
        const val EXTRA_URL = "URL"

        internal var listener: ((Uri?) -> Unit)? = null
    }

    private var restarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // started by the deep link itself, with no page opened here before
        if (intent.data != null) {
            finishWith(intent.data)
            return
        }
        val url = intent.getStringExtra(EXTRA_URL)
        LogHelper.d(TAG, "onCreate open $url")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finishWith(intent.data)
    }

    override fun onRestart() {
        super.onRestart()
        restarted = true
    }

    /**
     * Back from the browser without a deep link: the user left the page. A deep link comes to
     * onNewIntent after onRestart and before onResume, so the cancel is decided here.
     */
    override fun onResume() {
        super.onResume()
        if (restarted && !isFinishing) {
            finishWith(null)
        }
    }

    private fun finishWith(deepLink: Uri?) {
        LogHelper.d(TAG, "finishWith $deepLink")
        if (deepLink == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().setData(deepLink))
        }
        val callback = listener
        listener = null
        callback?.invoke(deepLink)
        finish()
    }
}
