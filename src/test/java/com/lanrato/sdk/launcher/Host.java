package com.lanrato.sdk.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The Android side the launcher plays under Robolectric: it runs the main looper until the SDK is
 * idle, starts the activities the SDK asks for (Robolectric only records them) and hands their
 * results back, and acts on the screen: the top window's PNG, clicks, typing and Back.
 */
class Host {

    /** Real time a step may take to settle (-Dlauncher.settleMs). */
    private final long settleMillis = Long.getLong("launcher.settleMs", 30000);
    /** How far the main looper's clock may move on for delayed work in one step (-Dlauncher.delayMs). */
    private final long delayMillis = Long.getLong("launcher.delayMs", 10000);
    /** Nothing runs for this long before the SDK counts as idle. */
    private static final long QUIET_MILLIS = 300;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private final List<Running> stack = new ArrayList<>();
    /** Every intent the SDK started, in order (those outside the app too). */
    final List<Intent> started = new ArrayList<>();
    /** The page scripts' callbacks answered on Back (see answerPageScripts). */
    private final Set<ValueCallback<String>> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** What the SDK opened outside the app (a browser page ...), latest last. */
    final List<Intent> outside = new ArrayList<>();
    private int toastCount = ShadowToast.shownToastCount();

    /** An activity on the stack, with what started it. */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;

