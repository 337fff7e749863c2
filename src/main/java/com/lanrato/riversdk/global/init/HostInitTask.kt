/*
 * Sets up domain handling on the UI thread at priority 3. It stores the application context and
 * initializes DomainManager with a GlobalHostManager plus the brand second- and top-level domains
 * from the settings. It then initializes network-state tracking and DNS host filtering.
 */
package com.lanrato.riversdk.global.init

import android.content.Context
import com.lanrato.riversdk.task.BaseTask
import com.lanrato.riversdk.dns.DnsHostFilter
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.global.net.host.GlobalHostManager
import com.lanrato.riversdk.hostdr2.DomainManager

/**
 * 初始化域名管理
 *
 */
internal class HostInitTask(private val applicationContext: Context) :
    BaseTask(TAG, 3, true) {


    override fun execute() {
        SDKInformation.getInstance().setAppContext(applicationContext)
        val brandTLD = SDKInformation.getInstance().getRiverSDKSettings(applicationContext).brandTLD
        val brandSLD = SDKInformation.getInstance().getRiverSDKSettings(applicationContext).brandSLD
        DomainManager.getInstance().init(GlobalHostManager(), brandSLD, brandTLD)
        NetworkStateManager.getInstance().init(applicationContext)
        DnsHostFilter.getInstance().init(applicationContext)
        // The listener is registered only after DnsHostFilter.init, so host changes from
        // DomainManager reach a filter that already has its context.
        DomainManager.getInstance().addListener(DnsHostFilter.HostChangeListener())
    }

    companion object {
        const val TAG = "HostInitTask"
    }
}
