/*
 * Singleton that registers the share handlers and award shares, runs a Facebook share, and after a
 * successful share sends the role data to the server to claim the share reward. initSocial fills
 * ShareManager. facebookShare goes through PlatformShareImpl directly and sends the reward request
 * from its own success callback. Every outcome is only logged, and nothing is returned to the
 * caller.
 */
package com.lanrato.riversdk.global.share

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.award.FacebookAwardShare
import com.lanrato.riversdk.award.KakaoAwardShare
import com.lanrato.riversdk.award.ShareAward
import com.lanrato.riversdk.award.TwitterAwardShare
import com.lanrato.riversdk.callback.Callback2
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.share.ShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.platformshare.PlatformShareImpl
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.share.BaseShareHandler
import com.lanrato.riversdk.share.FacebookShare
import com.lanrato.riversdk.share.KakaoShare
import com.lanrato.riversdk.share.LineShare
import com.lanrato.riversdk.share.MessengerShare
import com.lanrato.riversdk.share.TwitterShare
import com.lanrato.riversdk.share2.ShareContent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.EnumMap

/**
 * 分享管理类
 */
internal object GlobalSocialShareManager {

    private const val TAG = "GM99SocialShareManager"
    const val FB_SHARE = "fb_share"



    /**
     * FB分享入口
     */
    fun facebookShare(activity: Activity, roleId: String, roleName: String, roleLevel: String, serverId: String, contentUrl: String?) {
        val shareContent = ShareContent()
        shareContent.contentUrl = contentUrl
        // A new PlatformShareImpl is created on each call. The anonymous callback keeps activity
        // and the role fields until the share result arrives.
        PlatformShareImpl().forPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, shareContent, object : Callback2<Bundle> {
            override fun onCancel() {
                // Cancel and onError both route into onFailure, with code -1 for cancel, so every
                // failure ends in one warning log and no reward request.
                onFailure(-1, "user cancel!")
            }

            override fun onError(code: Int, msg: String, params: MutableMap<String, Any>) {
                onFailure(code, msg)
            }

            override fun onFailure(code: Int, msg: String) {
                LogHelper.w(TAG, "facebookShare onFailed code = $code msg = $msg")
            }

            override fun onSuccess(params: Bundle) {
                // Success is the only path to getShareReward. getString gives null when the bundle
                // has no "postId", and that null is simply logged.
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + params.getString("postId"))
                getShareReward(activity, roleId, roleName, roleLevel, serverId)
            }
        })

    }

    /**
     * 获取送奖信息
     */
    fun getShareReward(activity: Activity, roleId: String, roleName: String, roleLevel: String, serverId: String) {
        val requestBundle = Bundle(4)
        // Device, account and role fields go into one JSON object that is sent as the "params"
        // string.
        val requestContentData = JSONObject()
        requestContentData.put("device", SDKInformation.getInstance().deviceId)
        requestContentData.put("user", UserInformation.getInstance().loginAccount)
        requestContentData.put("role_name", roleName)
        requestContentData.put("role_id", roleId)
        requestContentData.put("role_level", roleLevel)
        requestContentData.put("sid", serverId)
        // game_id is read from the PRODUCTID entry of the SDK config.
        requestBundle.putString("game_id", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
        requestBundle.putString("params", requestContentData.toString())
        requestBundle.putString("action", FB_SHARE)

        // GlobalScope ties the request to no lifecycle. The method returns at once, and the
        // request keeps running after the activity finishes.
        GlobalScope.launch {
            try {
                // The reward counts as given only when the body is non-null and its "result" is 1.
                // optInt yields 0 for a missing field, so that case logs the server "msg" as a
                // failure.
                val result = CoroutineNetRequestUtils.getRequestServer(GlobalURLConstant.floatViewSdkExecuteUrl, RequestEntity.obtain(requestBundle)) as JSONObject?
                if (null != result && result.optInt("result") == 1) {
                    LogHelper.i(TAG, "getShareReward callbackSuccess!")
                } else {
                    LogHelper.w(TAG, "getShareReward fail! msg = " + result?.optString("msg"))
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // A CoroutineNetException is only logged; no caller learns of it.
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + e.message)
            }
        }
    }

    /**
     * 注册第三方分享
     */
    fun initSocial() {
        // EnumMap orders entries by SocialType. Five types get share handlers, but only Facebook,
        // Twitter and Kakao get award shares, matching GlobalAwardConfig.isSupportShareAward.
        val socialHandler: MutableMap<SocialType, BaseShareHandler> = EnumMap(SocialType::class.java)
        socialHandler[SocialType.FACEBOOK_TYPE] = FacebookShare()
        socialHandler[SocialType.MESSENGER_TYPE] = MessengerShare()
        socialHandler[SocialType.TWITTER_TYPE] = TwitterShare()
        socialHandler[SocialType.KAKAO_TYPE] = KakaoShare()
        socialHandler[SocialType.LINE_TYPE] = LineShare()

        val awardShare: MutableMap<SocialType, ShareAward> = EnumMap(SocialType::class.java)
        awardShare[SocialType.FACEBOOK_TYPE] = FacebookAwardShare()
        awardShare[SocialType.TWITTER_TYPE] = TwitterAwardShare()
        awardShare[SocialType.KAKAO_TYPE] = KakaoAwardShare()
        // Both maps go to the ShareManager singleton together in one register call.
        ShareManager.getInstance().register(socialHandler, awardShare)
    }
}