        Running(ActivityController<? extends Activity> controller, Intent intent, int requestCode,
                Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /**
     * Builds the first activity from the manifest and brings it to the front.
     */
    <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, null);
    }

    /**
     * The same, started by this intent (null: as from the launcher).
     */
    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(new Running(controller, controller.getIntent(), -1, null));
        return controller.get();
    }

    /**
     * Runs the main looper, and lets the clock move on to delayed main-thread work, until neither
     * it nor the SDK's background threads have anything to do for a moment; bounded in real time.
     */
    void settle() {
        long deadline = System.currentTimeMillis() + settleMillis;
        long clockLimit = SystemClock.uptimeMillis() + delayMillis;
        long quietSince = -1;
        while (System.currentTimeMillis() < deadline) {
            mainLooper.idle();
            manageActivities();
            if (!mainLooper.isIdle() || !busyThreads().isEmpty()) {
                quietSince = -1;
                sleep(5);
                continue;
            }
            long next = mainLooper.getNextScheduledTaskTime().toMillis();
            if (next > 0 && next <= clockLimit) {
                mainLooper.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                quietSince = -1;
                continue;
            }
            long now = System.currentTimeMillis();
            if (quietSince < 0) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MILLIS) {
                return;
            }
            sleep(10);
        }
        System.out.println("[launcher] still busy after " + settleMillis + " ms: " + busyThreads());
    }

    /**
     * Names of the threads running SDK work: some frame of theirs is SDK code (or an HTTP call or
     * a stand-in's background work) and they are not waiting on an empty work queue.
     */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) {
                continue;
            }
            StackTraceElement[] frames = entry.getValue();
            for (int i = 0; i < frames.length; i++) {
                if (isWorkFrame(frames[i].getClassName())) {
                    if (!waitsForWork(frames, i)) {
                        busy.add(entry.getKey().getName());
                    }
                    break;
                }
            }
        }
        return busy;
    }

    private static boolean isWorkFrame(String className) {
        return (className.startsWith("com.lanrato.")
                && !className.startsWith("com.lanrato.stubserver.")
                && !className.startsWith("com.lanrato.sdk.launcher."))
                || className.startsWith("okhttp3.internal.connection.RealCall")
                || className.startsWith("com.bumptech.")
                || className.startsWith("com.abedelazizshe.");
    }

    /** A worker loop of the SDK's own, waiting for its next job. */
    private static boolean waitsForWork(StackTraceElement[] frames, int firstWorkFrame) {
        for (int i = 0; i < firstWorkFrame; i++) {
            String className = frames[i].getClassName();
            if (className.contains("BlockingQueue") || className.contains("BlockingDeque")
                    || className.contains("SynchronousQueue") || className.contains("DelayedWorkQueue")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finished activities leave (their result going back to the caller), and the activities the
     * SDK started come to the front.
     */
    private void manageActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Running running = stack.get(i);
            if (running.controller.get().isFinishing()) {
                finish(running);
            }
        }
        // Robolectric hands the recorded starts back latest first
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        if (!started.isEmpty()) {
            // the same starts, as plain intents
            shadowOf(app).clearNextStartedActivities();
        }
        for (ShadowActivity.IntentForResult intent : started) {
            launch(intent.intent, intent.requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        started.add(intent);
        ComponentName component = intent.getComponent() != null
                ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        Class<? extends Activity> activityClass = null;
        if (component != null) {
            try {
                Class<?> found = Class.forName(component.getClassName());
                if (Activity.class.isAssignableFrom(found)) {
                    activityClass = (Class<? extends Activity>) found;
                }
            } catch (ClassNotFoundException e) {
                // outside the app
            }
        }
        if (activityClass == null) {
            System.out.println("[launcher] started outside the app (not shown): " + intent);
            outside.add(intent);
            return;
        }
        System.out.println("[launcher] start " + activityClass.getSimpleName()
                + (requestCode >= 0 ? " for result " + requestCode : ""));
        Running top = top();
        if (top != null) {
            top.controller.pause();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, intent).setup();
        if (top != null) {
            top.controller.stop();
        }
        stack.add(new Running(controller, intent, requestCode, top == null ? null : top.controller.get()));
    }

    /**
     * Android handing a link to the app: the app's activity that takes it gets it as a new intent
     * when it is on the stack already (as singleTask/singleTop ones do), else it starts. The
     * activity was stopped under the page that links back, so (Android 9+) it restarts, gets the
     * link and resumes.
     */
    void open(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        for (Running running : stack) {
            if (component != null && running.controller.get().getClass().getName().equals(component.getClassName())) {
                running.controller.pause().stop().restart().newIntent(intent).resume();
                return;
            }
        }
        launch(intent, -1);
    }

    private void finish(Running running) {
        Activity activity = running.controller.get();
        System.out.println("[launcher] finish " + activity.getClass().getSimpleName());
        // an activity below the top one is stopped already
        boolean wasTop = running == top();
        if (wasTop) {
            running.controller.pause();
        }
        stack.remove(running);
        if (running.caller != null && running.requestCode >= 0) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(running.caller).receiveResult(running.intent, finished.getResultCode(),
                    finished.getResultIntent());
        }
        Running below = top();
        if (wasTop && below != null && !below.controller.get().isFinishing()) {
            below.controller.restart().resume();
        }
        if (wasTop) {
            running.controller.stop();
        }
        running.controller.destroy();
    }

    private Running top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The windows on the screen, bottom first: activities, dialogs, pop-ups.
     */
    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /**
     * Saves the top window as a PNG; false when there is no window.
     */
    boolean screenshot(File file) throws IOException {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return false;
        }
        View root = windows.get(windows.size() - 1);
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return true;
    }

    /**
     * The text of the toasts shown since the last call, or null when there were none.
     */
    String newToasts() {
        int count = ShadowToast.shownToastCount();
        int shown = count - toastCount;
        toastCount = count;
        if (shown <= 0) {
            return null;
        }
        String latest = ShadowToast.getTextOfLatestToast();
        return shown == 1 ? latest : shown + " toasts, the last: " + latest;
    }

    /**
     * The view with this id name (the app's, else Android's) in the topmost window holding one.
     */
    View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id != 0) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View view = findShown(windows.get(i), id);
                if (view != null) {
                    return view;
                }
            }
        }
        throw new IllegalArgumentException("no view '" + idName + "' on the screen");
    }

    /** The first shown view with this id under root (pages of one screen may repeat an id). */
    private static View findShown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the named view, or the nearest clickable view above it (a list row's) when it isn't
     * clickable itself.
     */
    void click(String idName) {
        View view = find(idName);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isClickable()) {
            target = view;
        }
        System.out.println("[launcher] click " + idName + " (" + target.getClass().getSimpleName() + ")");
        target.performClick();
    }

    void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("'" + idName + "' is a " + view.getClass().getSimpleName()
                    + ", not a text field");
        }
        view.requestFocus();
        ((TextView) view).setText(text);
    }

    /**
     * Back, as the device key, to the top window (a dialog takes it, else the activity).
     */
    void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("no window to take Back");
        }
        View root = windows.get(windows.size() - 1);
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        mainLooper.idle();
        answerPageScripts(root);
    }

    /**
     * Robolectric's WebView runs no script: a page asked on Back (whether it closes a dialog of its
     * own or goes back within itself) gets the answer of the stand-in pages, which define no such
     * function: "false".
     */
    private void answerPageScripts(View view) {
        if (view instanceof WebView) {
            ValueCallback<String> question = shadowOf((WebView) view).getLastEvaluatedJavascriptCallback();
            if (question != null && answered.add(question)) {
                question.onReceiveValue("false");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                answerPageScripts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
