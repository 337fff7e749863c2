/*
 * Callback that accepts every login result and does nothing with it, for calls whose outcome is
 * not needed.
 */
package com.lanrato.riversdk.global.login.manager.impl

import com.lanrato.riversdk.core.callback.LoginCallback

/**
 * 处理登录错误码时使用的空回调, 忽略所有结果
 */
private class HandleLoginErrorCodeCallback(): LoginCallback<Map<String, String>> {
    override fun onSuccess(statusCode: Int, params: Map<String, String>) {

    }

    override fun onError(statusCode: Int, msg: String) {

    }

    override fun onFailure(statusCode: Int, errorMsg: String) {

    }
}
