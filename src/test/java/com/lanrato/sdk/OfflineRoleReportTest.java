package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/**
 * Role reports made while the device is offline are kept by the DataStore and uploaded once it is
 * back online; the failed character creation is tracked (with only the role values it has). A
 * class of its own: the SDK watches the network of the first start in a process.
 */
public class OfflineRoleReportTest extends GameTest {

    @Test
    public void reportsMadeOfflineAreUploadedOnceOnline() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Each callback the SDK registered is told directly that the network is lost, with a
            // null network argument.
            callback.onLost(null);
        }
        BackendStandIn.stop();
        SqUtil.reportServerCode("{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\",\"level\":\"3\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"money\":\"50\"}");
        sdkApi().sqSDKReportCreateCharacterCode(game, "1", "1002", "Second");
        settle();
        Map<String, Object> failure = null;
        // If several create_character_fail events were recorded, the last one is kept.
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getEvents()) {
            if ("create_character_fail".equals(event.getValue().get("eventName"))) {
                failure = event.getValue();
            }
        }
        // The offline creation is tracked with code 10001 and the role id passed to it, but no
        // vipLevel, since the creation call is given none.
        assertEquals(10001, failure.get("code"));
        assertEquals("1002", failure.get("roleId"));
        assertFalse(failure.containsKey("vipLevel"));

        // Restarted with the SECRETKEY string so that its sign checks match the SDK's requests
        // again.
        BackendStandIn.start(string("SECRETKEY"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        settle();
        JSONArray kept = new JSONArray(NetEncryptManagerV3.decrypt(
                BackendStandIn.requests("offline/upload").get(0).get("data")));
        Map<String, String> roles = new TreeMap<>();
        for (int i = 0; i < kept.length(); i++) {
            roles.put(kept.getJSONObject(i).getString("type"), kept.getJSONObject(i).getJSONObject("data").getString("roleId"));
        }
        // The TreeMap sorts by type, which gives a fixed order to compare. Both the enterServer
        // and the createCharacter report came through the upload.
        assertEquals("{createCharacter=1002, enterServer=1001}", roles.toString());
        // The kept role report went out only inside the upload, with no add_server request of its
        // own after reconnecting.
        assertTrue(BackendStandIn.requests("add_server").isEmpty());
    }
}
