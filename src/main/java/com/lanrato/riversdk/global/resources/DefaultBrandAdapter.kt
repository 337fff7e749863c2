/*
 * Default brand adapter. It reports a fixed brand string and gives subclasses a language lookup
 * that prefers the SDK country code.
 */
package com.lanrato.riversdk.global.resources

import android.text.TextUtils
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.model.SDKInformation

open class DefaultBrandAdapter : BrandAdapter() {

    override fun getBrand(): String? {
        //get brand of Global
        return "37games"

    }

    /**
     * get System language
     */
    protected fun getSysLanguage(): String {
        var language = SDKInformation.getInstance().countryCode
        // The system language is read only when the country code is null or empty.
        if (TextUtils.isEmpty(language)) {
            language = CommonUtils.getSystemLanguage()
        }
        return language
    }
}
