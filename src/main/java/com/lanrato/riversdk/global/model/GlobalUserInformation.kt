/*
 * Keeps the signed-in user's account-binding flags, third-party display names and account IDs, and
 * the DMM login pair in one process-wide object. Nearly every property getter re-reads its value
 * from GlobalLoginDao through getContext() on each access, so reads reflect what the DAO holds.
 * The exceptions are isBindEmail and emailName, which load once and keep the cached value until it
 * is emptied. init, or the first reInit, captures the application context and fills SDK settings
 * defaults; before that, getContext() falls back to the application from RiverSDKApplicationProxy.
 * The public setX functions wrap the private setters, and only setDmmLoginInfo also writes through
 * to the DAO.
 */
package com.lanrato.riversdk.global.model

import android.content.Context
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.utils.RouterUtils

object GlobalUserInformation {

    private const val TAG = "GlobalUserInformation"

    private var mContext: Context? = null

    /**
     * Returns the stored context. While it is null, it takes the application from
     * RiverSDKApplicationProxy and keeps it for later calls, so DAO lookups can work even before
     * init.
     */
    private fun getContext(): Context? {
        if (mContext == null) {
            mContext = RiverSDKApplicationProxy.getApplication()
        }
        return mContext
    }

    /**
     * Volatile makes the flag written by init visible to reInit on other threads; it gates only
     * the settings step, since mContext is replaced on every init or reInit call.
     */
    @Volatile
    private var isInit = false
    /**
     * Stores the application context rather than the one passed in, fills missing RiverSDKSettings
     * defaults, then sets the flag. A null context leaves mContext null, so getContext() later
     * falls back to the proxy application.
     */
    fun init(context: Context?) {
        mContext = context?.applicationContext
        getRiverSDKSettings(context)
        isInit = true
    }

    /**
     * Always swaps in the new application context, but runs init only if the flag is still false,
     * so reInit itself never repeats the settings step once init has run.
     */
    fun reInit(context: Context?) {
        mContext = context?.applicationContext
        if (!isInit) {
            init(context)
        }
    }

    /**
     * Unlike the binding and name properties, area is held only in memory and is never read from
     * GlobalLoginDao.
     */
    var area = ""
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Each read replaces the backing field with the value from GlobalLoginDao, so the DAO decides
     * what this property, and every property below built the same way, returns; assigning the
     * field only matters until the next read.
     */
    var isBindGooglePlay: String = ""
        get() {
            field = GlobalLoginDao.isBindGooglePlay(getContext())
            return field
        }
        private set

    var isBindFacebook: String = ""
        get() {
            field = GlobalLoginDao.isBindFacebook(getContext())
            return field
        }
        private set

    var isBindTwitter: String = ""
        get() {
            field = GlobalLoginDao.isBindTwitter(getContext())
            return field
        }
        private set

    var isBindLine: String = ""
        get() {
            field = GlobalLoginDao.isBindLine(getContext())
            return field
        }
        private set

    var isBindNaver: String = ""
        get() {
            field = GlobalLoginDao.isBindNaver(getContext())
            return field
        }
        private set
    var isBindHuawei: String = ""
        get() {
            field = GlobalLoginDao.isBindHuawei(getContext())
            return field
        }
        private set
    var isBindVK: String = ""
        get() {
            field = GlobalLoginDao.isBindVK(getContext())
            return field
        }
        private set
    var isBindPGS: String = ""
        get() {
            field = GlobalLoginDao.isBindPGS(getContext())
            return field
        }
        private set

    /**
     * Loaded from GlobalLoginDao only while the cached field is empty; once non-empty, it is
     * returned without a DAO lookup until setBindEmail or resetUserInformation empties it again.
     */
    var isBindEmail: String = ""
        get() {
            if (StringUtils.isEmpty(field)) {
                //初始化
                field = GlobalLoginDao.isBindEmail(getContext())
            }
            return field
        }
        private set

    var isBindThird: String = ""
        get() {
            field = GlobalLoginDao.isBindThird(getContext())
            return field
        }
        private set


    /**
     * Cached like isBindEmail: a non-empty name set through setEmailName is kept and returned, and
     * the DAO is asked only when the field is empty.
     */
    var emailName: String = ""
        get() {
            if (StringUtils.isEmpty(field)) {
                //初始化
                field = GlobalLoginDao.getEmailName(getContext())
            }
            return field
        }
        private set

    var gpName: String = ""
        get() {
            field = GlobalLoginDao.getGPName(getContext())
            return field
        }
        private set
    var fbName: String = ""
        get() {
            field = GlobalLoginDao.getFBName(getContext())
            return field
        }
        private set


    var twName: String = ""
        get() {
            field = GlobalLoginDao.getTWName(getContext())
            return field
        }
        private set
    var lineName: String = ""
        get() {
            field = GlobalLoginDao.getLineName(getContext())
            return field
        }
        private set

    var naverName: String = ""
        get() {
            field = GlobalLoginDao.getNaverName(getContext())
            return field
        }
        private set

