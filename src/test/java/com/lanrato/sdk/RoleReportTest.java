/*
 * These tests sign a guest in, take the userId from the first loginSuccess sent to Unity, then
 * report a role and check the fields BackendStandIn recorded for add_server or create_character.
 * The role report is sent under the SDK's own field names, which the assertions spell out.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;

import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

/**
 * The role reports: entering a server and creating a character.
 */
public class RoleReportTest extends GameTest {

    /**
     * Fields are renamed on the way: serverId "1" arrives as gameServerId, level "3" as
     * castleLevel and money "50" as diamonds.
     */
    private static final String ROLE = "{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\",\"level\":\"3\","
            + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"money\":\"50\"}";

    /**
     * settle must run before reading, or loginSuccess is still empty and get(0) throws.
     */
    private String login() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        return new JSONObject(unity("loginSuccess").get(0)).getString("userId");
    }

    @Test
    public void serverCodeAndRoleReachTheServer() throws Exception {
        String userId = login();
        SqUtil.reportServerCode(ROLE);
        settle();
        Map<String, String> report = BackendStandIn.requests("add_server").get(0);
        assertEquals(userId, report.get("uid"));
        assertEquals("1", report.get("gameServerId"));
        assertEquals("1001", report.get("roleId"));
        assertEquals("12", report.get("roleLevel"));
        assertEquals("3", report.get("castleLevel"));
        assertEquals("50", report.get("diamonds"));
    }

    @Test
    public void createdCharacterReachesTheServer() throws Exception {
        String userId = login();
        // The character report goes through sdkApi() directly with the activity, server "1", role
        // "1002" and name "Second", and the request must carry the logged-in uid.
        sdkApi().sqSDKReportCreateCharacterCode(game, "1", "1002", "Second");
        settle();
        Map<String, String> report = BackendStandIn.requests("create_character").get(0);
        assertEquals(userId, report.get("uid"));
        assertEquals("1", report.get("gameServerId"));
        assertEquals("1002", report.get("roleId"));
        assertEquals("Second", report.get("roleName"));
    }
}
