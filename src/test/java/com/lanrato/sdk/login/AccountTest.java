package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.sdk.SqUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

/**
 * The signed-in account: bind and unbind (GlobalSDKApi and the user centre page, whose results
 * reach the ACCOUNT_BINDINFO callback), switch account from the user centre (the SWITCH callback,
 * which SqUtil sends to Unity), and logout in both forms.
 */
public class AccountTest extends LoginBase {

    private JSONObject guest() throws Exception {
        signedIn(ACCOUNTS);
        SqUtil.sqSDKAutoLogin();
        settle();
        return lastUnity("loginSuccess");
    }

    /**
     * Binds the given platform to the current user and returns the one result's map, asserting its
     * code: 1 where the bind succeeds, 0 where it is refused.
     */
    private Map<String, String> bind(UserType type, int code) throws Exception {
        Results results = results();
        sdkApi().sqSDKBindPlatform(game, type, results);
        settle();
        return only(results, code);
    }

    @Test
    public void bindAndUnbindReportTheAccountsBindings() throws Exception {
        String uid = guest().getString("userId");
        Map<String, String> facebook = bind(UserType.FACEBOOK_TYPE, 1);
        assertEquals("1", facebook.get("IS_BIND_FB"));
        assertTrue(facebook.get("FB_NAME").startsWith("fb_"));
        assertEquals(uid, facebook.get("userId"));
        // A second bind adds to the first: both the Google and the Facebook flags are "1"
        // afterwards.
        Map<String, String> google = bind(UserType.GOOGLE_TYPE, 1); // through Google's screen
        assertEquals("1", google.get("IS_BIND_GP"));
        assertEquals("1", google.get("IS_BIND_FB"));

        Results unbind = results();
        sdkApi().sqSDKUnbindPlatform(game, UserType.FACEBOOK_TYPE, unbind);
        settle();
        // Unbinding Facebook clears only its flag and its name (to ""); the Google bind stays.
        Map<String, String> unbound = only(unbind, 1);
        assertEquals("0", unbound.get("IS_BIND_FB"));
        assertEquals("", unbound.get("FB_NAME"));
        assertEquals("1", unbound.get("IS_BIND_GP"));
    }

    @Test
    public void anAccountBoundToAnotherUserIsRefused() throws Exception {
        guest();
        bind(UserType.FACEBOOK_TYPE, 1);
        // A Line login makes a different current user, so binding the Facebook account already
        // bound to the guest now fails with code 0.
        only(platformLogin(UserType.LINE_TYPE), 1); // another user
        assertEquals("this fb account is bound to another user", bind(UserType.FACEBOOK_TYPE, 0).get("msg"));
    }

    @Test
    public void logoutOfTheCurrentTypeOnly() throws Exception {
        guest();
        bind(UserType.FACEBOOK_TYPE, 1);
        only(platformLogin(UserType.FACEBOOK_TYPE), 1); // the same user, now through Facebook

        Results guestType = results();
        // A logout naming a type other than the current one (the user is on Facebook) is answered
        // -1 with the cancel text and logs nobody out.
        sdkApi().sqSDKLogout(game, UserType.ANYNOMOUS_TYPE, guestType);
        settle();
        assertEquals(string("g1_sdk_cancel_text"), only(guestType, -1).get("msg"));

        Results current = results();
        // Logout without a type ends the current login with code 1 and an empty map; a further
        // logout finds nobody logged in and gets 0.
        sdkApi().sqSDKLogout(game, current);
        settle();
        assertTrue(only(current, 1).isEmpty());

        Results again = results();
        sdkApi().sqSDKLogout(game, again);
        settle();
        assertEquals(string("g1_toast_login_info"), only(again, 0).get("msg"));
    }

    @Test
    public void theUserCentreBindsAndSwitchesForTheGame() throws Exception {
        JSONObject guest = guest();
        Results bindInfo = results();
        sdkApi().sqSDKSetAccountBindCallback(bindInfo);
        SqUtil.requestSDKUserProfile();
        settle();

        UserInformation.getInstance().setGameToken(""); // as after a restart: only the store holds it
        SDKJSMethod page = page();
        // The page sends JSON naming the platform ("ln") and its script callback; the answer is a
        // call to that callback whose argument carries the result as escaped JSON, so the code is
        // matched with backslashes.
        page.callNative("bindAccount", "{\"type\":\"ln\",\"callback\":\"onBind\"}");
        settle();
        assertTrue(pageGot(page).startsWith("onBind(") && pageGot(page).contains("\\\"code\\\":\\\"1\\\""));
        Map<String, String> bound = only(bindInfo, 1);
        assertEquals("1", bound.get("is_line_bind"));
        assertEquals(guest.getString("userId"), bound.get("userId"));
        // The bind result still carries the guest's sign although the game token in memory was
        // just emptied.
        assertEquals(guest.getString("sign"), bound.get("sign"));

        // A switch from the page reaches Unity as a new loginSuccess whose fun is
        // "switchAcoountLogin", with the new type and its bind flag.
        page.callNative("switchAccount", "{\"type\":\"nv\",\"callback\":\"onSwitch\"}");
        settle();
        assertTrue(pageGot(page).startsWith("onSwitch("));
        JSONObject switched = lastUnity("loginSuccess");
        assertEquals("switchAcoountLogin", switched.getString("fun"));
        assertEquals("NAVER_TYPE", switched.getString("userType"));
        assertEquals("1", switched.getString("is_naver_bind"));
    }
}
