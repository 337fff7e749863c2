package com.lanrato.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.webveiew.SDKWebViewManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.sdk.launcher.GameTest;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

/**
 * The game after sign-in on a server with a role, with the backend stand-in's settings for the
 * trigger config (README "Stand-ins") and the float view, the pop-up page and the web page on
 * screen. Each test signs out at its end, which drops the float view the SDK keeps.
 */
public abstract class InGameTest extends GameTest {

    static final String ROLE = "{\"serverId\":\"1\",\"roleId\":\"1001\",\"roleName\":\"Hero\","
            + "\"level\":\"3\",\"roleLevel\":\"12\",\"vipLevel\":\"0\",\"money\":\"50\"}";

    private final List<String> settings = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        sdkApi().sqSDKLogout(game, new Results() {});
        settle();
        for (String key : settings) {
            System.clearProperty(key);
        }
    }

    /** A stand-in setting, for this test only. */
    void set(String key, String value) {
        settings.add(key);
        System.setProperty(key, value);
    }

    void enterServer() {
        SqUtil.sqSDKAutoLogin();
        settle();
        SqUtil.reportServerCode(ROLE);
        settle();
    }

    /** A game event, as the game tracks it. */
    void event(String name, String value) throws Exception {
        sdkApi().sqSDKTrackGameEvent("game", name, value);
        settle();
    }

    /** The float ball on the game's screen, or null. */
    GlobalFloatView ball() {
        ViewGroup layer = game.getWindow().getDecorView().findViewById(
                app.getResources().getIdentifier("g1_floatview_contentview_id", "id", app.getPackageName()));
        for (int i = 0; layer != null && i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof GlobalFloatView) {
                return (GlobalFloatView) layer.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger on the view at screen point (x, y). */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Whether the top window shows the view of this id name. */
    boolean shows(String idName) {
        try {
            return find(idName).isShown();
        } catch (IllegalArgumentException none) {
            return false;
        }
    }

    /** The address of the web page on top of the screen. */
    String pageUrl() {
        return ((WebView) ((ViewGroup) find("fl_content_view")).getChildAt(0)).getUrl();
    }

    /** The SDK's hidden pop-up page, as the page reaches the SDK (its sdkCtrl object). */
    WebView popupPage() {
        return SDKWebViewManager.getInstance().getWebView(game, "TAG_POPUP_WBVIEW");
    }

    static SDKJSMethod sdkCtrl(WebView page) {
        return (SDKJSMethod) shadowOf(page).getJavascriptInterface("sdkCtrl");
    }
}