     var huaweiName: String = ""
        get() {
            field = GlobalLoginDao.getHuaweiName(getContext())
            return field
        }
        private set
     var vkName: String = ""
        get() {
            field = GlobalLoginDao.getVKName(getContext())
            return field
        }
        private set

     var gpAccount: String = ""
        get() {
            field = GlobalLoginDao.getGPAccount(getContext())
            return field
        }
        private set

     var fbAccount: String = ""
        get() {
            field = GlobalLoginDao.getFBAccount(getContext())
            return field
        }
        private set

     var twAccount: String = ""
        get() {
            field = GlobalLoginDao.getTWAccount(getContext())
            return field
        }
        private set

     var lineAccount: String = ""
        /**
         * Java callers reach this getter as getlineAccount, not the default getLineAccount.
         */
        @JvmName("getlineAccount")
        get() {
            field = GlobalLoginDao.getLineAccount(getContext())
            return field
        }
        private set

     var naverAccount: String = ""
        get() {
            field = GlobalLoginDao.getNaverAccount(getContext())
            return field
        }
        private set
     var huaweiAccount: String = ""
        get() {
            field = GlobalLoginDao.getHuaweiAccount(getContext())
            return field
        }
        private set
     var vkAccount: String = ""
        /**
         * Java callers reach this getter as getVKAccount instead of the default getVkAccount.
         */
        @JvmName("getVKAccount")
        get() {
            field = GlobalLoginDao.getVKAccount(getContext())
            return field
        }
        private set

     var displayName: String = ""
        get() {
            field = GlobalLoginDao.getDisplayName(getContext())
            return field
        }
        private set

     var dmmGamesId: String = ""
        get() {
            field = GlobalLoginDao.getDMMGamesId(getContext())
            return field
        }
        private set

    var dmmGamesIdSignature: String = ""
        get() {
            field = GlobalLoginDao.getDMMGamesIdSignature(getContext())
            return field
        }
        private set

    // 清空用户信息；在获取用户信息时会重新赋值
    fun resetUserInformation() {
        // For the DAO-backed properties, the emptied fields are overwritten on the next read
        // anyway; emptying isBindEmail and emailName is what sends their getters back to
        // GlobalLoginDao.
        isBindGooglePlay = ""
        isBindFacebook = ""
        isBindTwitter = ""
        isBindLine = ""
        isBindNaver = ""
        isBindHuawei = ""
        isBindVK = ""
        isBindPGS = ""
        isBindThird = ""
        isBindEmail = ""

        gpName = ""
        fbName = ""
        fbName = ""
        lineName = ""
        naverName = ""
        huaweiName = ""
        vkName = ""
        emailName = ""

        gpAccount = ""
        fbAccount = ""
        twAccount = ""
        lineAccount = ""
        naverAccount = ""
        huaweiAccount = ""
        vkAccount = ""
        displayName = ""

        dmmGamesId = ""
        dmmGamesIdSignature = ""
    }

    /**
     * Taken from the router's brand adapter on every read; a null brand becomes an empty string.
     */
    val skinBrand: String
        get() = RouterUtils.getBrandAdapter().getBrand().orEmpty()

    /**
     * Public wrappers around the private setters. For properties whose getter re-reads
     * GlobalLoginDao, the value written here gives way to the DAO's value on the next read.
     */
    fun setGpName(gpName: String) {
        GlobalUserInformation.gpName = gpName
    }

    fun setFbName(fbName: String) {
        GlobalUserInformation.fbName = fbName
    }

    fun setTwName(twName: String) {
        GlobalUserInformation.twName = twName
    }

    fun setLineName(lineName: String) {
        GlobalUserInformation.lineName = lineName
    }

    fun setNaverName(naverName: String) {
        GlobalUserInformation.naverName = naverName
    }

    fun setHuaweiName(huaweiName: String) {
        GlobalUserInformation.huaweiName = huaweiName
    }

    fun setVKName(vkName: String) {
        GlobalUserInformation.vkName = vkName
    }

    fun setGpAccount(gpAccount: String) {
        GlobalUserInformation.gpAccount = gpAccount
    }

    fun setFbAccount(fbAccount: String) {
        GlobalUserInformation.fbAccount = fbAccount
    }

    fun setTwAccount(twAccount: String) {
        GlobalUserInformation.twAccount = twAccount
    }

    fun setLineAccount(lineAccount: String) {
        GlobalUserInformation.lineAccount = lineAccount
    }

    fun setNaverAccount(naverAccount: String) {
        GlobalUserInformation.naverAccount = naverAccount
    }

    fun setHuaweiAccount(huaweiAccount: String) {
        GlobalUserInformation.huaweiAccount = huaweiAccount
    }

    fun setVKAccount(vkAccount: String) {
        GlobalUserInformation.vkAccount = vkAccount
    }

    fun setDisplayName(displayName: String) {
        GlobalUserInformation.displayName = displayName
    }

