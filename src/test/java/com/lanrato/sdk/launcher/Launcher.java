package com.lanrato.sdk.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.stubserver.BackendStandIn;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK the way the game does and plays a script of the game's calls on it:
 *
 * <pre>mvn -B test -Dtest=Launcher -Dlauncher.script=src/test/resources/launcher/example.script</pre>
 *
 * It starts the backend stand-in with the game's SECRETKEY, builds the application and SDKActivity
 * from the manifest (whose onCreate runs SqUtil.init), then plays the script. One step a line
 * (blank lines and lines starting with # are skipped):
 * <ul>
 * <li>a SqUtil call and its argument as Unity sends it: {@code sqSDKAutoLogin},
 * {@code requestSDKRcharge {"purchaseType":1,...}};</li>
 * <li>a screen action: {@code click <view id name>}, {@code type <view id name> <text>},
 * {@code back};</li>
 * <li>an SDK call the game makes without SqUtil: {@code platformLogin <UserType>},
 * {@code loginView}, {@code logout [<UserType>]}, {@code bind <UserType>},
 * {@code unbind <UserType>}, {@code share {"type":<SocialType>,"awardId","image","serverId",
 * "roleId","roleName"}}, {@code gameHelper}, {@code localFAQ},
 * {@code createCharacter {"serverId","roleId","roleName"}};</li>
 * <li>{@code set <property> <value>}: a setting the stand-ins read (README "Stand-ins").</li>
 * </ul>
 * After the start and after each step it runs the main looper until the SDK is idle, prints the
 * messages that reached Unity (AndroidToUnity), the results of SDK calls and new toasts, and saves
 * the top window as target/launcher/NN-step.png (-Dlauncher.out for another directory).
 * -Drobolectric.logging=stdout prints the SDK's log too. The SDK is reached by name, so the launcher
 * builds whether or not the SDK does yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static final String SQ_UTIL = "com.lanrato.sdk.SqUtil";
    private static final String SDK_ACTIVITY = "com.lanrato.sdk.SDKActivity";
    private static final String RIVER_SDK_API = "com.lanrato.riversdk.core.RiverSDKApi";
    private static final String SOCIAL_TYPE = "com.lanrato.riversdk.core.share.SocialType";

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private Activity game;
    private File out;

    @Test
    public void play() throws Exception {
        String script = System.getProperty("launcher.script");
        Assume.assumeTrue("no -Dlauncher.script", script != null && !script.isEmpty());
        List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
        out = new File(System.getProperty("launcher.out", "target/launcher"));
        File[] old = out.listFiles((dir, name) -> name.endsWith(".png"));
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        AndroidToUnity.clearMessages();
        BackendStandIn.start(app.getString(app.getResources().getIdentifier("SECRETKEY", "string",
                app.getPackageName())));
        int failed = 0;
        try {
            host = new Host();
            System.out.println("[launcher] start " + SDK_ACTIVITY);
            game = host.start(Class.forName(SDK_ACTIVITY).asSubclass(Activity.class));
            report(0, "start");
            int step = 0;
            for (String text : lines) {
                String line = text.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                step++;
                System.out.println("[launcher] " + step + ": " + line);
                String[] words = line.split("\\s+", 2);
                try {
                    play(words[0], words.length > 1 ? words[1] : null);
                } catch (Throwable e) {
                    failed++;
                    failure(step, e);
                }
                try {
                    report(step, words[0]);
                } catch (Throwable e) {
                    // thrown by work the step left on the main looper
                    failed++;
                    failure(step, e);
                }
            }
        } finally {
            BackendStandIn.stop();
        }
        assertEquals("steps that failed", 0, failed);
    }

    private static void failure(int step, Throwable e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        System.out.println("[launcher] step " + step + " failed: " + Log.getStackTraceString(cause));
    }

    private void play(String step, String arg) throws Exception {
        switch (step) {
            case "click":
                host.click(arg);
                break;
            case "type": {
                String[] words = arg.split("\\s+", 2);
                host.type(words[0], words.length > 1 ? words[1] : "");
                break;
            }
            case "back":
                host.back();
                break;
            case "set": {
                String[] words = arg.split("\\s+", 2);
                System.setProperty(words[0], words.length > 1 ? words[1] : "");
                break;
            }
            case "platformLogin":
                sdk("sqSDKPlatformLogin", game, UserType.valueOf(arg), result(step));
                break;
            case "loginView":
                sdk("sqSDKPresentLoginView", game, result(step));
                break;
            case "logout":
                if (arg == null) {
                    sdk("sqSDKLogout", game, result(step));
                } else {
                    sdk("sqSDKLogout", game, UserType.valueOf(arg), result(step));
                }
                break;
            case "bind":
                sdk("sqSDKBindPlatform", game, UserType.valueOf(arg), result(step));
                break;
            case "unbind":
                sdk("sqSDKUnbindPlatform", game, UserType.valueOf(arg), result(step));
                break;
            case "share": {
                JSONObject share = new JSONObject(arg);
                String image = share.optString("image", "");
                sdk("sqSDKShareToSocialAPP", game, socialType(share.getString("type")),
                        share.optString("awardId"), image.isEmpty() ? null : Uri.parse(image),
                        share.optString("serverId"), share.optString("roleId"),
                        share.optString("roleName"), result(step));
                break;
            }
            case "gameHelper":
                sdk("sqSDKOpenGameHelper", game);
                break;
            case "localFAQ":
                sdk("sqSDKPresentLocalFAQView", game, view(step));
                break;
            case "createCharacter": {
                JSONObject role = new JSONObject(arg);
                sdk("sqSDKReportCreateCharacterCode", game, role.optString("serverId"),
                        role.optString("roleId"), role.optString("roleName"));
                break;
            }
            default:
                sqUtil(step, arg);
        }
    }

    /**
     * A SqUtil call as Unity makes it: the static method of that name, with the argument text
     * when it takes one ("" when the step gives none, as Unity sends an empty string).
     */
    private void sqUtil(String name, String arg) throws Exception {
        for (Method method : Class.forName(SQ_UTIL).getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())) {
                Object returned = method.getParameterCount() == 0
                        ? method.invoke(null) : method.invoke(null, arg == null ? "" : arg);
                if (method.getReturnType() != void.class) {
                    System.out.println("[launcher] " + name + " returned " + returned);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no such step or SqUtil call: " + name);
    }

    /**
     * A call on the SDK api behind RiverSDKApi (global.GlobalSDKApi): the public method of that
     * name whose parameters take the arguments.
     */
    private static void sdk(String name, Object... args) throws Exception {
        Object riverSDKApi = Class.forName(RIVER_SDK_API).getMethod("getInstance").invoke(null);
        Field field = riverSDKApi.getClass().getDeclaredField("sdkApi");
        field.setAccessible(true);
        Object sdkApi = field.get(riverSDKApi);
        for (Method method : sdkApi.getClass().getMethods()) {
            if (method.getName().equals(name) && takes(method.getParameterTypes(), args)) {
                method.invoke(sdkApi, args);
                return;
            }
        }
        throw new IllegalArgumentException("no SDK call " + name + " for these arguments");
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object socialType(String name) throws ClassNotFoundException {
        return Enum.valueOf((Class<? extends Enum>) Class.forName(SOCIAL_TYPE), name);
    }

    private static SDKCallback result(final String step) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                System.out.println("[sdk] " + step + " result " + statusCode + " " + params);
            }
        };
    }

    private static ShowViewCallback view(final String step) {
        return new ShowViewCallback() {
            @Override
            public void onViewShow() {
                System.out.println("[sdk] " + step + " view shown");
            }

            @Override
            public void onViewDismiss() {
                System.out.println("[sdk] " + step + " view dismissed");
            }
        };
    }

    /**
     * Lets the step settle, then prints what reached Unity and the toasts, and saves the screen.
     */
    private void report(int step, String name) throws Exception {
        host.settle();
        for (AndroidToUnity.Message message : AndroidToUnity.getMessages()) {
            System.out.println("[unity] " + message);
        }
        AndroidToUnity.clearMessages();
        String toasts = host.newToasts();
        if (toasts != null) {
            System.out.println("[toast] " + toasts);
        }
        File png = new File(out, String.format("%02d-%s.png", step, name));
        if (host.screenshot(png)) {
            System.out.println("[screen] " + png);
        }
    }
}
