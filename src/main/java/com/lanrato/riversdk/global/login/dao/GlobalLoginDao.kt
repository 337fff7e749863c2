/*
 * Stores the SDK's global-region login state in SharedPreferences, on top of the storage helpers
 * inherited from LoginDao. The getters for last account, password, user type and the auto-login
 * flags ask the parent first. When the parent has nothing, they fall back to an older preference
 * store, read the value once and delete it there. Every non-empty password write here is encrypted
 * with CipherHelper, and reads decrypt it, so callers pass in and get back plain text.
 * updateUserBindInfo takes third-party binding flags and names from server JSON, puts them in
 * GlobalUserInformation in memory and saves them to the parent's realtime store, where the name
 * and isBind getters read them back.
 */
package com.lanrato.riversdk.global.login.dao

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.login.model.UserInfo
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.util.CipherHelper
import com.lanrato.riversdk.global.constant.GlobalSharePreKey
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.login2.LoginDao
import org.json.JSONObject

/**
 * A singleton object, so every caller shares one instance. It overrides parent methods to add
 * password encryption and the legacy-store fallback.
 */
object GlobalLoginDao:LoginDao() {

    /**
     * This is the older store: the fallback getters read keys from it and then delete them. The
     * agreement state, migrate-code state, age-dialog setting and user mode are kept here for
     * good.
     */
    private const val RIVERSDK_GLOBAL_LOGIN_SP_STORAGE = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE" //SDK所使用的SharedPreferences的名称
    const val TAG = "GlobalLoginDao"

    /**
     * Nothing is written when either value is null or empty, so no half-filled entry reaches the
     * account list. The parent receives the encrypted password, and getAllAccountInfo decrypts it
     * later.
     */
    override fun addAccountInfo(context: Context?, account: String?, pwd: String?){
        if(!StringUtils.isEmpty(account) && !StringUtils.isEmpty(pwd)){
            super.addAccountInfo(context, account, CipherHelper.getInstance().encrypt(pwd))
        }
    }

    /**
     * Returns false until setAgreementState has written a value.
     */
    fun getAgreementState(context: Context?): Boolean{
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE", false)
    }

    override fun getAllAccountInfo(context: Context?): List<UserInfo> {
        // 获取原来的账号及密码信息
        var accountsStr: String? = getString(context, "PREF_ACCOUNTS", "");
        // A blank string becomes null, so the safe-call chain below stops early and the method
        // returns an empty list.
        accountsStr = if (accountsStr.isNullOrBlank()) null else accountsStr
        accountsStr?.split(",")?.takeIf { it.isNotEmpty() }?.let {
            val commonUserInfoList = ArrayList<UserInfo>()
            // Empty pieces, such as the one a trailing comma leaves, are dropped. Each remaining
            // piece needs at least one "-", because accountsArr[1] is read, and it is split at its
            // last "-" so the account name may itself contain "-".
            it.filter { it.isNotEmpty() }.map {
                // Logs only the text before the first "-". For example, the entry "user1-abc" logs
                // "user1".
                LogHelper.e(TAG, "getAllAccountInfo accounts:" + it.substringBefore("-"))
                val accountsArr = splitAccountInfo(it)
                LogHelper.e(TAG, "getAllAccountInfo accountsArr size:" + accountsArr.size)
                // addAccountInfo stores the second field encrypted, so it is decrypted here and
                // each UserInfo holds the plain password.
                commonUserInfoList.add(UserInfo(
                    accountsArr[0],
                    CipherHelper.getInstance().decrypt(accountsArr[1])
                ))
            }
            // Returned as a read-only List copy of the working list.
            return commonUserInfoList.toList()
        }
        return listOf()
    }
    /**
     * A true value from the parent is returned at once. Otherwise the legacy key, if present, is
     * read and then removed, so the fallback applies at most once and later calls see only the
     * parent value. If the key is absent, the parent's false is returned.
     */
    override fun getAutoLoginFlag(context: Context?): Boolean {
        var flag: Boolean = super.getAutoLoginFlag(context)
        if(flag){
            return true
        }
        if(SharePreferenceUtils.contains(context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG"
            )){
            flag = SharePreferenceUtils.getBoolean(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_AUTO_LOGON_FLAG",
                false
            )
            SharePreferenceUtils.remove(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_AUTO_LOGON_FLAG"
            )
        }
        return flag
    }

