/*
 * Acts on tapped push notifications: it reads the notification bundle to open a share, a web view
 * or a browser, and it reports which notifications were clicked. Each server call and UI action
 * goes through one shared ServerNotificationPresenter. The sendIds list is shared by
 * onNotificationClick and reportNotificationClick. Click ids pile up there while the user is
 * logged out. They are sent and removed by the next reportNotificationClick call. The Firebase
 * token is uploaded only when its encoded form differs from the token saved in mFirebaseDao.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.EncodingUtil
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.firebase.ResultCallback2
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper
import com.lanrato.riversdk.core.firebase.manager.FirebaseNotificationManager
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor

/**
 *
 * Description : 国际服FirebaseRemote管理类
 */
object GlobalFirebaseManager : FirebaseNotificationManager() {

    // 存储已点击的notification的id列表
    private val sendIds = ArrayList<String>()
    /**
     * This is the single presenter behind every route, statistic, dialog and token upload in this
     * object.
     */
    private val presenter = ServerNotificationPresenter();

    /**
     * Picks at most one action, and the first matching branch wins. For example, if FUNCTION_TYPE
     * is empty and JUMP_URL is set, the web view opens with JUMP_URL even when FUNCTION_OPEN is
     * "browser". If no branch matches, nothing opens.
     */
    override fun executeRoute(activity: Activity, bundle: Bundle) {
        val functionType = bundle.getString("FUNCTION_TYPE");
        val functionOpen = bundle.getString("FUNCTION_OPEN")
        val forwardLink = bundle.getString("FORWARD_LINK")
        val jumpUrl = bundle.getString("JUMP_URL")

        // The extra carries the role fields plus "url". The url defaults to FORWARD_LINK and is
        // replaced by JUMP_URL only in the first branch.
        val extra = Bundle(8);
        extra.putString("roleId", roleData.roleId);
        extra.putString("roleName", roleData.roleName);
        extra.putString("roleLevel", roleData.roleLevel);
        extra.putString("serverId", roleData.serverId);
        extra.putString("url", forwardLink)
        if(StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            extra.putString("url", jumpUrl)
            presenter.openWebView(activity, extra)
        }else if(functionType == "fb_share") {
            presenter.facebookShare(activity, roleData, forwardLink)
        } else if(functionType == "fb_social") {
            presenter.openFBSocialCenter(activity, roleData)
        } else if(functionOpen == "browser") {
            presenter.openBrowser(activity, extra)
        }else if(functionOpen == "webview") {
            presenter.openWebView(activity, extra)
        }
    }

    /**
     * The push_click event is always tracked. The id is reported at once only when logged in;
     * otherwise it stays queued until reportNotificationClick runs later.
     */
    override fun onNotificationClick(context: Context?, sendId: String) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=$context sendId=$sendId")
        sendIds.add(sendId)
        val map = mutableMapOf<String, Any>("sendId" to sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", map)
        if(UserInformation.getInstance().getLoginStatus()) {
            reportNotificationClick(context)
        }
    }

    /**
     * Drains the whole queue. Each id is handed to the presenter, which starts an asynchronous
     * request, and is removed right away whatever that request's outcome. Iterator.remove allows
     * removal during the traversal.
     */
    override fun reportNotificationClick(context: Context?) {
        val iterator = sendIds.iterator()
        while (iterator.hasNext()) {
            val sendId = iterator.next()
            presenter.statisticNotificationClick(context, sendId);
            iterator.remove();
        }
    }

    override fun showPermissionDialog(activity: Activity) {
        presenter.showPermissionDialog(activity)
    }

    /**
     * The raw token is encoded with EncodingUtil before it is compared, so the saved token is
     * matched in its encoded form. An equal token causes no upload.
     */
    override fun uploadFirebaseTokenToServer(activity: Activity) {
        val applicationContext = activity.applicationContext
        FirebaseWrapper.getInstance().getInstanceId(applicationContext, object : ResultCallback2<String> {
            override fun onSuccess(token: String) {
                val firebaseToken = EncodingUtil.encode(token.toByteArray())
                val currentToken = mFirebaseDao.getSavedToken(applicationContext);
                if (currentToken != firebaseToken) {
                    // The project id comes from the string resource named gcm_defaultSenderId,
                    // looked up by name at runtime.
                    val firebaseProjectId = applicationContext.getString(ResourceUtils.getStringId(applicationContext, "gcm_defaultSenderId"))
                    presenter.uploadFirebaseTokenToServer(applicationContext, firebaseToken, firebaseProjectId)
                }
            }

            // A failure to get the token is only logged; nothing retries here.
            override fun onFailed(code: Int, msg: String) {
                LogHelper.w("FirebaseManager", "uploadFirebaseTokenToServer onFailed msg=$msg")
            }
        })
    }

}
