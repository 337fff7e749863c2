package com.lanrato.sdk.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.api.BaseSDKApi;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.sdk.SDKActivity;
import com.lanrato.stubserver.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the job tests: the game started as the launcher starts it (backend stand-in, the
 * application, SDKActivity and so SqUtil.init), with the launcher's Host to settle the SDK and act
 * on the screen, and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected Activity game;
    private Host host;

    @Before
    public void startGame() {
        AndroidToUnity.clearMessages();
        BackendStandIn.start(string("SECRETKEY"));
        beforeStart();
        try { // a new process: UserInformation keeps the first context it is given, not an earlier test's
            Field context = UserInformation.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(UserInformation.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        host = new Host();
        game = host.start(SDKActivity.class, startIntent());
        settle();
    }

    /** What the device holds before the game starts (e.g. what an earlier start stored); none here. */
    protected void beforeStart() {
    }

    /**
     * The intent the game starts with (a notification's, say); null starts it as the launcher
     * does. Called before the start, so a test may set up the device here too.
     */
    protected Intent startIntent() {
        return null;
    }

    @After
    public void stopBackend() {
        BackendStandIn.stop();
    }

    protected String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Runs the main looper until the SDK is idle (see Host.settle). */
    protected void settle() {
        host.settle();
    }

    /** The bodies of the messages of this name that reached Unity, oldest first. */
    protected List<String> unity(String name) {
        List<String> bodies = new ArrayList<>();
        for (AndroidToUnity.Message message : AndroidToUnity.getMessages()) {
            if (message.name.equals(name)) {
                bodies.add(message.body);
            }
        }
        return bodies;
    }

    /** The SDK api behind RiverSDKApi (global.GlobalSDKApi), for calls SqUtil doesn't offer. */
    protected BaseSDKApi sdkApi() throws Exception {
        Field field = RiverSDKApi.class.getDeclaredField("sdkApi");
        field.setAccessible(true);
        return (BaseSDKApi) field.get(RiverSDKApi.getInstance());
    }

    /** The intents the SDK started since the game did, in order (settle() starts and consumes them). */
    protected List<Intent> started() {
        return host.started;
    }

    protected View find(String idName) {
        return host.find(idName);
    }

    protected void click(String idName) {
        host.click(idName);
        settle();
    }

    protected void type(String idName, String text) {
        host.type(idName, text);
    }

    protected void back() {
        host.back();
        settle();
    }

    /**
     * Plays the browser on the last page the SDK opened outside the app: fetches it and hands the
     * app link it redirects to, if any, to the app. Returns the page's address.
     */
    protected String browse() throws IOException {
        String page = host.outside.get(host.outside.size() - 1).getDataString();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (location != null && !location.startsWith("http")) {
            host.open(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
        }
        settle();
        return page;
    }

    /** An SDKCallback that keeps each result. */
    protected static class Results extends SDKCallback {
        public final List<Integer> codes = new ArrayList<>();
        public final List<Map<String, String>> params = new ArrayList<>();

        @Override
        public void onResult(int statusCode, Map<String, String> result) {
            codes.add(statusCode);
            params.add(result);
        }
    }
}
