/*
 * Drives the SDK's web entry points (FAQ, local FAQ, opening a link, user center) through SqUtil
 * and sdkApi(), then checks the intent each one starts, the URL and query parameters the shown
 * WebView loaded, and the callbacks or dialogs that follow. Most tests record started().size()
 * before the step, so startedByStep can demand exactly one new intent. login() runs first wherever
 * the page depends on a user, and it keeps the userId that the later uid and loginUID checks
 * compare against. shownWebView is the shared check that the intent targets the SDK's WebView
 * activity and that the top screen loaded that URL with the named JavaScript bridge.
 */
package com.lanrato.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.webview.view.CommonDialogWebView;
import com.lanrato.sdk.SDKActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's web pages: FAQ, local FAQ, links and the user center, each opened as the game opens
 * it, with the page's URL and parameters and the screen it shows.
 */
public class WebPagesTest extends GameTest {

    private static final String BRAND = "static-one.example";
    private static final String FAQ = "https://gabres." + BRAND + "/platform/support.html#/mylist?";
    private static final String DIR_LOGIN = "https://gpassport." + BRAND + "/login/dirLogin?";

    /**
     * Set only by login(); the FAQ, link and user-center tests match the uid and loginUID
     * parameters against it.
     */
    private String userId;

    private void login() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        // Takes the first loginSuccess message sent to the game, so it expects this to be the
        // test's first login.
        userId = new org.json.JSONObject(unity("loginSuccess").get(0)).getString("userId");
    }

    /** The one intent started by the step just run. */
    private Intent startedByStep(int before) {
        // A step that starts two activities, or none, fails here rather than handing back the
        // wrong intent; index before is the first new one.
        assertEquals(before + 1, started().size());
        return started().get(before);
    }

    /** The web page the top screen shows. */
    private WebView page() {
        // The page is the first child of the fl_content_view container; if any other view sat
        // there, the cast would fail.
        return (WebView) ((ViewGroup) find("fl_content_view")).getChildAt(0);
    }

    /** Checks the intent opens WebViewActivity with the global bridge and content view, and the screen shows its URL. */
    private String shownWebView(Intent intent) {
        assertEquals("com.lanrato.riversdk.core.webveiew.WebViewActivity", intent.getComponent().getClassName());
        assertEquals("com.lanrato.riversdk.global.webview.model.GlobalJSMethod", intent.getStringExtra("JS_METHOD_CLASS_PATH"));
        assertEquals("com.lanrato.riversdk.global.webview.view.GlobalWebContentView", intent.getStringExtra("CONTENT_VIEW_PATH"));
        String url = intent.getStringExtra("URL");
        // The page must have loaded exactly the URL the intent carried, so the URL checks on the
        // intent also describe what is shown.
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        // The bridge must be registered under the name the intent gives, not a fixed one.
        assertTrue(shadowOf(page()).getJavascriptInterface(intent.getStringExtra("INJECT_OBJECT_NAME")) != null);
        return url;
    }

    @Test
    public void faqOpensTheSupportPageWithThePublicParameters() {
        SqUtil.openFAQ();
        settle();
        // The '#/mylist?' fragment sits before the query. Without this replace, Uri would treat
        // every parameter as part of the fragment, and getQueryParameter would return null.
        Uri url = Uri.parse(shownWebView(startedByStep(0)).replace("#/mylist?", "?"));
        assertTrue(url.toString(), url.toString().startsWith(FAQ.replace("#/mylist?", "?")));
        assertEquals(string("PRODUCTID"), url.getQueryParameter("gameId"));
        // Logged out, loginUID is present but empty: getQueryParameter gives "" for "loginUID="
        // and null when it is absent, so this tells the two apart.
        assertEquals("", url.getQueryParameter("loginUID"));
        // Back on the page's first screen closes it
        Activity shown = (Activity) ((MutableContextWrapper) page().getContext()).getBaseContext();
        back();
        assertTrue(shown.isDestroyed());
    }

    @Test
    public void fiveLogoTapsUploadTheLogEachTime() {
        SqUtil.openFAQ();
        settle();
        for (int round = 1; round <= 2; round++) {
            for (int tap = 0; tap < 5; tap++) {
                click("iv_sdk_icon");
            }
            List<String> finished = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GlobalWebContentView")) {
                if (item.msg.startsWith("salvageLog onFinished task=")) {
                    // The task name is the text after the first '=' in the log message.
                    finished.add(item.msg.substring(item.msg.indexOf('=') + 1));
                }
            }
            assertEquals(round, finished.size());
            assertNotNull(BackendStandIn.uploadedFile(finished.get(round - 1)));
            assertFalse(new File(app.getCacheDir(), finished.get(round - 1)).exists());
        }
    }

    @Test
    public void faqWhenLoggedInGoesThroughTheDirectLogin() throws Exception {
        login();
        // Counted after login, so intents started during login are not taken for the FAQ's.
        int before = started().size();
        SqUtil.openFAQ();
        settle();
        Uri url = Uri.parse(shownWebView(startedByStep(before)));
        // Logged in, the FAQ is wrapped in dirLogin: uid and gameCode go on the outer URL, and the
        // FAQ URL with loginUID goes in forward.
        assertTrue(url.toString(), url.toString().startsWith(DIR_LOGIN));
        assertEquals(userId, url.getQueryParameter("uid"));
        assertEquals(string("GAMECODE"), url.getQueryParameter("gameCode"));
        String forward = url.getQueryParameter("forward");
        assertTrue(forward, forward.startsWith(FAQ) && forward.contains("loginUID=" + userId));
    }

    @Test
    public void localFaqOpensTheGamesPageForTheLanguage() throws Exception {
        SqUtil.sqSDKSetLocalLanguage("2"); // English (US)
        sdkApi().sqSDKPresentLocalFAQView(game, null);
        settle();
        assertEquals("file:///android_asset/faq/rvdemo/en-US/index.html", shownWebView(startedByStep(0)));
    }

    @Test
    public void localFaqFallsBackToTheDefaultLanguage() throws Exception {
        SqUtil.sqSDKSetLocalLanguage("7"); // Japanese, which the game has no FAQ page for
        sdkApi().sqSDKPresentLocalFAQView(game, null);
        settle();
        // Same path as for English in the test above, so a language without a page gives the en-US
        // page.
        assertEquals("file:///android_asset/faq/rvdemo/en-US/index.html", shownWebView(startedByStep(0)));
    }

    @Test
    public void linkFromTheGameOpensInTheWebViewWithTheLoginParameters() throws Exception {
        login();
        int before = started().size();
        SqUtil.OpenLink("https://news.example/event?id=7");
        settle();
        Uri url = Uri.parse(shownWebView(startedByStep(before)));
        // A link opened through SqUtil gets the same dirLogin wrapping as the FAQ; the game's own
        // host and id survive inside forward.
        assertTrue(url.toString(), url.toString().startsWith(DIR_LOGIN));
        assertEquals(userId, url.getQueryParameter("uid"));
        Uri forward = Uri.parse(url.getQueryParameter("forward"));
        assertEquals("news.example", forward.getHost());
        assertEquals("7", forward.getQueryParameter("id"));
        assertEquals(userId, forward.getQueryParameter("loginUID"));
        // the game's callback hears the page shown and, once closed, dismissed
        assertEquals(List.of("faq: onViewShow"), viewEvents());
        click("iv_close");
        assertEquals(List.of("faq: onViewShow", "faq: onViewDismiss"), viewEvents());
    }

    private static List<String> viewEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKActivity.TAG)) {
            if (item.msg.startsWith("faq: onView")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void linkWithoutCallbackOpensTheBrowserUnchanged() throws Exception {
        login();
        int before = started().size();
        // With a null callback the SDK starts an ACTION_VIEW intent with the URL untouched, even
        // though the player is logged in.
        sdkApi().sqSDKOpenLink(game, "https://news.example/event?id=7", null);
        settle();
        Intent intent = startedByStep(before);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/event?id=7", intent.getDataString());
    }

    @Test
    public void linkInStyleTwoShowsTheDialogWebView() throws Exception {
        final List<String> events = new ArrayList<>();
        Bundle ext = new Bundle();
        ext.putInt("OPEN_WEBVIEW_STYLE", 2);
        ext.putBoolean("NEED_LOGIN_STATUS", false);
        ext.putBoolean("HIDE_BACK_ICON", true);
        sdkApi().sqSDKOpenLink(game, "https://news.example/event?id=7", ext, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                events.add("show");
            }

            @Override
            public void onViewDismiss() {
                events.add("dismiss");
            }
        });
        settle();
        // Style 2 starts no activity; the page shows in a CommonDialogWebView, and with
        // NEED_LOGIN_STATUS false the URL loads unchanged.
        assertTrue(started().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialogWebView && dialog.isShowing());
        assertEquals("https://news.example/event?id=7", shadowOf(page()).getLastLoadedUrl());
        // Both views are looked up by resource name inside the dialog and must be INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(app.getResources().getIdentifier("iv_back", "id", app.getPackageName())).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(app.getResources().getIdentifier("iv_sdk_icon", "id", app.getPackageName())).getVisibility());
        click("iv_close");
        assertFalse(dialog.isShowing());
        // The callback passed in directly hears show and then dismiss, once each.
        assertEquals(List.of("show", "dismiss"), events);
    }

    @Test
    public void userCenterAsksForLoginFirst() {
        SqUtil.requestSDKUserProfile();
        settle();
        assertEquals(string("g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        // Logged out, the request ends at the toast and starts no page.
        assertTrue(started().isEmpty());
    }

    @Test
    public void userCenterOpensThePassportPage() throws Exception {
        login();
        int before = started().size();
        SqUtil.requestSDKUserProfile();
        settle();
        // The passport page carries a '#/home?' fragment, replaced for the same reason as the
        // FAQ's.
        Uri url = Uri.parse(shownWebView(startedByStep(before)).replace("#/home?", "?"));
        assertTrue(url.toString(), url.toString().startsWith("https://gabres." + BRAND + "/platform/passport.html?"));
        assertEquals(userId, url.getQueryParameter("loginUID"));
        assertEquals("4", url.getQueryParameter("originUserType")); // a guest, in the page's numbering
        // The user center is opened directly, not wrapped in dirLogin.
        assertNull(url.getQueryParameter("forward"));

        // Values for the Facebook login that follows; the finally block clears them so they do not
        // reach later tests in the same JVM.
        System.setProperty("stubs.facebook.accessToken", "fb-token");
        System.setProperty("stubs.facebook.userId", "fb-1");
        try {
            sdkApi().sqSDKPlatformLogin(game, UserType.FACEBOOK_TYPE, new Results() { });
            settle();
            // Counted again after the platform login, so only the second user-center page is
            // picked.
            before = started().size();
            SqUtil.requestSDKUserProfile();
            settle();
            url = Uri.parse(shownWebView(startedByStep(before)).replace("#/home?", "?"));
            // After the Facebook login, the same page reports originUserType 1 instead of the
            // guest's 4.
            assertEquals("1", url.getQueryParameter("originUserType"));
        } finally {
            System.clearProperty("stubs.facebook.accessToken");
            System.clearProperty("stubs.facebook.userId");
        }
    }
}
