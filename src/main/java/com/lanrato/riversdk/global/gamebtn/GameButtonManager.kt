/*
 * Fetches, stores and hands the game a list of configurable buttons, and reports their use. Config
 * arrives from a server refresh or from a direct setGameBtnConfig call. Parsing appends tracking
 * query parameters to each button url, then serialises the list to JSON under KEY in gameBtnList.
 * gameButtonCallback2Game passes a copy of that map to the registered GAME_BUTTON callback and
 * then clears all stored state, so a later delayed request fetches again. When the game opens a
 * url carrying those parameters, isMatchGameButtonBizStart pulls out the button id, posts a click
 * report and tracks an event. Only setGameBtnConfig is synchronized.
 */
package com.lanrato.riversdk.global.gamebtn

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.core.callback.SDKCallbackInstance
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.gamebtn.model.GameButtonConfig
import com.lanrato.riversdk.global.gamebtn.model.GameButtonList
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

object GameButtonManager {

    private const val TAG = "GameButtonManager"
    /**
     * With FROM_ENTER_SERVER the config is only stored; any other value, such as FROM_REFRESH,
     * also delivers it to the game at once.
     */
    const val FROM_ENTER_SERVER = 1
    const val FROM_REFRESH = 2
    /**
     * Map key under which the serialised button array is stored and passed to the game.
     */
    const val KEY = "list"

    const val KEY_GAME_BUTTON = "gameButton"
    const val KEY_EVENT_REPORT = "game_button"
    const val KEY_SDK_BIZ_REPORT_PARAMS = "sdkBizReportParam"
    /**
     * Together these form the query appended to each button url, e.g.
     * "cfriversdkbiz=gameButton&sdkBizReportParam=5", which isMatchKeywords and getParamByUrl
     * later look for.
     */
    const val KEY_RIVERSDK_APPEND = "cfriversdkbiz"

    // 游戏按钮行为类型
    //  1.通过SDK回调
    const val ACTION_TYPE_CALLBACK = "sdk_callback"

    // 2.独立打开
    const val ACTION_TYPE_OPEN = "open_link"

    // 当前配置情况
    private var gameBtnConfig: GameButtonConfig? = null

    //解析之后的list配置
    private var gameBtnList: MutableMap<String, String> = HashMap()

    /**
     * 获取游戏按钮list callback2Game
     *
     * @param context
     */
    fun getGameBtnListDelayed(context: Context?) {
        // After 3000 ms, delivers the cached list if one exists, otherwise starts a fetch.
        TaskExecutor.getInstance().postDelayed({ //延迟3秒
            getGameBtnList(context)
        }, (3 * 1000).toLong())
    }

    /**
     * 获取游戏按钮list callback2Game
     *
     * @param context
     */
    private fun getGameBtnList(context: Context?) {
        if (hasGameBtnInfo()) {
            gameButtonCallback2Game(context)
        } else {
            refreshGameButtonList(context)
        }
    }

    private fun hasGameBtnInfo(): Boolean {
        return !gameBtnList.isEmpty()
    }

