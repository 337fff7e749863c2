package com.lanrato.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.sdk.SqUtil;
import com.lanrato.sdk.launcher.GameTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page's calls through the injected bridge (sdkCtrl.callNative, as a page makes them) reach the
 * SDK, and the reply reaches the page's callback.
 */
public class JSBridgeTest extends GameTest {

    /**
     * Set by openPage, which must run before call.
     */
    private WebView page;
    private String userId;

    /** The FAQ page, opened for a signed-in guest. */
    private void openPage() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        // The guest's id, compared later with the uid the page receives.
        userId = new JSONObject(unity("loginSuccess").get(0)).getString("userId");
        SqUtil.openFAQ();
        settle();
        // The page's WebView is the first child of fl_content_view.
        page = (WebView) ((ViewGroup) find("fl_content_view")).getChildAt(0);
    }

    /** The page calls method with params, naming onReply as its callback, and gets the reply. */
    private JSONObject call(String method, String params) throws Exception {
        SDKJSMethod sdkCtrl = (SDKJSMethod) shadowOf(page).getJavascriptInterface("sdkCtrl");
        // Adding the callback name makes the SDK answer by calling onReply on the page.
        sdkCtrl.callNative(method, new JSONObject(params).put("callback", "onReply").toString());
        settle();
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The reply must be one quoted string argument to onReply.
        assertTrue(script, script.startsWith("onReply(\"") && script.endsWith("\")"));
        // Wrapping the quoted argument in brackets lets JSONArray unescape it as a string literal,
        // which is then parsed as the reply; for example, onReply("{\"code\":\"1\"}") becomes
        // ["{\"code\":\"1\"}"], then {"code":"1"}.
        return new JSONObject(new JSONArray("[" + script.substring("onReply(".length(), script.length() - 1) + "]").getString(0));
    }

    @After
    public void signOutOfFacebook() {
        // Clearing both means a later test signs in with no Facebook account on the device.
        System.clearProperty("stubs.facebook.accessToken");
        System.clearProperty("stubs.facebook.userId");
    }

    @Test
    public void pageInfoReachesThePage() throws Exception {
        openPage();
        JSONObject reply = call("initPageInfo", "{}");
        assertEquals("1", reply.getString("code"));
        assertEquals(string("g1_sdk_init_success"), reply.getString("msg"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals(userId, data.getJSONObject("userInfo").getString("uid"));
        // The page receives nine bind entries.
        assertEquals(9, data.getJSONArray("bind_info").length());
        assertTrue(data.getString("loginPath").startsWith("https://gpassport.static-one.example/login/dirLogin?"));
    }

    @Test
    public void bindFromThePageLinksTheAccountBehindAProgressDialog() throws Exception {
        System.setProperty("stubs.facebook.accessToken", "fb-token-1");
        System.setProperty("stubs.facebook.userId", "fb-user-1");
        openPage();
        JSONObject reply = call("bindAccount", "{\"type\":\"fb\"}");
        assertEquals("1", reply.getString("code"));
        assertEquals(string("r1_sdk_bind_success"), reply.getString("msg"));
        // Index 1 of bind_info is the Facebook entry, as its type confirms.
        JSONObject facebook = reply.getJSONObject("data").getJSONArray("bind_info").getJSONObject(1);
        assertEquals("fb", facebook.getString("type"));
        // State "1" marks the account as linked; the failed bind leaves "0".
        assertEquals("1", facebook.getString("state"));
        boolean progressShown = false;
        // The progress dialog was shown during the bind and had closed by the time the reply came.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SDKProgressDialog) {
                progressShown = true;
                assertFalse(dialog.isShowing());
            }
        }
        assertTrue(progressShown);
    }

    @Test
    public void failedBindAnswersThePageWithCodeZero() throws Exception {
        openPage(); // no Facebook account on the device: the sign-in is cancelled
        JSONObject reply = call("bindAccount", "{\"type\":\"fb\"}");
        assertEquals("0", reply.getString("code"));
        // Only a non-empty message is required, not a fixed text.
        assertFalse(reply.getString("msg").isEmpty());
        assertEquals("0", reply.getJSONObject("data").getJSONArray("bind_info").getJSONObject(1).getString("state"));
    }
}
