/*
 * Adds global-specific negative server result codes on top of the core response-code set.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.core.constant.ServerResponseCode

interface GlobalServerResponseCode : ServerResponseCode {
    companion object {

        const val SIGN_VERIFY_EXCEPTION = -900101	// 签名为null或者验签失败

        const val APP_INFO_EXCEPTION = -900111

        const val GUESS_LOGIN_EXCEPTION = -900200
    }
}
