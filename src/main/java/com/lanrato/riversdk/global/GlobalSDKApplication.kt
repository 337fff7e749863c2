/*
 * Application subclass whose onCreate runs the base setup, calls initDebug with a fixed tag, sets
 * the progress dialog's theme color from a resource, starts HostInitTask and installs the data
 * monitor with a TrackEventHandlerProxy.
 */
package com.lanrato.riversdk.global

import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.SDKProgressDialog
import com.lanrato.riversdk.global.init.HostInitTask
import com.lanrato.riversdk.global.monitor.TrackEventHandlerProxy
import com.lanrato.riversdk.base.BaseApplication

/**
 * 自定义的Application
 */
class GlobalSDKApplication : BaseApplication() {
    override fun onCreate(context: Context) {
        // The base onCreate runs first, before any SDK-specific setup, and the monitor is
        // installed last, after host initialization has been started.
        super.onCreate(context)
        initDebug(context, "RiverSDK_GLOBAL")

        // set SDKProgressDialog theme color
        SDKProgressDialog.setThemeColor((ResourceUtils.getColor(context, "g1_sdk_theme_color")))

        // SDK HostInit
        HostInitTask(context).execute()

        // install RiverDataMonitor
        RiverDataMonitor.getInstance().init(context, TrackEventHandlerProxy())
    }
}
