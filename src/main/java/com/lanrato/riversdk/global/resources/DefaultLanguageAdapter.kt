/*
 * Default language adapter that returns every SDK locale value unchanged.
 */
package com.lanrato.riversdk.global.resources

open class DefaultLanguageAdapter : LanguageAdapter() {

    /**
     * Returns the locale unchanged.
     */
    override fun convertSDKLocale(originSDKLocale: Int): Int {
        return originSDKLocale
    }
}
