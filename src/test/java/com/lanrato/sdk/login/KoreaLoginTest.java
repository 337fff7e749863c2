/*
 * Stores the normal user mode, the pre-login view, age level 15 and the backend's privacy rule 4,
 * then runs auto login in Korean and walks its steps in order: the age dialog, the terms page,
 * then the Korean login dialog. Each step is answered through its views or its page bridge. The
 * tests check where a refusal stops the login and that the account button reaches registration
 * without asking for the terms again.
 */
package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.global.login.view.dialog.GlobalWebPrivacyDialog;
import com.lanrato.sdk.SqUtil;

import org.junit.Test;

/**
 * A Korean start (language 6, ko-KR): in the normal user mode with the pre-login view on, the
 * age level 15 and the backend's Korean privacy rule (4), auto login asks the age, then the
 * Korean terms, then offers the logins in the Korean login dialog.
 */
public class KoreaLoginTest extends LoginBase {

    @Override
    protected void beforeStart() {
        backendSettings("PRIVACY_RULE", "4");
        storedSettings("RIVERSDK_USER_MODE", "1", "RIVERSDK_SHOW_PRE_LOGIN_VIEW", "1", "RIVERSDK_KOREA_AGE_LEVEL", "15");
    }

    private void autoLogin() throws Exception {
        Thread.sleep(1000);
        // The language is set before every auto login, so the dialogs that follow come up in it.
        SqUtil.sqSDKSetLocalLanguage("6");
        SqUtil.sqSDKAutoLogin();
        settle();
    }

    private void age(String choice) throws Exception {
        // Picks an age choice, then presses the dialog's positive button.
        click(choice);
        click("button1");
    }

    /**
     * Calls the terms page's finish method straight through its bridge, as the page's script would
     * on acceptance; the top page's bridge must be a PrivacyJSMethod for the cast.
     */
    private void agreeToTheTerms() {
        ((GlobalWebPrivacyDialog.PrivacyJSMethod) page()).viewProtocolFinish("{}");
        settle();
    }

    @Test
    public void ageThenTermsThenTheKoreanLoginDialog() throws Exception {
        autoLogin();
        age("rb_above_age");
        agreeToTheTerms();
        clickText(string("g1_sdk_guest"));
        assertEquals("ANYNOMOUS_TYPE", lastUnity("loginSuccess").getString("userType"));
    }

    @Test
    public void underAgeOrRefusedTermsStopTheLogin() throws Exception {
        autoLogin();
        age("rb_under_age");
        // Under age, a message says the game can't go on; after it is dismissed, the next auto
        // login asks for the age again.
        assertEquals(string("g1_sdk_cant_continue_game"), ((TextView) find("message")).getText().toString());
        click("button1");
        autoLogin(); // asked again
        age("rb_above_age");
        // Leaving the terms page shows a refusal notice with the brand's email; once it is
        // confirmed, neither loginSuccess nor loginFail has reached Unity.
        page().callNative("exitApp", "{}");
        settle();
        assertTrue(((TextView) find("tv_refuse_content")).getText().toString()
                .contains(string("g1_sdk_brand_email")));
        click("btn_confirm");
        assertFalse(shown("tv_refuse_content"));
        assertTrue(unity("loginSuccess").isEmpty() && unity("loginFail").isEmpty());
    }

    @Test
    public void theAccountButtonOpensTheAccountViewWithoutTheTerms() throws Exception {
        autoLogin();
        age("rb_above_age");
        agreeToTheTerms();
        clickText(string("g1_sdk_account"));
        // The account button opens the login activity, and the register form shows the password
        // rules but no privacy block, since the terms were already agreed.
        assertTrue(RiverSDKApplicationProxy.getCurrentActivity() instanceof SDKLoginActivity);
        click("btn_register");
        assertTrue(shown("tv_pwd_rules"));
        assertFalse(shown("ll_privacy_container"));
        type("et_account", "minji");
        type("et_password", "pw-1234");
        type("et_confirm_password", "pw-1234");
        click("btn_register");
        assertEquals("NORMAL_TYPE", lastUnity("loginSuccess").getString("userType"));
    }
}
