/*
 * These tests call SqUtil as the game would and read what reached Unity through unity(name) or
 * what reached the backend through BackendStandIn. Init has already run when each test starts, so
 * its answer and its stored advertising id are checked without any call. The other tests sign a
 * guest in, set the language, raise rewarded ad events, send an incomplete recharge or report a
 * role.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

/**
 * The game's calls on SqUtil (the Unity bridge) and what reaches Unity or the backend.
 */
public class SqUtilTest extends GameTest {

    @BeforeClass
    public static void advertisingId() {
        System.setProperty("stubs.ads.advertisingId", "ad-7f3c");
    }

    @Test
    public void initAnswersTheGame() throws Exception {
        // Init answers Unity exactly once, with gid and ptCode taken from the PRODUCTID and PTCODE
        // string resources.
        assertEquals(1, unity("sdkInitSuccess").size());
        JSONObject init = new JSONObject(unity("sdkInitSuccess").get(0));
        assertEquals(string("PRODUCTID"), init.getString("gid"));
        assertEquals(string("PTCODE"), init.getString("ptCode"));
        assertEquals(app.getPackageName(), init.getString("packageName"));
    }

    @Test
    public void autoLoginSignsInAGuest() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        JSONObject login = new JSONObject(unity("loginSuccess").get(0));
        // "ANYNOMOUS_TYPE" is compared exactly as the SDK spells it.
        assertEquals("ANYNOMOUS_TYPE", login.getString("userType"));
        assertTrue(login.getString("userId").length() > 0);
    }

    /** The device's advertising id, which init stored. */
    @Test
    public void advertisingIdIsTheOneInitStored() {
        assertEquals("ad-7f3c", SqUtil.GetGoogleAdvertisingId());
    }

    @Test
    public void languageIsSetByItsNumberAndATextIsIgnored() {
        // Language code "7" sets locale 7 with language "ja-JP".
        SqUtil.sqSDKSetLocalLanguage("7");
        assertEquals(7, UserInformation.getInstance().getAppLocale());
        assertEquals("ja-JP", UserInformation.getInstance().getAppLanguage());

        // A value that is not a number leaves both settings as they were after "7".
        SqUtil.sqSDKSetLocalLanguage("ja");
        assertEquals(7, UserInformation.getInstance().getAppLocale());
        assertEquals("ja-JP", UserInformation.getInstance().getAppLanguage());
    }

    @Test
    public void rewardedAdEventsReachUnity() throws Exception {
        // Each callback method sends a "RewardedAd" message naming the method: LoadError(3) gives
        // value "3", and CloseAds gives an empty value.
        RewardedAdObjectCallBack ads = SqUtil.createCallBack();
        ads.LoadError(3);
        ads.CloseAds();
        List<String> events = unity("RewardedAd");
        assertEquals(2, events.size());
        assertEquals("LoadError", new JSONObject(events.get(0)).getString("funName"));
        assertEquals("3", new JSONObject(events.get(0)).getString("value"));
        assertEquals("CloseAds", new JSONObject(events.get(1)).getString("funName"));
        assertEquals("", new JSONObject(events.get(1)).getString("value"));
    }

    /** All nine keys are required: without "remark" nothing is bought and Unity hears nothing. */
    @Test
    public void rechargeWithoutAKeyIsDropped() {
        // Eight keys are present and "remark" is missing; neither rechargeSuccess nor rechageFail
        // (spelled as sent) may reach Unity.
        SqUtil.requestSDKRcharge("{\"purchaseType\":1,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\","
                + "\"serverId\":\"s1\",\"productId\":\"gem_100\",\"cpOrderId\":\"o1\",\"cpProductId\":\"gem_100\"}");
        settle();
        assertTrue(unity("rechargeSuccess").isEmpty());
        assertTrue(unity("rechageFail").isEmpty());
    }

    /** The role goes to add_server under the SDK's names (level: castleLevel, money: diamonds). */
    @Test
    public void reportServerCodeEntersTheServer() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"3\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"1\",\"money\":\"50\"}");
        settle();
        // replies gives the backend's answer, whose result must be 1 and whose data echoes the
        // role under the SDK's names.
        JSONObject reply = new JSONObject(BackendStandIn.replies("add_server").get(0));
        assertEquals(reply.toString(), 1, reply.getInt("result"));
        JSONObject role = reply.getJSONObject("data");
        assertEquals("s1", role.getString("gameServerId"));
        assertEquals("12", role.getString("roleLevel"));
        assertEquals("3", role.getString("castleLevel"));
        assertEquals("50", role.getString("diamonds"));
    }
}
