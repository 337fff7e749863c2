package com.lanrato.riversdk.global.net

import android.webkit.WebView
import android.widget.FrameLayout
import com.lanrato.riversdk.common.utils.BuildInfoUtil
import com.lanrato.riversdk.common.utils.SharePreferenceUtils
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod
import com.lanrato.sdk.SqUtil
import com.lanrato.sdk.launcher.GameTest
import com.lanrato.stubserver.BackendStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's requests as it sends them to the backend stand-in: signed, answered and read back.
 */
class NetworkTest : GameTest() {

    /**
     * Init's host upgrade (sdkInit/reserveDomain) names the app's package and version; the signed
     * host list is read and stored.
     */
    @Test
    fun hostUpgradeAtStartKeepsTheSignedHostList() {
        assertEquals(1, BackendStandIn.replies("sdkInit/reserveDomain").size)
        val request = BackendStandIn.requests("sdkInit/reserveDomain")[0]
        assertEquals(app.packageName, request["packageName"])
        assertEquals(BuildInfoUtil.getBuildVersion(app), request["packageVersion"])
        assertEquals("static-one.example-9,",
            SharePreferenceUtils.getString(app, "RIVERSDK_HOSTDR_SP_STORAGE", "PREF_API_HOSTS", ""))
    }

    /**
     * A request signed with another secret than the backend's is refused (-900101); add_server's
     * refusal is logged, not kept to be sent again as a lost one is.
     */
    @Test
    fun requestWithABadSignIsRefused() {
        BackendStandIn.stop()
        BackendStandIn.start("another-secret")
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"3\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"1\",\"money\":\"50\"}")
        settle()
        assertEquals(-900101, JSONObject(BackendStandIn.replies("add_server")[0]).getInt("error_code"))
        assertEquals("", SharePreferenceUtils.getString(app, "RIVERSDK_DATASTORE_SP_STORAGE", "PREF_OFFLINE_RECORDS", ""))
    }

    /**
     * A -900245 reply shows the captcha page; its answer sends the request again with the ticket,
     * and the caller gets that reply.
     */
    @Test
    fun captchaAnswerSendsTheRequestAgainWithItsTicket() {
        System.setProperty("stubs.backend.captchaPaths", "email_login/send_ebl")
        var reply: JSONObject? = null
        GlobalScope.launch(Dispatchers.Main) {
            reply = BusinessRequestUtil.postRequestServer(game, GlobalURLConstant.sendEmailCodeUrl,
                mapOf("email" to "player@mail.example"))
        }
        settle()
        assertEquals(null, reply)
        val page = (find("fl_content_view") as FrameLayout).getChildAt(0) as WebView
        (shadowOf(page).getJavascriptInterface("sdkCtrl") as GlobalJSMethod)
            .captchaVerifySuccess("{\"ticket\":\"t1\",\"randstr\":\"r1\"}")
        settle()

        assertEquals(-900245, JSONObject(BackendStandIn.replies("email_login/send_ebl")[0]).getInt("error_code"))
        assertEquals(1, reply!!.getInt("result"))
        assertEquals("player@mail.example", reply!!.getJSONObject("data").getString("email"))
    }
}
