package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;

import com.lanrato.sdk.SqUtil;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Auto login in the DMM user mode (settings userMode "3"): the DMM GAMES user, or the sign-in's
 * cancel.
 */
public class DmmLoginTest extends LoginBase {

    @Override
    protected void beforeStart() {
        storedSettings("RIVERSDK_USER_MODE", "3");
        signedIn(ACCOUNTS);
    }

    @Test
    public void theDmmUserLogsInOrTheSignInIsCancelled() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        JSONObject login = lastUnity("loginSuccess");
        assertEquals("DMM_TYPE", login.getString("userType"));

        signedOut("stubs.dmm.userId");
        // Keeps a second between the two auto logins, since a second call within a second is
        // refused.
        Thread.sleep(1000);
        Results cancelled = results();
        sdkApi().sqSDKAutoLogin(game, cancelled);
        settle();
        assertEquals(string("r1_user_cancel"), only(cancelled, -1).get("msg"));
        signedIn(ACCOUNTS);
    }
}
