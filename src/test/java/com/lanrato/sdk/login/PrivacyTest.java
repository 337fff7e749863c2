/*
 * Robolectric tests of two flows: the terms page shown before login under privacy rule 3, and the
 * welcome dialog shown after a login. beforeStart sets the backend rule before the SDK starts.
 * Each test logs in through autoLogin, answers the page by calling its viewProtocolFinish
 * directly, and counts what reached Unity with unity(...). After the terms are agreed to once, a
 * second login in the same test skips them. After a refusal they are asked again.
 */
package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrato.riversdk.global.login.view.dialog.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.dialog.WelcomeDialog;
import com.lanrato.sdk.SqUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy terms before login when the backend's privacy rule is 3 (the web terms page), and
 * the welcome dialog after a login.
 */
public class PrivacyTest extends LoginBase {

    @Override
    protected void beforeStart() {
        // Runs before the SDK starts, so rule 3 is in force from the first login.
        backendSettings("PRIVACY_RULE", "3");
    }

    private void autoLogin() throws Exception {
        Thread.sleep(1000);
        SqUtil.sqSDKAutoLogin();
        // Runs the work the login queued, so dialogs and Unity messages are there to check.
        settle();
    }

    @Test
    public void theTermsComeBeforeTheFirstLoginOnly() throws Exception {
        autoLogin();
        // The terms page holds the login, so Unity has no loginSuccess until the terms are agreed
        // to.
        assertTrue(unity("loginSuccess").isEmpty());
        ((GlobalWebPrivacyDialog.PrivacyJSMethod) page()).viewProtocolFinish("{}");
        settle();
        // Agreeing lets the held login finish, which gives exactly one success.
        assertEquals(1, unity("loginSuccess").size());
        autoLogin(); // agreed once: no terms again
        assertEquals(2, unity("loginSuccess").size());
    }

    @Test
    public void refusingTheTermsStopsTheLogin() throws Exception {
        autoLogin();
        back(); // the page can't go back itself: Host answers its Back question with false
        click("btn_confirm"); // refused
        // The refusal prompt is gone after its confirm button.
        assertFalse(shown("tv_refuse_content"));
        // A refusal sends neither a success nor a failure to Unity.
        assertTrue(unity("loginSuccess").isEmpty() && unity("loginFail").isEmpty());
        autoLogin(); // the terms are asked again
        ((GlobalWebPrivacyDialog.PrivacyJSMethod) page()).viewProtocolFinish("{}");
        settle();
        assertEquals(1, unity("loginSuccess").size());
    }

    /**
     * Gathers every WelcomeDialog among the shown dialogs, including ones that have since closed,
     * so its size counts the logins that were welcomed.
     */
    private static List<Dialog> welcomes() {
        List<Dialog> welcomes = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof WelcomeDialog) {
                welcomes.add(dialog);
            }
        }
        return welcomes;
    }

    @Test
    public void aLoginIsWelcomedByNameUnlessTheSettingsTurnItOff() throws Exception {
        autoLogin();
        ((GlobalWebPrivacyDialog.PrivacyJSMethod) page()).viewProtocolFinish("{}");
        settle();
        String uid = lastUnity("loginSuccess").getString("userId");
        Dialog welcome = welcomes().get(0);
        TextView text = welcome.findViewById(app.getResources().getIdentifier("tv_welcome", "id", app.getPackageName()));
        // The text is the welcome-back string, then "guest_" and the user id; for example, uid 42
        // gives that string plus "guest_42".
        assertEquals(string("g1_sdk_welcome_back") + "guest_" + uid, text.getText().toString());
        assertFalse(welcome.isShowing()); // it went by itself

        // With the stored setting at "0", the next login still succeeds (count 2) but shows no new
        // welcome, so welcomes() stays at 1.
        storedSettings("RIVERSDK_SHOW_WELCOME_DIALOG", "0");
        autoLogin();
        assertEquals(2, unity("loginSuccess").size());
        assertEquals(1, welcomes().size());
    }
}
