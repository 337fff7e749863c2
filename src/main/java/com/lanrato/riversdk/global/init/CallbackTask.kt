/*
 * Runs at priority 4 with runOnUiThread true. It first reports SDK initialization with the SDK
 * version to RiverDataMonitor. It then passes the SDK data bundle and the registered INIT callback
 * to GlobalSDKApi.handleInit.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import android.os.Process
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * 初始化回调任务
 *
 */
internal class CallbackTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi, 4, true) {

    init {
        // 回调线程使用默认线程优先级
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT)
    }

    override fun execute() {
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion())
        // The non-nullable cast throws if no INIT callback is stored or if the stored one is not
        // an SDKCallback.
        sdkApi.handleInit(
            context,
            SDKInformation.getInstance().dataBundle,
            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT)
                    as SDKCallback
        )
    }

    companion object {
        const val TAG = "CallbackTask"
    }
}
