/*
 * Checks that RiverEventBus delivers one posted LOGIN message to a subscriber of each ThreadMode
 * on the thread that mode names. Each subscriber records the thread it ran on, keyed by its mode.
 * POSTING must run on the posting thread, MAIN on the main Looper's thread, and BACKGROUND on a
 * third thread.
 */
package com.lanrato.riversdk.core.eventbus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.SDKEvent;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RiverEventBusTest {

    @Test
    public void eachSubscriberReceivesOnTheThreadOfItsMode() throws Exception {
        // Subscribers write from different threads, hence a concurrent map.
        Map<ThreadMode, Thread> receivedOn = new ConcurrentHashMap<>();
        CountDownLatch backgroundReceived = new CountDownLatch(1);
        for (ThreadMode mode : ThreadMode.values()) {
            RiverEventBus.INSTANCE.subscribe(new ISubscriber<SDKEvent>(mode, "LOGIN", false, false, 0, false) {
                @Override
                public void onReceive(SDKEvent event) {
                    receivedOn.put(mode, Thread.currentThread());
                    if (mode == ThreadMode.BACKGROUND) {
                        backgroundReceived.countDown();
                    }
                }
            });
        }
        // Posting from a thread of its own is what tells POSTING apart from MAIN.
        Thread poster = new Thread(() -> RiverEventBus.INSTANCE.post(
                new EventMessage("LOGIN", new SDKEvent(1, "success", new HashMap<>()))));
        poster.start();
        poster.join();
        // The background delivery comes asynchronously, so wait up to 5 seconds before reading the
        // map.
        assertTrue(backgroundReceived.await(5, TimeUnit.SECONDS));
        // Runs what is queued on the main Looper, so the MAIN delivery has happened before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Thread main = Looper.getMainLooper().getThread();
        assertSame(poster, receivedOn.get(ThreadMode.POSTING));
        assertSame(main, receivedOn.get(ThreadMode.MAIN));
        Thread background = receivedOn.get(ThreadMode.BACKGROUND);
        assertNotNull(background);
        assertNotSame(main, background);
        assertNotSame(poster, background);
    }
}
