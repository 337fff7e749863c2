package com.lanrato.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.login.view.dialog.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.dialog.RefusePrivacyDialog;
import com.lanrato.sdk.SqUtil;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * The SDK's dialogs as its own code shows them: the update prompt, and the privacy check before the
 * user center (the backend's privacy rule 5: the Korean privacy page, then the refusal prompt).
 */
public class DialogsTest extends GameTest {

    @BeforeClass
    public static void koreanPrivacyRule() {
        // read by the backend stand-in's init reply; this class runs in a JVM of its own
        System.setProperty("stubs.privacy.rule", "5");
    }

    /**
     * The most recent dialog, which must still be showing.
     */
    private static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Resolves the view id from its name in the app's resources and returns that TextView's text.
     */
    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())))
                .getText().toString();
    }

    /**
     * The start's version check (the init chain) when the backend names a later version: the update
     * prompt, whose button opens the store page the reply names.
     */
    @Test
    public void updateDialogShowsWhenAnUpdateIsDue() throws Exception {
        String storePage = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        System.setProperty("stubs.update.latestVersion", "99.0");
        System.setProperty("stubs.update.url", storePage);
        // Runs init again, which sends a second version-check request.
        sdkApi().sqSDKInit(game, null);
        settle();
        // Cleared once init has run, so later version checks get the default reply.
        System.clearProperty("stubs.update.latestVersion");
        // get(1) is this init's request, because get(0) came from the start before the test.
        assertEquals("100", BackendStandIn.requests("startup_login_cv").get(1).get("sdkVersion"));
        AlertDialog dialog = (AlertDialog) latest();
        assertEquals(string("g1_sdk_update_message"), shadowOf(dialog).getTitle().toString());
        assertEquals(string("g1_sdk_update_dialog_text"), shadowOf(dialog).getMessage().toString());
        assertEquals(string("g1_sdk_update_btn_text"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        int before = started().size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The first intent started after the click.
        Intent intent = started().get(before);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(storePage, intent.getDataString());
        // The prompt stays open after the button opens the store page.
        assertTrue(dialog.isShowing());
    }

    /** No later version named: the start asked the version check, shows no dialog and answers the game. */
    @Test
    public void noUpdateDialogWhenNoneIsDue() {
        // Only the start's own version check was sent.
        assertEquals(1, BackendStandIn.requests("startup_login_cv").size());
        // No dialog was shown at any point.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, unity("sdkInitSuccess").size());
    }

    /** Signs in and asks for the user center: the Korean privacy page shows first. */
    private SDKJSMethod privacyPage() {
        SqUtil.sqSDKAutoLogin();
        settle();
        SqUtil.requestSDKUserProfile();
        settle();
        Dialog dialog = latest();
        // Rule 5 puts the Korean privacy dialog before the user center.
        assertTrue(dialog instanceof KoreaWebPrivacyDialog);
        // The page's WebView is the first child of the dialog's content container.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(
                app.getResources().getIdentifier("fl_content_view", "id", app.getPackageName()))).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://gabres.static-one.example/platform/terms.html#/?"));
        return (SDKJSMethod) shadowOf(page).getJavascriptInterface("sdkCtrl");
    }

    @Test
    public void userCenterOpensOnceThePrivacyPageIsAgreedTo() {
        SDKJSMethod sdkCtrl = privacyPage();
        int before = started().size();
        // Agreeing as the page does, with consentMode "1".
        sdkCtrl.callNative("viewProtocolFinish", "{\"consentMode\":\"1\"}");
        settle();
        // The privacy dialog closes and the next started activity carries the user center page as
        // its URL extra.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(started().get(before).getStringExtra("URL").startsWith("https://gabres.static-one.example/platform/passport.html#/home?"));
    }

    @Test
    public void leavingThePrivacyPageShowsTheRefusalPrompt() {
        SDKJSMethod sdkCtrl = privacyPage();
        int before = started().size();
        // exitApp from the page shows the refusal prompt instead of leaving.
        sdkCtrl.callNative("exitApp", "{}");
        settle();
        Dialog dialog = latest();
        assertTrue(dialog instanceof RefusePrivacyDialog);
        // The prompt's text is the refusal-tips string formatted with the brand email string.
        assertEquals(app.getString(app.getResources().getIdentifier("g1_korea_privacy_refuse_tips", "string", app.getPackageName()),
                string("g1_sdk_brand_email")), text(dialog, "tv_refuse_content"));
        click("btn_confirm");
        assertFalse(dialog.isShowing());
        // Confirming the refusal starts nothing, so the user center is not opened.
        assertEquals(before, started().size());
    }

    @Test
    public void unknownEmailAsksToCreateTheAccount() throws Exception {
        String email = "new.player@example.com";
        Results login = new Results() { };
        // Opens the email login form; login records the result the game gets.
        sdkApi().sqSDKPlatformLogin(game, UserType.EMAIL_TYPE, login);
        settle();
        type("et_account", email);
        // The first login click, with only the account typed, comes before the code field is
        // filled.
        click("btn_login");
        // the code the backend stand-in mails: the first 8 hex digits of md5(email + secret), mod 10^6
        byte[] md5 = MessageDigest.getInstance("MD5").digest((email + string("SECRETKEY")).getBytes("UTF-8"));
        // The code is padded to six digits with leading zeros; for example, 4321 gives "004321".
        type("et_verify_code", String.format("%06d", new BigInteger(1, md5).shiftRight(96).longValue() % 1_000_000));
        // Ticks the privacy agreement, which the second login click needs.
        click("iv_agree_privacy");
        click("btn_login");
        Dialog dialog = latest();
        assertTrue(dialog instanceof CommonDialog);
        assertEquals(string("g1_sdk_create_account_tip"), text(dialog, "tv_sdk_dialog_content"));
        assertEquals(string("g1_sdk_create_account_comfirm_tip"), text(dialog, "btn_dialog_confirm"));
        assertEquals(string("g1_sdk_create_account_cancel_tip"), text(dialog, "btn_dialog_cancel"));
        click("btn_dialog_confirm");
        assertFalse(dialog.isShowing());
        // Confirming creates the account and completes the login once, with code 1 and the email
        // user type.
        assertEquals(List.of(1), login.codes);
        assertEquals("EMAIL_TYPE", login.params.get(0).get("userType"));
    }
}
