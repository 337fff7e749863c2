package com.lanrato.riversdk.taskflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import com.lanrato.riversdk.task.BaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flow sqSDKInit builds, played with small tasks: each starts only after the tasks it waits
 * for, alongside/after free a task from the one added before it, each runs on its thread, and a
 * task that throws (as InitSDKParamsTask does without the game's config) still frees those after it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowManagerTest {

    // "+name" when a task starts, "-name" when it ends
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    private BaseTask task(String name, boolean ui, String waitForStartOf) {
        return new BaseTask(name, 2, ui) {
            @Override
            public void execute() {
                events.add("+" + name);
                seen.put(name, (Looper.myLooper() == Looper.getMainLooper() ? "ui" : "pool")
                        + Process.getThreadPriority(Process.myTid()));
                long end = System.currentTimeMillis() + 3000;
                while (waitForStartOf != null && !events.contains("+" + waitForStartOf)
                        && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                events.add("-" + name);
                if (name.equals("params")) {
                    throw new IllegalStateException("params failed");
                }
            }
        };
    }

    private void assertBefore(String first, String then) {
        assertTrue(first + " before " + then + " in " + events,
                events.indexOf(first) >= 0 && events.indexOf(first) < events.indexOf(then));
    }

    @Test
    public void initChainRunsEachTaskAfterWhatItWaitsFor() throws Exception {
        // params holds the UI thread until ad has started: ad runs alongside params, not after it
        BaseTask params = task("params", true, "ad");
        BaseTask ad = task("ad", false, null);
        BaseTask upgrade = task("upgrade", false, null);
        BaseTask games = task("games", false, null);
        // other waits until facebook has started: after() replaced "after the task added before"
        BaseTask other = task("other", false, "facebook");
        other.setThreadPriority(10);
        BaseTask facebook = task("facebook", false, null);
        BaseTask callback = task("callback", true, null);
        BaseTask firebase = task("firebase", false, null);
        BaseTask last = task("last", false, null);
        BaseTask router = TaskFlowManager.getInstance().newChain().createTask("RiverRouterInit");

        TaskFlowManager.getInstance().newChain()
                .then(params)
                .then(ad).alongside(params)
                .then(upgrade).alongside(params)
                .then(games).alongside(params)
                .then(other).after(ad, router)
                .then(facebook).after(params, router)
                .then(callback).after(ad, games)
                .then(firebase).alongside(ad)
                .then(last)
                .start();
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < 18 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(events.toString(), 18, events.size());
        assertBefore("+ad", "-params");
        assertBefore("+facebook", "-other");
        assertBefore("-ad", "+other");
        assertBefore("-params", "+facebook");
        assertBefore("-ad", "+callback");
        assertBefore("-games", "+callback");
        assertBefore("-firebase", "+last");
        assertEquals("ui0", seen.get("params"));
        assertEquals("ui0", seen.get("callback"));
        assertEquals("pool0", seen.get("ad"));
        assertEquals("pool10", seen.get("other"));
    }
}
