/*
 * Bundles what one network request needs: target URL, method, parameters, progress flag and
 * callback.
 */
package com.lanrato.riversdk.global.model

import com.lanrato.riversdk.core.callback.NetCallback

data class RequestData(
    val url: String,
    val requestMethod: Int,
    val params: Map<String, String>,
    val isShowProgress: Boolean,
    val callback: NetCallback<*>,
)
