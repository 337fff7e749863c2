/*
 * Reads install-referrer data once from an installed content provider and uploads it through
 * PenetrateThirdManager as type FB. penetrateData first checks a SharedPreferences flag, then
 * resolves one of two provider authorities, reads the first row and builds a JSON string. The flag
 * is set only in the upload's success callback. A missing provider, an empty cursor, an exception
 * or a rejected upload therefore all leave the next call free to try again. The flag is kept in
 * the storage name declared by PenetrateThirdManager.
 */
package com.lanrato.riversdk.global.penetrate

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import org.json.JSONObject

/**
 * gaming sdk获取线索工具类(meta转化数据穿透API需求)
 */
object MIRManager {
    const val TAG = "MIRManager"
    private const val ACTUAL_TIMESTAMP = "actual_timestamp"
    private const val IS_CT = "is_ct"
    private const val INSTALL_REFERRER = "install_referrer"
    private const val FB_INSTALL_REFERRER_PROVIDER = "com.facebook.katana.provider.InstallReferrerProvider"
    private const val INSTAGRAM_INSTALL_REFERRER_PROVIDER = "com.instagram.contentprovider.InstallReferrerProvider"
    private const val META_MIR_UPLOAD_SUCCESS_FLAG = "MetaMirUploadSucFlag" // Meta穿透成功标识


    /**
     * 获取线索穿透版
     */
    fun penetrateData(context: Context) {
        // 获取穿透过的标识，若已穿透过，不在穿透
        val mirFlag: Boolean = getMIRUploadFlag(context)
        // Returns without querying after an earlier success. setMIRUploadFlag(context, false)
        // allows another attempt.
        if(mirFlag) {
            return
        }
        var cursor: Cursor? = null
        try {
            val columns =
                arrayOf(INSTALL_REFERRER, IS_CT, ACTUAL_TIMESTAMP)
            val uri: Uri
            // The first authority is preferred, and the second is tried only when the first does
            // not resolve. Both use the facebook_app_id string resource as the path segment.
            val providerInfo = resolveContentProvider(context, FB_INSTALL_REFERRER_PROVIDER)
            if(providerInfo != null) {
                uri = Uri.parse("content://" + FB_INSTALL_REFERRER_PROVIDER + "/" + ResourceUtils.getString(context, "facebook_app_id"))
            }else {
                val instagramProviderInfo = resolveContentProvider(context, INSTAGRAM_INSTALL_REFERRER_PROVIDER)
                if(instagramProviderInfo != null) {
                    uri = Uri.parse("content://" + INSTAGRAM_INSTALL_REFERRER_PROVIDER + "/" + ResourceUtils.getString(context, "facebook_app_id"))
                }else {
                    LogHelper.e(TAG, "not find ReferrerProvider ")
                    return
                }
            }
            // No selection or sort order is passed, and only the first row of the result is read.
            cursor = context.contentResolver.query(
                uri,
                columns,
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val installReferrerIndex: Int = cursor.getColumnIndex(INSTALL_REFERRER)
                val actualTimestampIndex: Int = cursor.getColumnIndex(ACTUAL_TIMESTAMP)
                val isCtIndex: Int = cursor.getColumnIndex(IS_CT)

                val installReferrerValue: String = cursor.getString(installReferrerIndex)
                val actualTimestampValue = cursor.getLong(actualTimestampIndex)
                val isCtValue: Int = cursor.getInt(isCtIndex)

                // Keys reuse the column names, giving a string like
                // {"is_ct":1,"actual_timestamp":…,"install_referrer":"…"}.
                val metaMirJson = JSONObject()
                metaMirJson.put(IS_CT, isCtValue)
                metaMirJson.put(ACTUAL_TIMESTAMP, actualTimestampValue)
                metaMirJson.put(INSTALL_REFERRER, installReferrerValue)

                // 穿透给Meta
                penetrateMetaStatistic(context, metaMirJson.toString())

                // This runs once the upload has been launched, not after it finishes, because the
                // request completes later on a coroutine.
                LogHelper.d(
                    TAG,
                    "installReferrer:$installReferrerValue,actualTimestamp:$actualTimestampValue,isCT:$isCtValue"
                )
            } else {
                LogHelper.e(TAG, "data is null or empty")
            }
        } catch (e: Exception) {
            // Any exception from resolving, querying or reading columns is logged and swallowed
            // without setting the flag; the finally block still closes the cursor.
            LogHelper.e(TAG, "MIRManager error:" + e.message)
        } finally {
            cursor?.close()
        }
    }

    /**
     * 穿透给Meta
     * @param context
     * @param metaData Facebook归因信息
     */
    private fun penetrateMetaStatistic(context: Context, metaData: String){
        // The request runs asynchronously. onError and onFailure only log, so the flag stays false
        // and a later penetrateData call retries.
        PenetrateThirdManager.penetrateThirdStatistic(context, PenetrateThirdManager.PenetrateType.FB, metaData, object : LoginCallback<JSONObject> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                // 穿透成功后缓存标识，避免重复穿透
                setMIRUploadFlag(context, true)
            }

            override fun onError(code: Int, msg: String?) {
                LogHelper.w(TAG, "penetrateMetaStatistic onError code=$code msg=$msg")
            }

            override fun onFailure(code: Int, msg: String?) {
                LogHelper.w(TAG, "penetrateMetaStatistic onFailure code=$code msg=$msg")
            }
        })
    }

    /**
     * 获取穿透标识
     * @param context
     */
    private fun getMIRUploadFlag(context: Context) : Boolean{
        // Gives false when nothing has been stored yet, so the first call always attempts an
        // upload.
        return SharePreferenceUtils.getBoolean(context, PenetrateThirdManager.RIVERSDK_PENETRATE_THIRD_SP_STORAGE, META_MIR_UPLOAD_SUCCESS_FLAG, false)
    }

    /**
     * 缓存穿透标识
     * @param context
     * @param flag 穿透标识
     */
    internal fun setMIRUploadFlag(context: Context, flag: Boolean) {
        // Writes the same storage name and key that getMIRUploadFlag reads.
        SharePreferenceUtils.putBoolean(context, PenetrateThirdManager.RIVERSDK_PENETRATE_THIRD_SP_STORAGE, META_MIR_UPLOAD_SUCCESS_FLAG, flag)
    }

    @Suppress("DEPRECATION")
    private fun resolveContentProvider(context: Context, name: String) : ProviderInfo? {
        // API 33 and later use the ComponentInfoFlags overload, and older versions use the
        // int-flags form, which is why the deprecation warning is suppressed. Either form returns
        // null when no provider with that authority resolves.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.resolveContentProvider(
                name,
                PackageManager.ComponentInfoFlags.of(0)
            )
        } else {
            context.packageManager.resolveContentProvider(name, 0)
        }
    }
}
