/*
 * Defines a source-only string annotation whose allowed values are the three mode codes below, so
 * lint can flag any other string passed where a UserMode is expected.
 */
package com.lanrato.riversdk.global.login.model

import android.annotation.SuppressLint
import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@SuppressLint("RestrictedApi")
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    UserMode.ACCOUNT_MODE,
    UserMode.ANYNOMOUS_MODE,
    UserMode.DMM_MODE)
annotation class UserMode {
    companion object {
        const val ACCOUNT_MODE = "1"
        const val ANYNOMOUS_MODE = "2"
        const val DMM_MODE = "3"
    }
}
