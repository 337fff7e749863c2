/*
 * Signs in to Play Games Services during startup and holds the init thread until the PGS id lookup
 * reports completion. When PGS is not configured, execute returns at once. Otherwise it
 * initialises the manager with this task's PGSAuthHandler, then asks for the id. It then blocks on
 * a one-count latch that the completion callback releases, giving up after five seconds.
 */
package com.lanrato.riversdk.global.init

import android.app.Activity
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.global.GlobalSDKApi
import com.lanrato.riversdk.global.pgs.GlobalPGSManagerImpl
import com.lanrato.riversdk.pgs.PGSAuthHandler
import com.lanrato.riversdk.pgs.PGSManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PlayGamesAuthTask(private val activity: Activity, sdkApi: GlobalSDKApi) :
    BaseInitTask(
        TAG,
        activity,
        sdkApi,
        3,
        false
    ) {

    private var authHandler = PGSAuthHandler()

    override fun execute() {
        val pgsManager: PGSManager = GlobalPGSManagerImpl
        if (!pgsManager.isConfigPGS) {
            LogHelper.d(TAG, "PGS is not config")
            return
        }
        LogHelper.d(TAG, "PlayGamesAuthTask is running")
        val latch = CountDownLatch(1)
        pgsManager.initPGSManager(activity, authHandler)
        pgsManager.getPGSId(activity, object : PGSManager.CompletionCallback {
            override fun onCompleted() {
                latch.countDown()
            }
        })
        // The boolean from await is ignored, so a five-second timeout and a finished lookup both
        // let execute return the same way.
        try {
            //阻塞等待 PGS获取结果 超时5秒
            latch.await(5 * 1000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // An interrupt ends the wait early; the trace is printed and execute returns normally.
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "PlayGamesAuthTask"
    }
}
