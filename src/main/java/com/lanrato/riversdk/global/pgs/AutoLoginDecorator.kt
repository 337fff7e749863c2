/*
 * Routes auto-login: when Play Games login data is already held, PGSLoginManagerImpl builds the
 * result from it. Otherwise the wrapped BaseLoginImpl runs its normal auto-login with the same
 * callback.
 */
package com.lanrato.riversdk.global.pgs

import android.app.Activity
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.global.login.manager.impl.BaseLoginImpl

/**
 * 自动登录装饰类（用于处理pgs自动登录）
 *
 */
class AutoLoginDecorator(private val baseLoginImpl: BaseLoginImpl) : BaseLoginImpl() {

    override fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        if (GlobalPGSManagerImpl.hasPGSLoginData()) {
            PGSLoginManagerImpl.handlePGSLoginCallback(activity, callback)
        } else {
            baseLoginImpl.autoLogin(activity, callback)
        }
    }
}
