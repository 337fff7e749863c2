/*
 * These tests cover push handling in a game started as if from a notification: startIntent puts
 * the SEND_ID and JUMP_URL extras on the launch. enterServer signs a guest in and then reports a
 * role, with settle after each step, and the routing of the launch notification is checked only
 * after that. Sent data is read from BackendStandIn's recorded requests, and the opened page is
 * the first child of fl_content_view. The static block fixes the messaging token before any game
 * start.
 */
package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Push: the messaging token reported at login, a notification that opened the game routed once
 * the role entered a server, one opened while playing routed at once, and the permission dialog.
 */
public class PushTest extends GameTest {

    static {
        // The static initializer runs when the class loads, before any test starts the game, so
        // the SDK reads "token-1" as the messaging token.
        System.setProperty("stubs.firebase.token", "token-1");
    }

    /**
     * The same link serves as the launch notification's page and as the FORWARD_LINK of the share
     * notification.
     */
    private static final String JUMP_URL = "https://gabres.static-one.example/news.html";

    /** The game is opened from a notification that links a page. */
    @Override
    protected Intent startIntent() {
        // The action string and extras make the launch look like a tap on a notification with send
        // id "send-1" that links the news page.
        return new Intent("ACTION_OPEN_GAME_ACTIVITY").putExtra("SEND_ID", "send-1").putExtra("JUMP_URL", JUMP_URL);
    }

    /**
     * Login must settle before the role report, so the report goes out for the signed-in user.
     */
    private void enterServer() {
        SqUtil.sqSDKAutoLogin();
        settle();
        SqUtil.reportServerCode("{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\",\"level\":\"3\","
                + "\"roleLevel\":\"12\",\"vipLevel\":\"0\",\"money\":\"50\"}");
        settle();
    }

    @Test
    public void tokenIsReportedAtLogin() throws Exception {
        SqUtil.sqSDKAutoLogin();
        settle();
        // The user id comes from the first loginSuccess message sent to Unity.
        String userId = new JSONObject(unity("loginSuccess").get(0)).getString("userId");
        Map<String, String> report = BackendStandIn.requests("game_message/collect_token").get(0);
        assertEquals(userId, report.get("userId"));
        // firebaseToken is sent Base64-encoded (flags 0, the default); decoding it as UTF-8 must
        // give back "token-1".
        assertEquals("token-1", new String(Base64.decode(report.get("firebaseToken"), 0), StandardCharsets.UTF_8));
    }

    @Test
    public void openingNotificationIsRoutedOnceTheRoleEntersAServer() {
        // Right after launch no open_times request exists: the notification click is held until a
        // role enters a server.
        assertEquals(Collections.emptyList(), BackendStandIn.requests("game_message/open_times"));
        enterServer();
        assertEquals("send-1", BackendStandIn.requests("game_message/open_times").get(0).get("SEND_ID"));
        WebView page = (WebView) ((ViewGroup) find("fl_content_view")).getChildAt(0);
        // The held JUMP_URL is loaded in the content view once the server is entered.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("news.html"));
    }

    @Test
    public void notificationWhilePlayingSharesAndAsksForTheReward() {
        enterServer();
        // The share result is set before the intent arrives, so the share that the notification
        // starts succeeds.
        System.setProperty("stubs.share.result", "success");
        ((SDKActivity) game).onNewIntent(new Intent("ACTION_OPEN_GAME_ACTIVITY").putExtra("SEND_ID", "send-2")
                .putExtra("FUNCTION_TYPE", "fb_share").putExtra("FORWARD_LINK", JUMP_URL));
        settle();
        List<Map<String, String>> clicks = BackendStandIn.requests("game_message/open_times");
        // Takes the last open_times request, since the launch notification's "send-1" click was
        // sent earlier.
        assertEquals("send-2", clicks.get(clicks.size() - 1).get("SEND_ID"));
        Map<String, String> reward = BackendStandIn.requests("river_sdk/execute").get(0);
        assertEquals("fb_share", reward.get("action"));
        // The reward request carries role id 1001 from enterServer's role report.
        assertTrue(reward.get("params"), reward.get("params").contains("\"role_id\":\"1001\""));
    }

    @Test
    public void permissionDialogOpensTheNotificationSettings() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are off before login, which makes the permission dialog appear after
        // sign-in.
        shadowOf(notifications).setNotificationsEnabled(false);
        SqUtil.sqSDKAutoLogin();
        settle();
        assertEquals(string("g1_sdk_notice_permission_dialog_title"), ((TextView) find("tv_title")).getText().toString());
        find("btn_commit").performClick();
        // The commit button must start an activity with the app notification settings action.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).peekNextStartedActivity().getAction());
    }
}
