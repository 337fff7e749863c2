package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.sdk.launcher.GameTest;

import org.json.JSONObject;
import org.junit.Test;

public class SqUtilTest extends GameTest {

    @Test
    public void initAnswersTheGame() throws Exception {
        JSONObject init = new JSONObject(unity("sdkInitSuccess").get(0));
        assertEquals(string("PRODUCTID"), init.getString("gid"));
    }

    @Test
    public void autoLoginSignsInAGuest() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        JSONObject login = new JSONObject(unity("loginSuccess").get(0));
        assertEquals("ANYNOMOUS_TYPE", login.getString("userType"));
        assertTrue(login.getString("userId").length() > 0);
    }
}
