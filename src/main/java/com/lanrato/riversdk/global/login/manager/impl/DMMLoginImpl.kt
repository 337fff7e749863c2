/*
 * Runs the DMM login: autoLogin resolves which user type to log in as and hands off to the
 * inherited doLoginAction. requestServerForDMM builds a signed request and posts it through the
 * inherited requestServerByCoroutine. DMM credentials passed in are cached in
 * GlobalUserInformation, and a call that lacks either value uses that cache instead, so the
 * request carries whatever an earlier call stored.
 */
package com.lanrato.riversdk.global.login.manager.impl

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.LoginCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao
import com.lanrato.riversdk.global.model.GlobalUserInformation

internal class DMMLoginImpl : DirectLoginImpl() {

    override fun autoLogin(activity: Activity, callback: LoginCallback<Map<String, String>>) {
        // Starts as DMM_TYPE. Only a stored type that is non-empty and differs from NULL_TYPE's
        // string replaces it, so when nothing is stored, DMM_TYPE is kept.
        var userType = UserType.DMM_TYPE
        val type = GlobalLoginDao.getUserType(activity)
        if (!StringUtils.isEmpty(type) && UserType.NULL_TYPE.toString() != type) {
            userType = UserType.toUserType(type)
        }
        doLoginAction(activity, userType, null, callback)
    }

    override fun requestServerForDMM(activity: Activity, dmmGamesId: String?, dmmGamesIdSignature: String?, isAutoLogin: Boolean, callback: LoginCallback<Map<String, String>>) {
        var userId = dmmGamesId
        var signature = dmmGamesIdSignature
        // The third platform is set before any request is built, so it is already set even if
        // signing or sending fails later.
        UserInformation.getInstance().setThirdPlatform("dmm")

        val timeStamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().configDataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configDataMap.getStringData("SECRETKEY")
        // If either value is empty, both the id and the signature come from the cache, so a given
        // value is never paired with a cached one. Otherwise the given pair replaces the cache.
        if (StringUtils.isEmpty(dmmGamesIdSignature) || StringUtils.isEmpty(dmmGamesId)) {
            signature = GlobalUserInformation.dmmGamesIdSignature
            userId = GlobalUserInformation.dmmGamesId
        } else {
            GlobalUserInformation.setDmmLoginInfo(dmmGamesId as String, dmmGamesIdSignature as String)
        }

        // The sign input is a plain concatenation in a fixed order: signature, user id, game code,
        // timestamp, secret key. The secret key itself is never put in the bundle; only the
        // resulting sign is.
        val signData = signature + userId + gameCode + timeStamp + secretKey

        val sign = SignUtils.sign(signData)

        // 8 is only an initial capacity; six entries are put.
        val requestBundle = Bundle(8)

        requestBundle.putString("dmmUserId", userId)
        requestBundle.putString("dmmGamesIdSignature", signature)
        requestBundle.putString("timeStamp", timeStamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)
        // The result is always tagged DMM_TYPE and uses the resolved userId, whether it came from
        // the arguments or the cache.
        requestServerByCoroutine(activity, GlobalURLConstant.DMMLoginUrl, requestBundle, UserType.DMM_TYPE, userId, callback)
    }

}