    /**
     * Uses the same one-time legacy fallback as getAutoLoginFlag, for the PREF_AUTOLOGIN_V2 key.
     */
    override fun getAutoLoginV2(context: Context?): Boolean {
        var flag: Boolean = super.getAutoLoginV2(context)
        if(flag){
            return true
        }
        if(SharePreferenceUtils.contains(context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AUTOLOGIN_V2"
            )){
            flag = SharePreferenceUtils.getBoolean(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_AUTOLOGIN_V2",
                false
            )
            SharePreferenceUtils.remove(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_AUTOLOGIN_V2"
            )
        }
        return flag
    }


    /**
     * Reads the parent's realtime store. updateUserProfileInApps writes this key through
     * setDisplayName.
     */
    fun getDisplayName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_DISPLAY_NAME", "")
    }

    /**
     * Reads the realtime store directly by name instead of through getRealtimeString.
     * updateUserBindInfo does not write this key, because EMAIL_NAME goes only to
     * GlobalUserInformation.
     */
    fun getEmailName(context: Context?): String{
        return SharePreferenceUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_EMAIL_NAME", "")
    }

    /**
     * This getter and the account and name getters below return "" when nothing is stored.
     * updateUserBindInfo fills them from the server JSON.
     */
    fun getFBAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_FB_ACCOUNT", "")
    }

    fun getFBName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_FB_NAME", "")
    }

    fun getGPAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_GP_ACCOUNT", "")
    }

    fun getGPName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_GP_NAME", "")
    }

    fun getHuaweiAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_HUAWEI_ACCOUNT", "")
    }

    fun getHuaweiName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_HUAWEI_NAME", "")
    }

    /**
     * A non-empty parent value wins. Otherwise the legacy PREF_USERNAME is read and deleted, so it
     * is returned on this call only, unless the caller saves it again through the parent.
     */
    override fun getLastLoginAccount(context: Context?): String {
        var username: String = super.getLastLoginAccount(context)
        if (username.length > 0){
            return username
        }
        // 从旧的SharePreference中获取
        if (SharePreferenceUtils.contains(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERNAME"
            )
        ) {
            // The !! asserts that SharePreferenceUtils.getString gives a non-null String here; a
            // null would throw.
            username = SharePreferenceUtils.getString(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERNAME",
                ""
            )!!
            //从老的SharePreference拿到值，并移除
            SharePreferenceUtils.remove(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERNAME"
            )
        }
        return username

    }

    /**
     * The parent value and the legacy value are both treated as ciphertext. The legacy key is
     * checked only when the parent returned an empty string. Decryption runs once, at the end, on
     * whichever value was found.
     */
    override fun getLastLoginPwd(context: Context?): String {
        var encryptedPwd: String = super.getLastLoginPwd(context)
        // 从旧的SharePreference中获取
        if (encryptedPwd.length == 0 && SharePreferenceUtils.contains(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_PWD")
        ) {
            encryptedPwd = SharePreferenceUtils.getString(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_PWD",
                ""
            )!!
            //从老的SharePreference拿到值，并移除
            SharePreferenceUtils.remove(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_PWD"
            )
        }
        // An empty value stays empty. This matches setLastLoginPwd, which stores null or empty
        // input without encrypting it.
        if(StringUtils.isNotEmpty(encryptedPwd)){
            encryptedPwd = CipherHelper.getInstance().decrypt(encryptedPwd)
        }

        return encryptedPwd
    }

    fun getLineAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_LINE_ACCOUNT", "")
    }

    fun getLineName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_LINE_NAME", "")
    }

    /**
     * Returns false until setMigrateCodeLoginState has stored a value.
     */
    fun getMigrateCodeLoginState(context: Context?): Boolean{
        return SharePreferenceUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN",
            false
        )
    }

    fun getNaverAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_NAVER_ACCOUNT", "")
    }

    fun getNaverName(context: Context?): String{
        return super.getRealtimeString(context, "PREF_NAVER_NAME", "")
    }

    /**
     * An unset value counts as 1, so the dialog shows by default. Any other stored value, such as
     * 0 from setShowAgeClassificationDialog(ctx, 0), gives false.
     */
    fun getShowAgeClassificationDialog(context: Context?): Boolean{
        return SharePreferenceUtils.getInt(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
            "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", 1
        ) == 1
    }

    /**
     * Uses the getInt overload that takes no store name, so this value is kept outside
     * RIVERSDK_GLOBAL_LOGIN_SP_STORAGE. setShowPrivacyRule writes through the matching overload.
     */
    fun getShowPrivacyRule(context: Context?):Int{
        return SharePreferenceUtils.getInt(context, "PREF_SHOW_PRIVACY_RULE", 0)
    }

    fun getTWAccount(context: Context?): String{
        return super.getRealtimeString(context, "PREF_TW_ACCOUNT", "")
    }

    fun getTWName(context: Context?): String{
        return super.getRealtimeString(context,
            "PREF_TW_NAME", ""
        )
    }

    /**
     * Returns "2" when no mode has been stored.
     */
    fun getUserMode(context: Context?): String?{
        return SharePreferenceUtils.getString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE", "2")
    }

    /**
     * Uses the same one-time legacy fallback as getLastLoginAccount, for PREF_USERTYPE.
     */
    override fun getUserType(context: Context?): String {
        var userType: String = super.getUserType(context)
        if (userType.length > 0){
            return userType
        }
        if (SharePreferenceUtils.contains(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERTYPE"
            )
        ) {
            userType = SharePreferenceUtils.getString(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERTYPE",
                ""
            )!!
            //从老的SharePreference拿到值，并移除
            SharePreferenceUtils.remove(
                context,
                RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
                "PREF_USERTYPE"
            )
        }
        return userType
    }

    fun getVKAccount(context: Context?): String{
        return super.getRealtimeString(context,
            "PREF_VK_ACCOUNT", ""
        )
    }

    fun getVKName(context: Context?): String{
        return super.getRealtimeString(context,
            "PREF_VK_NAME", ""
        )
    }

    /**
     * Binding flags are strings and default to "0" when unset. Like getEmailName, this one reads
     * the realtime store by name; the other isBind getters go through getRealtimeString.
     */
    fun isBindEmail(context: Context?): String{
        return SharePreferenceUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,
            "PREF_IS_BIND_EMAIL", "0"
        )
    }

    fun isBindFacebook(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_FB", "0")
    }

    fun isBindGooglePlay(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_GP", "0")
    }

    fun isBindHuawei(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_HUAWEI", "0")
    }

    fun isBindLine(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_LINE", "0")
    }

    fun isBindNaver(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_NAVER", "0")
    }

    fun isBindPGS(context: Context?): String{
        return super.getRealtimeString(context,
            "PREF_IS_BIND_PGS", "0"
        )
    }

    /**
     * The key comes from GlobalSharePreKey rather than a literal, and updateUserBindInfo does not
     * write it.
     */
    fun isBindThird(context: Context?): String{
        return super.getRealtimeString(context, GlobalSharePreKey.PREF_IS_BIND_THIRD, "0")
    }

    fun isBindTwitter(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_TW", "0")
    }

    fun isBindVK(context: Context?): String{
        return super.getRealtimeString(context, "PREF_IS_BIND_VK", "0")
    }

    fun setAgreementState(context: Context?, state: Boolean){
        SharePreferenceUtils.putBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE",
            state
        )
    }

    /**
     * A null status is stored as "", not "0", so isBindEmail then returns "" instead of its
     * default.
     */
    fun setBindEmail(context: Context?, bindStatus: String?){
        SharePreferenceUtils.putString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,
            "PREF_IS_BIND_EMAIL", bindStatus ?: ""
        )
    }

    fun setDisplayName(context: Context?, displayName: String?){
        super.setRealtimeString(context, "PREF_DISPLAY_NAME", displayName)
    }

    /**
     * Only non-empty input is encrypted; null or "" passes through unchanged. Callers must pass
     * plain text: an already-encrypted value would be encrypted again, and getLastLoginPwd would
     * then return ciphertext.
     */
    override fun setLastLoginPwd(context: Context?, password: String?) {
        var encryptedPassword: String? = password
        if (StringUtils.isNotEmpty(password)) {
            encryptedPassword = CipherHelper.getInstance().encrypt(password)
        }
        super.setString(context, "PREF_PWD",
            encryptedPassword
        )
    }

    fun setMigrateCodeLoginState(context: Context?, state: Boolean){
        SharePreferenceUtils.putBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN",
            state
        )
    }

    /**
     * Pairs with getShowAgeClassificationDialog, where only the value 1 reads back as true.
     */
    fun setShowAgeClassificationDialog(context: Context?, state: Int){
        SharePreferenceUtils.putInt(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE,
            "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", state
        )
    }

    fun setShowPrivacyRule(context: Context?,rule:Int){
        SharePreferenceUtils.putInt(context, "PREF_SHOW_PRIVACY_RULE",rule)
    }

    /**
     * getUserMode returns "2" when nothing is stored under this key.
     */
    fun setUserMode(context: Context?, userMode: String?){
        SharePreferenceUtils.putString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE",
            userMode
        )
    }

    /**
     * optString turns a missing JSON key into "", so a flag or name the server leaves out is
     * overwritten with "" rather than kept. A null dataObject changes nothing.
     */
    fun updateUserBindInfo(context: Context?,type: UserType, dataObject: JSONObject?){
        dataObject?.run {
            val isBindGP = optString("IS_BIND_GP")
            GlobalUserInformation.apply {
                setBindGooglePlay(isBindGP)
            }
            val gpName = optString("GP_NAME")
            GlobalUserInformation.apply {
                setGpName(gpName)
            }
            val gpAccount = optString("GP_ACCOUNT")
            GlobalUserInformation.apply {
                setGpAccount(gpAccount)
            }

            val isBindFB = optString("IS_BIND_FB")
            GlobalUserInformation.apply {
                setBindFacebook(isBindFB)
            }
            val fbName = optString("FB_NAME")
            GlobalUserInformation.apply {
                setFbName(fbName)
            }
            val fbAccount = optString("FB_ACCOUNT")
            GlobalUserInformation.apply {
                setFbAccount(fbAccount)
            }

            val isBindTW = optString("IS_BIND_TW")
            GlobalUserInformation.apply {
                setBindTwitter(isBindTW)
            }
            val twName = optString("TW_NAME")
            GlobalUserInformation.apply {
                setTwName(twName)
            }
            val twAccount = optString("TW_ACCOUNT")
            GlobalUserInformation.apply {
                setTwAccount(twAccount)
            }

            val isBindLine = optString("IS_BIND_LINE")
            GlobalUserInformation.apply {
                setBindLine(isBindLine)
            }
            val lineName = optString("LINE_NAME")
            GlobalUserInformation.apply {
                setLineName(lineName)
            }
            val lineAccount = optString("LINE_ACCOUNT")
            GlobalUserInformation.apply {
                setLineAccount(lineAccount)
            }

            val isBindNaver = optString("IS_BIND_NAVER")
            GlobalUserInformation.apply {
                setBindNaver(isBindNaver)
            }
            val naverName = optString("NAVER_NAME")
            GlobalUserInformation.apply {
                setNaverName(naverName)
            }
            val naverAccount = optString("NAVER_ACCOUNT")
            GlobalUserInformation.apply {
                setNaverAccount(naverAccount)
            }

            // The JSON key is IS_BIND_HW, but the value is stored under PREF_IS_BIND_HUAWEI, the
            // key that isBindHuawei reads.
            val isBindHuawei = optString("IS_BIND_HW")
            GlobalUserInformation.apply {
                setBindHuawei(isBindHuawei)
            }
            val huaweiName = optString("HUAWEI_NAME")
            GlobalUserInformation.apply {
                setHuaweiName(huaweiName)
            }
            val huaweiAccount = optString("HUAWEI_ACCOUNT")
            GlobalUserInformation.apply {
                setHuaweiAccount(huaweiAccount)
            }

            val isBindPGS = optString("IS_BIND_PGS")
            GlobalUserInformation.apply {
                setBindPGS(isBindPGS)
            }

            val isBindVK = optString("IS_BIND_VK")
            GlobalUserInformation.apply {
                setBindVK(isBindVK)
            }
            val vkName = optString("VK_NAME")
            GlobalUserInformation.apply {
                setVKName(vkName)
            }
            val vkAccount = optString("VK_ACCOUNT")
            GlobalUserInformation.apply {
                setVKAccount(vkAccount)
            }

            val isBindEmail = optString("IS_BIND_EMAIL")
            GlobalUserInformation.apply {
                setBindEmail(isBindEmail)
            }
            // EMAIL_NAME is set only in GlobalUserInformation and is left out of the bundle below.
            val emailName = optString("EMAIL_NAME")
            GlobalUserInformation.apply {
                setEmailName(emailName)
            }

            // Gathers the other 23 values into one bundle so the parent writes them to the
            // realtime store together. The keys are the same names the getters above request, and
            // 32 is only an initial capacity.
            val bundle = Bundle(32).apply {
                putString("PREF_IS_BIND_GP", isBindGP)
                putString("PREF_GP_NAME", gpName)
                putString("PREF_GP_ACCOUNT", gpAccount)
                putString("PREF_IS_BIND_FB", isBindFB)
                putString("PREF_FB_NAME", fbName)
                putString("PREF_FB_ACCOUNT", fbAccount)
                putString("PREF_IS_BIND_TW", isBindTW)
                putString("PREF_TW_NAME", twName)
                putString("PREF_TW_ACCOUNT", twAccount)
                putString("PREF_IS_BIND_LINE", isBindLine)
                putString("PREF_LINE_NAME", lineName)
                putString("PREF_LINE_ACCOUNT", lineAccount)
                putString("PREF_IS_BIND_NAVER", isBindNaver)
                putString("PREF_NAVER_NAME", naverName)
                putString("PREF_NAVER_ACCOUNT", naverAccount)
                putString("PREF_IS_BIND_HUAWEI", isBindHuawei)
                putString("PREF_HUAWEI_NAME", huaweiName)
                putString("PREF_HUAWEI_ACCOUNT", huaweiAccount)
                putString("PREF_IS_BIND_VK", isBindVK)
                putString("PREF_VK_NAME", vkName)
                putString("PREF_VK_ACCOUNT", vkAccount)
                putString("PREF_IS_BIND_EMAIL", isBindEmail)
                putString("PREF_IS_BIND_PGS", isBindPGS)

            }
            super.setRealtimeBundle(context,bundle)
        }

    }

    /**
     * The parent update runs first. DISPLAY_NAME and AREA are applied only when present, so a
     * response without them keeps the current values. The display name is both stored and kept in
     * GlobalUserInformation, while the area is kept in memory only.
     */
    override fun updateUserProfileInApps(
        context: Context?,
        userType: UserType?,
        data: JSONObject?
    ) {
        super.updateUserProfileInApps(context, userType, data)

        data?.takeIf { it.has("DISPLAY_NAME") }?.let {
            val displayName = it.optString("DISPLAY_NAME")
            setDisplayName(context, displayName)
            GlobalUserInformation.apply {
                setDisplayName(displayName)
            }

        }
        data?.takeIf { it.has("AREA") }?.let {
            val area = it.optString("AREA")
            GlobalUserInformation.apply {
                this.area = area
            }
        }
    }

    /**
     * Credentials are saved only for NORMAL_TYPE with a non-empty username and password; for
     * example, a third-party login leaves the previous last account in place. The user type and
     * the auto-login flag are set on every call.
     */
    override fun updateUserProfileInMemory(
        context: Context?,
        username: String?,
        pwd: String?,
        userType: UserType
    ) {
        //1. 本地存储相关信息
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(
                pwd
            )
        ) {
            // 正常登录的账号，记录账号和密码
            setLastLoginAccount(context, username)
            // Both calls take the plain password and encrypt it themselves.
            setLastLoginPwd(context, pwd)
            addAccountInfo(context, username, pwd)
        }
        setUserType(context, userType)
        // Set to true on every call, whatever the user type.
        setAutoLoginFlag(context, true)
    }

}
