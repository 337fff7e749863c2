package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.sdk.SqUtil;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Auto login (SqUtil.sqSDKAutoLogin) in the default user mode (direct login): a new device gets a
 * guest, a later start the account the device saved, and the rules it rests on.
 */
public class AutoLoginTest extends LoginBase {

    /** GlobalLoginManager.constructCallback2GameMap's keys, and SqUtil's channel and fun. */
    private static final Set<String> GAME_KEYS = new HashSet<>(Arrays.asList(
            "userType", "msg", "userId", "sign", "timeStamp", "device", "gameCode", "SID", "pid", "gid",
            "uniqueId", "afid", "channelId", "is_gp_bind", "gp_name", "is_fb_bind", "fb_name", "is_tw_bind",
            "tw_name", "is_line_bind", "line_name", "is_naver_bind", "naver_name", "is_third_bind",
            "is_upgrade", "upgrade_name", "remark", "fromPreRegister", "area", "NEED_COMPLETE", "fbid",
            "isUidChanged", "cachedLoginTypes", "channel", "fun"));

    private JSONObject autoLogin() throws Exception {
        Thread.sleep(1000); // SqUtil's calls a second apart, as a game's are
        SqUtil.sqSDKAutoLogin();
        settle();
        return lastUnity("loginSuccess");
    }

    @Test
    public void newDeviceGetsAGuestAndALaterStartTheSavedAccount() throws Exception {
        JSONObject guest = autoLogin();
        assertEquals(GAME_KEYS, keys(guest));
        assertEquals("ANYNOMOUS_TYPE", guest.getString("userType"));
        assertEquals("autoLogin", guest.getString("fun"));
        assertEquals(string("GAMECODE"), guest.getString("gameCode"));
        // sign is the GAME_TOKEN the backend made of the user, the login time and the secret
        assertEquals(SignUtils.sign(guest.getString("userId") + guest.getString("timeStamp") + string("SECRETKEY")),
                guest.getString("sign"));

        signedIn(ACCOUNTS);
        JSONObject google = new JSONObject(only(platformLogin(UserType.GOOGLE_TYPE), 1));
        signedOut("stubs.google.userId"); // a Google sign-in now would be a cancel

        JSONObject later = autoLogin();
        assertEquals("GOOGLE_TYPE", later.getString("userType"));
        assertEquals(google.getString("userId"), later.getString("userId"));
        assertEquals("1", later.getString("is_gp_bind"));
    }

    @Test
    public void aSecondCallWithinASecondIsRefused() throws Exception {
        Results first = results();
        Results second = results();
        Thread.sleep(1000);
        sdkApi().sqSDKAutoLogin(game, first);
        sdkApi().sqSDKAutoLogin(game, second);
        assertEquals("operation too frequent, retry later!", only(second, 0).get("msg"));
        settle();
        only(first, 1);
    }

    @Test
    public void aSavedAccountTheBackendDoesNotKnowFallsBackToAGuest() throws Exception {
        signedIn(ACCOUNTS);
        only(platformLogin(UserType.LINE_TYPE), 1);
        BackendStandIn.stop();
        BackendStandIn.start(string("SECRETKEY")); // the backend has forgotten every user
        JSONObject login = autoLogin(); // auto_login_v2 answers ERROR_CODE 1
        assertEquals("ANYNOMOUS_TYPE", login.getString("userType"));
    }

    @Test
    public void offlineTheLastLoginOfTheTypeIsReplayed() throws Exception {
        JSONObject guest = autoLogin();
        online(false);
        JSONObject replayed = autoLogin();
        assertEquals(guest.getString("userId"), replayed.getString("userId"));
        assertEquals(guest.getString("sign"), replayed.getString("sign"));

        Results line = platformLogin(UserType.LINE_TYPE); // no Line login to replay
        assertEquals(string("g1_network_error_notice"), only(line, 10001).get("msg"));
        online(true);
    }

    private static Set<String> keys(JSONObject json) {
        Set<String> keys = new HashSet<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }
}
