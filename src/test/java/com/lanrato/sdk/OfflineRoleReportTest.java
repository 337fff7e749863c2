package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONArray;
import org.junit.Test;

/**
 * Role reports made while the device is offline are kept by the DataStore and uploaded once it is
 * back online (a class of its own: the SDK watches the network of the first start in a process).
 */
public class OfflineRoleReportTest extends GameTest {

    @Test
    public void reportsMadeOfflineAreUploadedOnceOnline() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        BackendStandIn.stop();
        SqUtil.reportServerCode("{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\",\"level\":\"3\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"2\",\"money\":\"50\"}");
        sdkApi().sqSDKReportCreateCharacterCode(game, "1", "1002", "Second");
        settle();

        BackendStandIn.start(string("SECRETKEY"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        settle();
        JSONArray kept = new JSONArray(NetEncryptManagerV3.decrypt(
                BackendStandIn.requests("offline/upload").get(0).get("data")));
        assertEquals(2, kept.length());
        assertEquals("enterServer", kept.getJSONObject(0).getString("type"));
        assertEquals("1001", kept.getJSONObject(0).getJSONObject("data").getString("roleId"));
        assertEquals("createCharacter", kept.getJSONObject(1).getString("type"));
        assertTrue(BackendStandIn.requests("add_server").isEmpty());
    }
}
