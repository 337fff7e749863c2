/*
 * Reads and writes cloud settings values in a single named SharedPreferences file. Every typed get
 * or set call, and the bulk Bundle write, is passed to SharePreferenceUtils together with that
 * fixed file name. Key names come from the CloudSettingsSharePreKey constants.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

import android.content.Context
import android.os.Bundle

import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.core.model.PreferenceStore

/**
 * 将云配设置值保存到SharePreference中的工具类
 */
class CloudSettingsPrefUtils : PreferenceStore, CloudSettingsSharePreKey {

    /**
     * Every read and write in this class uses this file name. It is a var, so if it were
     * reassigned, values written under the old name would no longer be seen through the new one.
     */
    private var RIVERSDK_CLOUD_SETTINGS_SP_FILE = "RIVERSDK_CLOUD_SETTINGS_SP_FILE"

    /**
     * Each getter passes context through as given, null included. What is returned when the key or
     * context is missing is left to SharePreferenceUtils and the defaultValue given here.
     */
    override fun getBool(context: Context?, key: String, defaultValue: Boolean): Boolean {
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun getInt(context: Context?, key: String, defaultValue: Int): Int {
        return SharePreferenceUtils.getInt(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun getLong(context: Context?, key: String, defaultValue: Long): Long {
        return SharePreferenceUtils.getLong(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun getString(context: Context?, key: String, defaultValue: String): String {
        return SharePreferenceUtils.getString(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, defaultValue)
    }

    override fun setBool(context: Context?, key: String, value: Boolean) {
        SharePreferenceUtils.putBoolean(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    /**
     * Writes the whole Bundle into the same file in one call rather than key by key. A null bundle
     * is passed through unchanged.
     */
    override fun setBundle(context: Context?, bundle: Bundle?) {
        SharePreferenceUtils.putBundle(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, bundle)
    }

    override fun setInt(context: Context?, key: String, value: Int) {
        SharePreferenceUtils.putInt(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun setLong(context: Context?, key: String, value: Long) {
        SharePreferenceUtils.putLong(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

    override fun setString(context: Context?, key: String, value: String) {
        SharePreferenceUtils.putString(context, RIVERSDK_CLOUD_SETTINGS_SP_FILE, key, value)
    }

}
