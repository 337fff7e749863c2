package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

import org.junit.Test;

import java.util.Map;

/**
 * Platform login (GlobalSDKApi.sqSDKPlatformLogin) in the default user mode, with the settings
 * offering every platform but VK: the sign-in paths (the SDKs' own callbacks, Google's screen, the
 * web logins) and the types the code refuses.
 */
public class PlatformLoginTest extends LoginBase {

    @Override
    protected void beforeStart() {
        // VK_TYPE is missing from this list, which is what the refusal test relies on.
        storedSettings("RIVERSDK_THIRD_LOGIN_LIST", "GOOGLE_TYPE,FACEBOOK_TYPE,TWITTER_TYPE,LINE_TYPE,NAVER_TYPE,HUAWEI_TYPE,EMAIL_TYPE");
        signedIn(ACCOUNTS);
    }

    @Test
    public void guestAndEachSignInStandInLogIn() throws Exception {
        // Each pair is a type name and the bind flag that must be "1" for it; null where no flag
        // is checked (guest and Huawei).
        String[][] types = {{"ANYNOMOUS_TYPE", null}, {"FACEBOOK_TYPE", "is_fb_bind"}, {"TWITTER_TYPE", "is_tw_bind"},
                {"LINE_TYPE", "is_line_bind"}, {"NAVER_TYPE", "is_naver_bind"}, {"HUAWEI_TYPE", null}};
        for (String[] type : types) {
            Map<String, String> login = only(platformLogin(UserType.valueOf(type[0])), 1);
            assertEquals(type[0], login.get("userType"));
            if (type[1] != null) {
                // The type name is the assertion message, so a failure names the platform.
                assertEquals(type[0], "1", login.get(type[1]));
            }
            if (type[0].equals("FACEBOOK_TYPE")) {
                assertEquals("fb-1", login.get("fbid")); // the Facebook user's id
            }
        }
    }

    @Test
    public void googleSignsInOnItsScreenOrIsCancelled() throws Exception {
        Map<String, String> google = only(platformLogin(UserType.GOOGLE_TYPE), 1);
        assertEquals("GOOGLE_TYPE", google.get("userType"));
        assertEquals("1", google.get("is_gp_bind"));
        assertTrue(google.get("gp_name").startsWith("gp_"));

        signedOut("stubs.google.userId");
        assertEquals(string("r1_user_cancel"), only(platformLogin(UserType.GOOGLE_TYPE), -1).get("msg"));
        signedIn(ACCOUNTS);
    }

    @Test
    public void typesNotOfferedOrWithoutALoginAreRefused() throws Exception {
        // Both refusals are answered with code 0 and a message naming the platform.
        assertEquals("VK Login Unsupported!!!", only(platformLogin(UserType.VK_TYPE), 0).get("msg"));
        assertEquals("Google Play Games Login Unsupported!!!",
                only(platformLogin(UserType.GOOGLE_GAME_TYPE), 0).get("msg"));
    }

    @Test
    public void webLoginsAnswerThroughTheirDeepLinks() throws Exception {
        // Login type "2" for Facebook and Twitter is written straight into the stored settings
        // file.
        app.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit()
                .putString("FACEBOOK_LOGIN_TYPE", "2").putString("TWITTER_LOGIN_TYPE", "2").commit();
        signedOut("stubs.facebook.accessToken", "stubs.twitter.userId"); // the SDKs would cancel

        Results facebook = results();
        sdkApi().sqSDKPlatformLogin(game, UserType.FACEBOOK_TYPE, facebook);
        settle();
        // The Facebook login opens a web_facebook/sdk_login URL and still ends in code 1 with
        // FACEBOOK_TYPE.
        assertTrue(browse().contains("/web_facebook/sdk_login?"));
        assertEquals("FACEBOOK_TYPE", only(facebook, 1).get("userType"));

        Results twitter = results();
        sdkApi().sqSDKPlatformLogin(game, UserType.TWITTER_TYPE, twitter);
        settle();
        // The Twitter URL carries schemeURL=rvdemo, and the login still ends in code 1 with
        // TWITTER_TYPE.
        assertTrue(browse().contains("schemeURL=rvdemo"));
        assertEquals("TWITTER_TYPE", only(twitter, 1).get("userType"));
    }
}
