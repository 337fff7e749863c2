package com.lanrato.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.sdk.launcher.GameTest;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login tests' base: the game started (GameTest), the sign-in stand-ins' accounts, and what an
 * earlier start left on the device.
 */
abstract class LoginBase extends GameTest {

    /** Platform sign-in stand-ins' settings: every platform has a signed-in user. */
    static final String[] ACCOUNTS = {
            "stubs.google.userId", "g-1", "stubs.google.idToken", "g-token", "stubs.google.serverAuthCode", "g-code",
            "stubs.facebook.accessToken", "fb-token", "stubs.facebook.userId", "fb-1",
            "stubs.twitter.userId", "tw-1", "stubs.twitter.userName", "tw", "stubs.twitter.token", "tw-token",
            "stubs.twitter.secret", "tw-secret",
            "stubs.line.userId", "ln-1", "stubs.line.accessToken", "ln-token",
            "stubs.naver.accessToken", "nv-token",
            "stubs.huawei.playerId", "hw-1", "stubs.huawei.playerLevel", "3", "stubs.huawei.playerSign", "hw-sign",
            "stubs.huawei.ts", "1700000000",
            "stubs.vk.userId", "vk-1", "stubs.vk.accessToken", "vk-token",
            "stubs.dmm.userId", "dmm-1", "stubs.dmm.signature", "dmm-sign"};

    static void signedIn(String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            System.setProperty(keyValues[i], keyValues[i + 1]);
        }
    }

    static void signedOut(String... keys) {
        for (String key : keys) {
            System.clearProperty(key);
        }
    }

    /**
     * Cloud settings as sdk/startup stored them on an earlier start. The SDK reads its settings
     * once, when the application starts (before a test runs here), so that read is dropped.
     */
    void storedSettings(String... keyValues) {
        SharedPreferences.Editor editor = app.getSharedPreferences("RIVERSDK_CLOUD_SETTINGS_SP_FILE", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
        try {
            Field read = SDKInformation.class.getDeclaredField("riverSDKSettings");
            read.setAccessible(true);
            read.set(SDKInformation.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private NetworkInfo network;

    /** The device's network goes away (false) and comes back (true). */
    void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    Results results() {
        return new Results() { };
    }

    Results platformLogin(UserType type) throws Exception {
        Results results = results();
        sdkApi().sqSDKPlatformLogin(game, type, results);
        settle();
        return results;
    }

    /** The one result the callback got: its code, and its map. */
    static Map<String, String> only(Results results, int code) {
        assertEquals("results " + results.params, 1, results.codes.size());
        assertEquals("code, " + results.params, code, (int) results.codes.get(0));
        return results.params.get(0);
    }

    /** The backend started again with the game's settings there (name, value ...) besides SECRETKEY. */
    void backendSettings(String... keyValues) {
        Map<String, String> config = new HashMap<>();
        config.put("SECRETKEY", string("SECRETKEY"));
        for (int i = 0; i < keyValues.length; i += 2) {
            config.put(keyValues[i], keyValues[i + 1]);
        }
        BackendStandIn.stop();
        BackendStandIn.start(config);
    }

    /** The topmost page (a WebView in a window). */
    private static WebView topPage() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            WebView page = webView(windows.get(i));
            if (page != null && windows.get(i).isShown()) {
                return page;
            }
        }
        throw new IllegalStateException("no page on the screen");
    }

    /** What the topmost page's script can call (the sdkCtrl bridge). */
    SDKJSMethod page() {
        return (SDKJSMethod) shadowOf(topPage()).getJavascriptInterface("sdkCtrl");
    }

    /** The topmost page answers the script the SDK ran last on it (e.g. "false": it can't go back). */

    /** Clicks the view showing this text in the topmost window that has it. */
    void clickText(String text) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            windows.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view.isShown()) {
                    view.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no '" + text + "' on the screen");
    }

    /** The last script the SDK ran on the bridge's page (its answers to the page's calls). */
    static String pageGot(SDKJSMethod bridge) {
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    boolean shown(String id) {
        try {
            find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    JSONObject lastUnity(String name) throws Exception {
        List<String> bodies = unity(name);
        return new JSONObject(bodies.get(bodies.size() - 1));
    }
}
