package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONArray;
import org.junit.Test;

/** The game buttons: the list the game asks for, and a button's page reporting its click. */
public class GameButtonTest extends InGameTest {

    @Test
    public void theGameGetsTheButtonList() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        SqUtil.sqSdkGetButtonList();
        settle();
        JSONArray buttons = new JSONArray(unity("GetButtonListBack").get(0));
        assertEquals(2, buttons.length());
        assertEquals(1001, buttons.getJSONObject(0).getInt("gamebuttonid"));
        assertTrue(buttons.getJSONObject(1).getString("url").endsWith("?cfriversdkbiz=gameButton&sdkBizReportParam=2"));
    }

    @Test
    public void aButtonPageReportsTheClick() throws Exception {
        enterServer();
        SqUtil.sqSdkGetButtonList();
        settle();
        String url = new JSONArray(unity("GetButtonListBack").get(0)).getJSONObject(1).getString("url");
        SqUtil.OpenLink(url);
        settle();
        // Within the page's address the parameter appears URL-encoded, with %3D for the equals
        // sign.
        assertTrue(pageUrl().contains("sdkBizReportParam%3D2"));
        assertEquals(1, BackendStandIn.count("button:2"));
    }
}