    /**
     * 拉取游戏按钮列表
     *
     * @param context
     */
    fun refreshGameButtonList(context: Context?) {
        // Runs on the main dispatcher while postRequestServer suspends; a null response changes
        // nothing, and a valid one is delivered immediately because FROM_REFRESH is passed.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestUrl = GlobalURLConstant.gameButtonListUrl
                val requestBundle = getButtonClickParams()
                val requestEntity = RequestEntity.obtain(requestBundle)
                CoroutineNetRequestUtils.postRequestServer(
                    requestUrl, requestEntity
                )?.let {
                    setGameBtnConfig(null, FROM_REFRESH, it)
                }
            } catch (e: CoroutineNetException) {
                // Only CoroutineNetException is caught here; the game gets no callback on a
                // network failure.
                LogHelper.w(TAG, "refreshGameButtonList net error msg = ${e.message}")
                //网络异常 不需要回调给游戏
            }
        }
    }

    /**
     * 游戏按钮点击
     *
     * @param context
     * @param clickBundle
     */
    private fun reportGameButtonClick(context: Context?, clickBundle: Bundle) {
        LogHelper.d(TAG, "reportGameButtonClick context=$context clickBundle=$clickBundle")
        // Posts the prepared click bundle; the response is only logged, and network errors are
        // logged without reaching the caller.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val requestUrl = GlobalURLConstant.gameButtonClickUrl
                val requestEntity = RequestEntity.obtain(clickBundle)
                val response = CoroutineNetRequestUtils.postRequestServer(
                    requestUrl, requestEntity
                )
                LogHelper.w(TAG, "reportGameButtonClick callbackSuccess result:${StringUtils.toSafeString(response)}")
                response?.let {
                    val result = it.optInt("result")
                    val message = it.optString("msg")
                    val data = it.optJSONObject("data")
                }

            } catch (e: CoroutineNetException) {
                LogHelper.w(TAG, "reportGameButtonClick net error msg = ${e.message}")
            }
        }
    }


    /**
     * 解析并保存游戏按钮配置
     */
    @Synchronized
    fun setGameBtnConfig(context: Context?, from: Int, gameBtnData: JSONObject?) {
        LogHelper.d(
            TAG,
            "setGameBtnConfig context=$context from=$from gameBtnData=${gameBtnData.toString()}"
        )
        if (gameBtnData != null) {
            // The JSON object is turned back into a string so Gson can map it onto
            // GameButtonConfig.
            val gameBtnConfigStr = gameBtnData.toString()
            this.gameBtnConfig = parseGameBtnConfig(gameBtnConfigStr)
            //初始化按钮id 用于上报
            addGameBtnTrackerTag(gameBtnConfig)
            // An invalid config stays in gameBtnConfig, but nothing is added to gameBtnList, so no
            // callback happens.
            val config: GameButtonConfig? = if (this.gameBtnConfig?.isValid() == true) {
                this.gameBtnConfig
            } else {
                null
            }
            config?.let {
                try {
                    val type = object : TypeToken<List<GameButtonList.GameButton>>() {}.type
                    // Serialises the tagged button list and replaces any earlier value stored
                    // under KEY.
                    val buttonArray = GsonUtils.getGson().toJsonTree(it.data!!.list, type).asJsonArray
                    gameBtnList[KEY] = buttonArray.toString()
                    if (FROM_ENTER_SERVER != from) {
                        gameButtonCallback2Game(context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun parseGameBtnConfig(gameBtnConfigStr: String?): GameButtonConfig? {
        // Null or empty input, or a Gson parse error, yields null.
        if (StringUtils.isEmpty(gameBtnConfigStr)) {
            return null
        }
        try {
            return GsonUtils.getGson().fromJson(gameBtnConfigStr, GameButtonConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!")
        }
        return null
    }

    private fun getParamByUrl(url: String, name: String): String? {
        var llurl = url
        llurl = "$llurl&"
        // A trailing "&" is appended first, so a parameter at the end still matches. For
        // "p?a=1&sdkBizReportParam=42" the match is "&sdkBizReportParam=42&", splitting on "="
        // gives "42&", and removing "&" leaves "42". Values other than letters and digits do not
        // match and give null.
        val pattern = "(\\?|&){1}#{0,1}$name=[a-zA-Z0-9]*(&{1})"
        val r = Pattern.compile(pattern)
        val m: Matcher = r.matcher(llurl)
        return if (m.find()) {
            val spStr = m.group(0).split("=").toTypedArray()[1]
            spStr.replace("&", "")
        } else {
            null
        }
    }

    private fun getSDKButtonId(words: String): String? {
        var url: String = words
        try {
            // Percent-encoding is decoded first, so encoded separators still match; malformed
            // encoding makes the method return null.
            url = URLDecoder.decode(url, "UTF-8")
            return getParamByUrl(url, KEY_SDK_BIZ_REPORT_PARAMS)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 是否包含关键词
     *
     * @param url
     * @return
     */
    private fun isMatchKeywords(url: String): Boolean {
        // Both marker strings only need to appear somewhere in the url; their position and order
        // are not checked.
        return StringUtils.isNotEmpty(url) && url.contains(KEY_RIVERSDK_APPEND) && url.contains(KEY_GAME_BUTTON)
    }

    /**
     * @return 链接含游戏按钮标记时返回 true 并上报点击
     */
    fun isMatchGameButtonBizStart(context: Context?, url: String): Boolean {
        var ret = false
        if (isMatchKeywords(url)) {
            ret = true
            // The click is reported even when no id can be extracted.
            reportGameButtonClick(context, getSDKButtonId(url))
        }
        return ret
    }

    /**
     * 游戏按钮点击上报
     *
     * @param context
     * @param sdkBizID
     */
    private fun reportGameButtonClick(context: Context?, sdkBizID: String?) {
        val clickBundle = getButtonClickParams()
        // Adds the button id to the shared user and role parameters.
        clickBundle.putString("id", sdkBizID)
        reportGameButtonClick(context, clickBundle)
        //增加上报次数
        trackEvent(ACTION_TYPE_OPEN, sdkBizID)
    }

    /**
     * callback data to the game
     *
     * @param context
     */
    fun gameButtonCallback2Game(context: Context?) {
        val callback = SDKCallbackInstance.getInstance()
            .getCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON)
        // Without a registered callback nothing happens, and the list stays cached for a later
        // call.
        if (callback != null && hasGameBtnInfo()) {
            LogHelper.d(TAG, "gameButtonCallback2Game  gameBtnList:$gameBtnList")
            // Passes a copy, so clearing the stored map afterwards does not empty the game's map.
            callback.onResult(1, HashMap(gameBtnList))
            //增加上报次数
            trackEvent(ACTION_TYPE_CALLBACK, getButtonIds(gameBtnConfig))
            // Clearing means each fetched list is delivered to the game at most once.
            resetGameButtonConfig()
        }
    }

    private fun getButtonIds(buttonConfig: GameButtonConfig?): String? {
        if (buttonConfig == null || !buttonConfig.isDataValid()) {
            return null
        }
        val buttonIds = StringBuilder()
        buttonConfig.data!!.list!!.forEach {
            // Ids 3 and 7 build "3,7,", and the trailing comma is removed below to give "3,7".
            buttonIds.append(it.id).append(",")
        }
        buttonIds.deleteCharAt(buttonIds.length - 1)
        return buttonIds.toString()
    }

    private fun trackEvent(actionType: String?, ids: String?) {
        // Events missing an action type or ids are dropped.
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(ids)) {
            val map = HashMap<String, Any?>(4)
            map["action_type"] = actionType
            map["sdk_btn_id"] = ids
            //上报
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_func", KEY_EVENT_REPORT, map
            )
        }
    }

    private fun resetGameButtonConfig() {
        gameBtnConfig = null
        gameBtnList.clear()
    }

    /**
     * 拼接cfriversdkbiz参数
     *
     * @param config
     */
    private fun addGameBtnTrackerTag(config: GameButtonConfig?) {
        if (config == null || !config.isValid()) {
            return
        }
        // Each url gains the tracking query: "/p" becomes
        // "/p?cfriversdkbiz=gameButton&sdkBizReportParam=5", and "/p?x=1" gets "&" instead of "?".
        config.data!!.let { data ->
            data.list!!.forEach {
                val path = it.url!!
                val pathBuilder = StringBuilder()
                pathBuilder.append(KEY_RIVERSDK_APPEND).append("=").append(KEY_GAME_BUTTON)
                pathBuilder.append("&").append(KEY_SDK_BIZ_REPORT_PARAMS).append("=").append(it.id)
                // Changes the button objects in place, so gameBtnConfig itself now holds the
                // tagged urls.
                it.url = (if (path.contains("?")) "$path&$pathBuilder" else "$path?$pathBuilder")
            }
        }
    }

    internal fun getButtonClickParams(): Bundle {
        // Values are read at call time, so they reflect the current user, role and server.
        val clickBundle = Bundle(16)
        clickBundle.putString(
            "gameId",
            SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")
        )
        clickBundle.putString("loginAccount", UserInformation.getInstance().getLoginAccount())
        clickBundle.putString("uid", UserInformation.getInstance().getUserId())
        clickBundle.putString("roleId", UserInformation.getInstance().getRoleId())
        clickBundle.putString("roleLevel", UserInformation.getInstance().getRoleLevel())
        clickBundle.putString("serverId", UserInformation.getInstance().getServerId())
        clickBundle.putString("roleName", UserInformation.getInstance().getRoleName())
        return clickBundle
    }
}
