package com.lanrato.riversdk.global.login.view

import com.lanrato.riversdk.common.log.LogHelper

/**
 * The container of the login pages, as the presenter drives it: which page to show, and back.
 */
interface ILoginContentView {
    fun showLoginView()

    fun showRegisterView()

    fun showEmailLoginView()

    /**
     * Implementations do the navigation; this only logs the press.
     */
    fun onBackPressed() {
        LogHelper.d("ILoginContentView", "onBackPressed ${javaClass.simpleName}")
    }
}
