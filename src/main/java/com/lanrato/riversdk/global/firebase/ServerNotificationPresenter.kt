/*
 * Carries out notification actions for GlobalFirebaseManager. It passes shares and pages to the
 * global share and web view utilities and shows the permission dialog. It also posts click
 * statistics and Firebase tokens to the server. The two network methods return at once and send
 * their POST in a GlobalScope coroutine, so callers get no result. Outcomes are only logged, and a
 * CoroutineNetException is caught and logged rather than thrown.
 */
package com.lanrato.riversdk.global.firebase

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.dialog.CommonDialogManager
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.lanrato.riversdk.core.util.NotificationUtils
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.dao.FirebaseDao
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.share.GlobalSocialShareManager
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ServerNotificationPresenter {

	/**
	 * facebook分享
	 *
	 * @param activity
	 */
	fun facebookShare(activity: Activity, roleData: RoleData, contentUrl: String?) {
		// The role fields are passed one by one; contentUrl may be null when the notification had
		// no FORWARD_LINK.
		GlobalSocialShareManager.facebookShare(activity, roleData.roleId, roleData.roleName, roleData.roleLevel, roleData.serverId, contentUrl)
	}

	fun openFBSocialCenter(activity: Activity, roleData: RoleData?) {
	}

	/**
	 * 打开内置浏览器
	 *
	 * @param activity
	 */
	fun openBrowser(activity: Activity, extra: Bundle?) {
		// Both web entry points tag the page as NOTIFICATION_FUNCTION and pass the extra bundle
		// through unchanged.
		GlobalWebViewUtil.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra)
	}

	/**
	 * 打开WebView
	 *
	 * @param activity
	 */
	fun openWebView(activity: Activity, extra: Bundle?) {
		GlobalWebViewUtil.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extra);
	}

	fun showPermissionDialog(activity: Activity) {
		CommonDialogManager.showPermissionDialog(activity)
	}

	/**
	 * Posts one SEND_ID per call. Success means the JSON field "result" equals 1. A null result,
	 * or any other value, takes the fail branch and logs "msg".
	 */
	fun statisticNotificationClick(context: Context?, sendId: String) {
		LogHelper.i(TAG, "statisticNotificationClick");
		GlobalScope.launch {
			val postParams = mutableMapOf(
				"SEND_ID" to sendId
			);
			try {
				val result = CoroutineNetRequestUtils.postRequestServer(GlobalURLConstant.reportNotificationClickUrl, RequestEntity.obtain(postParams));
				if ((result as JSONObject?)?.optInt("result") == 1) {
					LogHelper.i(TAG, "statisticNotificationClick success!")
				} else {
					LogHelper.w(TAG, "statisticNotificationClick fail! msg= " + (result as JSONObject?)?.optString("msg"))
				}
			} catch (e: CoroutineNetException) {
				LogHelper.e(TAG, "statisticNotificationClick error :" + e.message)
			}
		}
	}

	/**
	 * All parameters are read on the calling thread before the coroutine starts. Only the POST and
	 * its handling run asynchronously.
	 */
	fun uploadFirebaseTokenToServer(context: Context, firebaseToken: String, projectId: String) {
		LogHelper.i(TAG, "uploadTokenToServer firebaseToken=$firebaseToken projectId=$projectId")
		val parameters = Bundle(8)
		// gameId comes from the PRODUCTID entry of the SDK config map.
		parameters.putString("gameId", SDKInformation.getInstance().configDataMap.getStringData("PRODUCTID"))
		parameters.putString("loginAccount", UserInformation.getInstance().getLoginAccount())
		parameters.putString("userId", UserInformation.getInstance().getUserId())
		parameters.putString("firebaseToken", firebaseToken)
		parameters.putString("firebaseProjectId", projectId)
		// This flag records whether notifications are enabled at upload time: "1" if they are, "0"
		// if not.
		parameters.putString("isPushSettingOpened", if (NotificationUtils.areNotificationsEnabled(context.applicationContext)) "1" else "0")
		GlobalScope.launch {
			try {
				val result = CoroutineNetRequestUtils.postRequestServer(GlobalURLConstant.reportFirebaseTokenUrl, RequestEntity.obtain(parameters));
				// The token is saved through FirebaseDao only when "result" equals 1. On failure
				// or exception nothing is saved, and the method only logs.
				if ((result as JSONObject?)?.optInt("result") == 1) {
					LogHelper.i(TAG, "uploadFirebaseTokenToServer success!")
					FirebaseDao.getInstance().saveAccountData(context, firebaseToken)
				} else {
					LogHelper.w(TAG, "uploadFirebaseTokenToServer fail! msg= " + (result as JSONObject?)?.optString("msg"))
				}
			} catch (e: CoroutineNetException) {
				LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + e.message)
			}
		}
	}

	companion object {
		private const val TAG = "ServerNotificationPresenter"
	}
}
