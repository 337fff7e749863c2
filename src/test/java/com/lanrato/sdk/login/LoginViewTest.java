/*
 * Stores user mode "1" before the game starts, then works the login view through its widgets.
 * Tests register, log in with a typed password, use the guest button and open the forgot-password
 * page. They also follow auto login with a kept account, a migrate-code switch from the user
 * centre, the kept-account list, and the wrong-password count. Results come from the callback, the
 * Unity messages, toasts and the current activity.
 */
package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.sdk.SqUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The login view (GlobalSDKApi.sqSDKPresentLoginView) and auto login in the normal user mode
 * (settings userMode "1"): account and password, register, the forgot-password link, the platform
 * buttons, and the account the device keeps.
 */
public class LoginViewTest extends LoginBase {

    @Override
    protected void beforeStart() {
        storedSettings("RIVERSDK_USER_MODE", "1");
    }

    /**
     * Opens the login view and asserts that the login activity is now on top.
     */
    private Results presentLoginView() throws Exception {
        Results results = results();
        sdkApi().sqSDKPresentLoginView(game, results);
        settle();
        assertTrue(RiverSDKApplicationProxy.getCurrentActivity() instanceof SDKLoginActivity);
        return results;
    }

    /**
     * The first click opens the register form, and the second, on the same button id there,
     * submits it.
     */
    private void register(String account, String password) throws Exception {
        click("btn_register");
        type("et_account", account);
        type("et_password", password);
        type("et_confirm_password", password);
        click("btn_register");
    }

    /**
     * Types only the password: the account field is already filled with the last account, as the
     * first test checks.
     */
    private void logIn(String password) throws Exception {
        Thread.sleep(1000); // the login button drops taps less than a second apart
        type("et_password", password);
        click("btn_login");
    }

