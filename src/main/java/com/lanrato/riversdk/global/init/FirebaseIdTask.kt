/*
 * Reports the Firebase app instance id through AppInstanceIdHelper with this task's context.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.executor.TaskExecutor
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * 处理Firebase instance ID，回调中重新提交本任务
 *
 */
internal class FirebaseIdTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi) {

    override fun execute() {
        AppInstanceIdHelper.reportInstanceId(context) {
            // Each callback queues a new FirebaseIdTask and starts the executor, so reporting runs
            // again every time the helper invokes the callback.
            TaskExecutor.getInstance().executor.addTask(FirebaseIdTask(context, sdkApi)).start()
        }
    }

    companion object {
        const val TAG = "FirebaseIdTask"
    }
}