    fun setEmailName(emailName: String) {
        GlobalUserInformation.emailName = emailName
    }

    /**
     * Sets both fields and also persists the pair through GlobalLoginDao, because the dmmGamesId
     * and dmmGamesIdSignature getters read back from the DAO rather than from the fields just set.
     */
    fun setDmmLoginInfo(dmmGamesId: String, dmmGamesIdSignature: String) {
        GlobalUserInformation.dmmGamesId = dmmGamesId
        GlobalUserInformation.dmmGamesIdSignature = dmmGamesIdSignature
        GlobalLoginDao.setDMMLoginInfo(
            getContext(),
            dmmGamesId,
            dmmGamesIdSignature
        )
    }

    fun setBindFacebook(bindFacebook: String) {
        GlobalUserInformation.isBindFacebook = bindFacebook
    }

    fun setBindGooglePlay(bindGooglePlay: String) {
        GlobalUserInformation.isBindGooglePlay = bindGooglePlay
    }

    fun setBindTwitter(bindTwitter: String) {
        GlobalUserInformation.isBindTwitter = bindTwitter
    }

    fun setBindLine(bindLine: String) {
        GlobalUserInformation.isBindLine = bindLine
    }

    fun setBindNaver(bindNaver: String) {
        GlobalUserInformation.isBindNaver = bindNaver
    }

    fun setBindHuawei(bindHuawei: String) {
        GlobalUserInformation.isBindHuawei = bindHuawei
    }

    fun setBindVK(bindVK: String) {
        GlobalUserInformation.isBindVK = bindVK
    }

    fun setBindPGS(bindPGS: String) {
        GlobalUserInformation.isBindPGS = bindPGS
    }

    /**
     * A null argument is stored as an empty string, which makes the next isBindEmail read reload
     * the value from GlobalLoginDao.
     */
    fun setBindEmail(bindEmail: String?) {
        GlobalUserInformation.isBindEmail = bindEmail ?: ""
    }

    fun setBindThird(bindStatus: String) {
        GlobalUserInformation.isBindThird = bindStatus
    }

    /**
     * Fetches the settings from SDKInformation and fills each field that is null or empty with a
     * default, changing the returned object in place; fields that already hold a value stay
     * untouched. Defaults come either from Android resources looked up by name through
     * ResourceUtils or from SDKInformation's dataBundle with a fallback string.
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {
        var settings =
            SDKInformation.getInstance().getRiverSDKSettings(context)
        // With a null context, the resource lookup short-circuits and thirdLoginList is set to
        // null rather than filled.
        if (settings.thirdLoginList == null || settings.thirdLoginList!!
                .isEmpty()
        ) {
            //未配置第三方登录类型，系统默认
            settings.thirdLoginList = context?.resources
                ?.getStringArray(
                    ResourceUtils.getArrayId(
                        context,
                        "g1_sdk_third_login_type_array"
                    )
                )?.toMutableList()
        }
        // Defaults to the bundle entry RiverSDK.ShowPreLoginView, with "0" passed as its fallback.
        if (StringUtils.isEmpty(settings.showPreLoginView)) {
            val value = SDKInformation.getInstance().dataBundle
                .getStringData("RiverSDK.ShowPreLoginView", "0")
            //未配置是否显示预登录view，系统默认
            settings.showPreLoginView = value
        }
        // The key read here is RiverSDK.WelcomeDialogAlpha, with "1" as fallback, not a key named
        // after showWelcomeDialog.
        if (StringUtils.isEmpty(settings.showWelcomeDialog)) {
            val value = SDKInformation.getInstance().dataBundle
                .getStringData("RiverSDK.WelcomeDialogAlpha", "1")
            //未配置是否显示欢迎弹窗，系统默认
            settings.showWelcomeDialog = value
        }
        // The default is an integer resource found by name and stored as its decimal string; for
        // example, a resource value of 12 becomes "12".
        if (StringUtils.isEmpty(settings.koreaAgeLevel)) {
            val ageLevel = context?.resources?.getInteger(
                ResourceUtils.getIntegerId(
                    context,
                    "g1_age_level"
                )
            )
            //未配置韩国人年龄等级，系统默认
            settings.koreaAgeLevel = ageLevel.toString()
        }
        // The fallback here is an empty string, so userCenterTag can stay empty after this step
        // and pass the check again on the next call.
        if (StringUtils.isEmpty(settings.userCenterTag)) {
            val value = SDKInformation.getInstance().dataBundle
                .getStringData("RiverSDK.CustomTag", "")
            //未配置用户中心自定义标签，系统默认
            settings.userCenterTag = value
        }
        // Follows the same pattern as the flags above: bundle key RiverSDK.CollectPPAction,
        // fallback "0".
        if (StringUtils.isEmpty(settings.collectPPAction)) {
            val value = SDKInformation.getInstance().dataBundle
                .getStringData("RiverSDK.CollectPPAction", "0")
            //未配置是否采集PP行为，系统默认
            settings.collectPPAction = value
        }
        return settings
    }

}
