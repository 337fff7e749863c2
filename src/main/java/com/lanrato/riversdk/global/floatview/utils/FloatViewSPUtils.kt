package com.lanrato.riversdk.global.floatview.utils

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.core.floatview.model.FunctionInfo

/**
 * 浮层本地存储: the last float view config (as JSON), the float view web url and the game helper
 * show status, in the float view's SP file beside the logo position. A null context reads nothing
 * and writes nothing.
 */
class FloatViewSPUtils {

    fun getFloatViewFunInfo(context: Context?): FunctionInfo? {
        context ?: return null
        val json = SharePreferenceUtils.getString(context, SP_NAME, KEY_FUNCTION_INFO, "")
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            GsonUtils.getGson().fromJson(json, FunctionInfo::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "getFloatViewFunInfo parse error: ${e.message}")
            null
        }
    }

    /**
     * A null functionInfo removes the stored one.
     */
    fun setFloatViewFunInfo(context: Context?, functionInfo: FunctionInfo?) {
        context ?: return
        if (functionInfo == null) {
            SharePreferenceUtils.remove(context, SP_NAME, KEY_FUNCTION_INFO)
        } else {
            SharePreferenceUtils.putString(context, SP_NAME, KEY_FUNCTION_INFO, GsonUtils.getGson().toJson(functionInfo))
        }
    }

    fun setWebFloatViewUrl(context: Context?, url: String?) {
        context ?: return
        SharePreferenceUtils.putString(context, SP_NAME, KEY_WEB_FLOATVIEW_URL, url)
    }

    /**
     * true: 用户选择了不再提示
     */
    fun setGameHelperShowStatus(context: Context?, status: Boolean) {
        context ?: return
        SharePreferenceUtils.putBoolean(context, SP_NAME, KEY_GAME_HELPER_SHOW_STATUS, status)
    }

    companion object {
        private const val TAG = "FloatViewSPUtils"
        private const val SP_NAME = "RIVERSDK_FLOATVIEW_SP_STORAGE"
        private const val KEY_FUNCTION_INFO = "FLOATVIEW_FUNCTION_INFO"
        private const val KEY_WEB_FLOATVIEW_URL = "WEB_FLOATVIEW_URL"
        private const val KEY_GAME_HELPER_SHOW_STATUS = "GAME_HELPER_SHOW_STATUS"
    }
}
