/*
 * Base for init tasks: it adds a mutable context and GlobalSDKApi to BaseTask, with default
 * priority 2 and runOnUiThread false unless a subclass passes other values.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.task.BaseTask
import com.lanrato.riversdk.global.GlobalSDKApi

abstract class BaseInitTask(
    taskName: String,
    context: Context,
    sdkApi: GlobalSDKApi,
    taskPriority: Int = 2,
    runOnUiThread: Boolean = false
) :
    BaseTask(taskName, taskPriority, runOnUiThread) {
    var context: Context = context
    var sdkApi: GlobalSDKApi = sdkApi
}