    @Test
    public void registerThenLogInWithAccountAndPassword() throws Exception {
        Results registered = presentLoginView();
        register("alice", "pw-1234");
        Map<String, String> account = only(registered, 1);
        assertEquals("NORMAL_TYPE", account.get("userType"));
        // After a successful login the login activity is gone and the game's activity is current
        // again.
        assertSame(game, RiverSDKApplicationProxy.getCurrentActivity());

        Results login = presentLoginView();
        assertEquals("alice", ((TextView) find("et_account")).getText().toString());
        logIn("pw-1234");
        assertEquals(account.get("userId"), only(login, 1).get("userId"));
        assertSame(game, RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void autoLoginAsksOnceThenLogsInWithTheKeptAccount() throws Exception {
        // With no kept account, auto login in this mode opens the login view instead of logging
        // in.
        SqUtil.sqSDKAutoLogin();
        settle();
        assertTrue(RiverSDKApplicationProxy.getCurrentActivity() instanceof SDKLoginActivity);
        register("bob", "pw-5678");
        JSONObject first = lastUnity("loginSuccess");
        assertEquals("NORMAL_TYPE", first.getString("userType"));
        // the password is kept ciphered (CipherHelper)
        String kept = app.getSharedPreferences("RIVERSDK_LOGIN_SP_STORAGE", Context.MODE_PRIVATE).getString("PREF_PWD", "");
        assertTrue(!kept.isEmpty() && !kept.contains("pw-5678"));

        Thread.sleep(1000);
        // The second auto login uses the kept account without showing a view: the same userId, but
        // a different sign.
        SqUtil.sqSDKAutoLogin();
        settle();
        assertSame(game, RiverSDKApplicationProxy.getCurrentActivity());
        JSONObject later = lastUnity("loginSuccess");
        // Exactly one loginSuccess per auto login.
        assertEquals(2, unity("loginSuccess").size());
        assertEquals(first.getString("userId"), later.getString("userId"));
        assertNotEquals(first.getString("sign"), later.getString("sign"));
    }

    @Test
    public void forgotPasswordOpensTheFindPasswordPage() throws Exception {
        presentLoginView();
        click("iv_forget_pwd");
        Activity page = RiverSDKApplicationProxy.getCurrentActivity();
        // The forgot-password button opens an activity whose URL extra holds the find-password
        // path.
        assertTrue(page.getIntent().getStringExtra("URL").contains("platform/passport.html#/findPwd"));
    }

    @Test
    public void platformButtonsLogIn() throws Exception {
        Results results = presentLoginView();
        // the guest, then the settings' types (the default list): Email, Facebook, Google, Line, Naver, Twitter
        assertEquals(7, ((ViewGroup) find("ll_authrized_app_list")).getChildCount());
        // The first entry is the guest, and clicking its rl_login row logs in as ANYNOMOUS_TYPE.
        assertEquals(string("g1_sdk_guest"), ((TextView) find("tv_login_app_name")).getText().toString());
        click("rl_login");
        assertEquals("ANYNOMOUS_TYPE", only(results, 1).get("userType"));
        assertSame(game, RiverSDKApplicationProxy.getCurrentActivity());
    }

    @Test
    public void aMigrateCodeFromTheUserCentreMovesToItsAccount() throws Exception {
        Results registered = presentLoginView();
        register("erin", "pw-3456");
        String account = only(registered, 1).get("userId"); // the stand-in's migrate code is the user id
        // Keeps a second between the registration login and the guest login.
        Thread.sleep(1000);
        Results guest = presentLoginView();
        click("rl_login");
        only(guest, 1);

        SqUtil.requestSDKUserProfile();
        settle();
        SDKJSMethod page = page();
        // The page asks for a switch with type "mg", the code in extend and the password in pw. A
        // wrong password is answered to the page's script; the right one sends Unity a switch
        // login of type MIGRATE_CODE for the registered user.
        page.callNative("switchAccount", "{\"type\":\"mg\",\"extend\":\"" + account + "\",\"pw\":\"wrong\",\"callback\":\"onSwitch\"}");
        settle();
        assertTrue(pageGot(page).contains("wrong migrate code or password"));
        page.callNative("switchAccount", "{\"type\":\"mg\",\"extend\":\"" + account + "\",\"pw\":\"pw-3456\",\"callback\":\"onSwitch\"}");
        settle();
        JSONObject moved = lastUnity("loginSuccess");
        assertEquals("switchAcoountLogin", moved.getString("fun"));
        assertEquals("MIGRATE_CODE", moved.getString("userType"));
        assertEquals(account, moved.getString("userId"));
    }

    /** The kept accounts: a name may hold "-", and deleting one (the account list's delete) keeps the names holding it. */
    @Test
    public void keptAccountsKeepHyphenatedNamesAndDeleteOnlyTheOneAsked() throws Exception {
        // Registers "ann-lee", then "ann"; deleting "ann" must leave "ann-lee" as the only kept
        // account, with its password read back as typed.
        presentLoginView();
        register("ann-lee", "pw-1111");
        presentLoginView();
        register("ann", "pw-2222");
        GlobalLoginDao.INSTANCE.deleteAccountInfo(app, "ann");
        List<UserInfo> kept = GlobalLoginDao.INSTANCE.getAllAccountInfo(app);
        assertEquals(1, kept.size());
        assertEquals("ann-lee", kept.get(0).getUsername());
        assertEquals("pw-1111", kept.get(0).getPwd());
    }

    /** The only test here with wrong passwords: the SDK counts them for the whole process. */
    @Test
    public void wrongPasswordsAreShownAndTheFourthOffersToResetIt() throws Exception {
        presentLoginView();
        register("carol", "pw-9012");
        Results login = presentLoginView();
        // Three wrong tries each raise a toast, show no dialog and send no callback; the fourth
        // shows the too-many-tries dialog. Each logIn waits a second, so every tap counts.
        for (int i = 0; i < 3; i++) {
            logIn("wrong");
            assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
            assertFalse(shown("tv_sdk_dialog_content"));
        }
        assertTrue(login.codes.isEmpty());
        logIn("wrong");
        assertEquals(string("g1_login_fail_too_many_tip"), ((TextView) find("tv_sdk_dialog_content")).getText().toString());
    }
}
