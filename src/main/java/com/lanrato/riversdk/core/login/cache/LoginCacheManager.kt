package com.lanrato.riversdk.core.login.cache

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps one LoginCache per login type, in memory and in the RIVERSDK_LOGIN_CACHE_SP_STORAGE
 * preferences (one JSON entry per type), so a login can be replayed offline and the types a user
 * has logged in with can be listed.
 */
object LoginCacheManager {
    private const val TAG = "LoginCacheManager"
    private const val RIVERSDK_LOGIN_CACHE_SP_STORAGE = "RIVERSDK_LOGIN_CACHE_SP_STORAGE"

    private val caches = LinkedHashMap<UserType, LoginCache>()

    /**
     * Leisure (casual) mode, from the meta-data RiverSDK.OpenLeisureMode; off when missing.
     */
    val isOpenLeisureMode: Boolean
        get() = SDKInformation.getInstance().dataBundle.getBoolData("RiverSDK.OpenLeisureMode", false)

    /**
     * Loads the stored caches; an entry that no longer parses is dropped.
     */
    @Synchronized
    fun initialize(context: Context) {
        for (type in UserType.values()) {
            val json = SharePreferenceUtils.getString(context, RIVERSDK_LOGIN_CACHE_SP_STORAGE, type.toString(), "")
            if (json.isNullOrEmpty()) {
                continue
            }
            try {
                caches[type] = LoginCache.fromJson(JSONObject(json))
            } catch (e: JSONException) {
                LogHelper.w(TAG, "initialize drop the cache of $type: ${e.message}")
                SharePreferenceUtils.remove(context, RIVERSDK_LOGIN_CACHE_SP_STORAGE, type.toString())
            }
        }
        LogHelper.d(TAG, "initialize cached types=${caches.keys}")
    }

    /**
     * The cache of the type when it belongs to uniqueId; an empty uniqueId takes the type's cache
     * whoever it belongs to.
     */
    @Synchronized
    fun getCache(type: UserType, uniqueId: String?): LoginCache? {
        val cache = caches[type] ?: return null
        return if (uniqueId.isNullOrEmpty() || uniqueId == cache.loginUniqueId) cache else null
    }

    /**
     * Replaces the type's cache. It moves to the end of the record list.
     */
    @Synchronized
    fun saveCache(type: UserType, cache: LoginCache) {
        LogHelper.d(TAG, "saveCache type=$type uniqueId=${cache.loginUniqueId}")
        caches.remove(type)
        caches[type] = cache
        try {
            SharePreferenceUtils.putString(RiverSDKApplicationProxy.getContext(), RIVERSDK_LOGIN_CACHE_SP_STORAGE,
                type.toString(), cache.toJson().toString())
        } catch (e: JSONException) {
            LogHelper.exception(TAG, e)
        }
    }

    @Synchronized
    fun delCacheByLoginType(context: Context?, type: UserType) {
        LogHelper.d(TAG, "delCacheByLoginType type=$type")
        caches.remove(type)
        SharePreferenceUtils.remove(context ?: RiverSDKApplicationProxy.getContext(), RIVERSDK_LOGIN_CACHE_SP_STORAGE, type.toString())
    }

    @Synchronized
    fun hasLoginRecord(type: UserType): Boolean {
        return caches.containsKey(type)
    }

    /**
     * The login types whose cached reply is for the user uid, oldest save first.
     */
    @Synchronized
    fun getUserTypeRecordListByUID(uid: String?): List<UserType> {
        if (uid.isNullOrEmpty()) {
            return emptyList()
        }
        return caches.filter { (_, cache) -> uid == cache.loginResult.optJSONObject("data")?.optString("UID") }
            .map { it.key }
    }

    /**
     * The types as their stored names joined by commas, e.g. "ANYNOMOUS_TYPE,FACEBOOK_TYPE".
     */
    fun toThirdPlatformLoginTypeString(userTypes: List<UserType>): String {
        return userTypes.joinToString(",")
    }

    /**
     * Reports that a login was answered from the cache because the request failed.
     */
    fun reportEvent(uniqueId: String?, type: UserType, errorMsg: String?, cache: LoginCache) {
        val params: MutableMap<String, Any> = HashMap(8)
        params["userType"] = type.toString()
        params["cacheUserType"] = cache.loginType.toString()
        params["uniqueId"] = uniqueId ?: ""
        params["uid"] = cache.loginResult.optJSONObject("data")?.optString("UID") ?: ""
        params["msg"] = errorMsg ?: ""
        RiverDataMonitor.getInstance().trackLoginStatus("use_login_cache", params)
    }
}
