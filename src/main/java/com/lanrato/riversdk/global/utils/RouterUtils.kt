/*
 * Finds pluggable adapters through ServiceRouter by fixed route paths. Each getter navigates to
 * its path. If nothing is registered there, or the result does not have the expected interface, it
 * returns a new default implementation. Callers therefore never get null. When no provider is
 * registered, each call creates a new default object, so a default adapter keeps no state between
 * calls.
 */
package com.lanrato.riversdk.global.utils

import com.lanrato.riversdk.router.ServiceRouter
import com.lanrato.riversdk.global.resources.BrandAdapter
import com.lanrato.riversdk.global.resources.DefaultBrandAdapter
import com.lanrato.riversdk.global.resources.DefaultLanguageAdapter
import com.lanrato.riversdk.global.resources.DefaultPrivacyDialogProvider
import com.lanrato.riversdk.global.resources.DefaultUIAdapter
import com.lanrato.riversdk.global.resources.LanguageAdapter
import com.lanrato.riversdk.global.resources.PrivacyDialogProvider
import com.lanrato.riversdk.global.resources.UIAdapter

object RouterUtils {
    /**
     * These paths must match the paths the providers are registered under, or the defaults are
     * used.
     */
    const val BRAND_PATH = "/at37Games/brand"
    const val LANGUAGE_PATH = "/at37Games/language"
    const val UI_PATH = "/at37Games/ui"
    const val PRIVACY_DIALOG_PATH = "/at37Games/privacyDialog"
    fun getBrandAdapter(): BrandAdapter {
        val provider = ServiceRouter.instance().build(BRAND_PATH).navigate()
        // as? gives null for both a missing provider and one of the wrong type, and the Elvis
        // operator then supplies the default.
        return provider as? BrandAdapter ?: DefaultBrandAdapter()
    }

    fun getLanguageAdapter(): LanguageAdapter {
        val provider = ServiceRouter.instance().build(LANGUAGE_PATH).navigate()
        return provider as? LanguageAdapter ?: DefaultLanguageAdapter()
    }

    fun getPrivacyDialogProvider(): PrivacyDialogProvider {
        val provider = ServiceRouter.instance().build(PRIVACY_DIALOG_PATH).navigate()
        return provider as? PrivacyDialogProvider ?: DefaultPrivacyDialogProvider()
    }

    fun getUIAdapter(): UIAdapter {
        val provider = ServiceRouter.instance().build(UI_PATH).navigate()
        return provider as? UIAdapter ?: DefaultUIAdapter()
    }
}
