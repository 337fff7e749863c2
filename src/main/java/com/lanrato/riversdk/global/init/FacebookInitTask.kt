/*
 * Init task that hands Facebook setup to GlobalSDKApi.facebookInit with its stored context,
 * keeping BaseInitTask's default priority and thread settings.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.global.GlobalSDKApi

/**
 * 初始化Facebook
 *
 */
internal class FacebookInitTask(context: Context, sdkApi: GlobalSDKApi) :
    BaseInitTask(TAG, context, sdkApi) {

    override fun execute() {
        sdkApi.facebookInit(context)
    }

    companion object {
        const val TAG = "FacebookInitTask"
    }
}
