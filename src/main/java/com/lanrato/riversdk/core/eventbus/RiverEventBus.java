package com.lanrato.riversdk.core.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's event bus: post hands an EventMessage to every subscriber of its type, each on the
 * thread of its ThreadMode (MAIN through the main looper, POSTING at once inside post, BACKGROUND
 * on the bus's own thread), after the subscriber's delay. The last event of each type is kept
 * for sticky subscribers that come later.
 */
public class RiverEventBus {
    private static final String TAG = "RiverEventBus";

    private static final List<ISubscriber<?>> subscribers = new CopyOnWriteArrayList<>();
    private static final Map<Object, EventMessage> stickyEvents = new HashMap<>();
    private static final ScheduledExecutorService background =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            });

    public static void subscribe(ISubscriber<?> subscriber) {
        LogHelper.d(TAG, "subscribe " + subscriber);
        EventMessage sticky;
        synchronized (stickyEvents) {
            subscribers.add(subscriber);
            sticky = subscriber.isSticky() ? stickyEvents.get(subscriber.getEventType()) : null;
            if (sticky != null && subscriber.isRemoveSticky()) {
                stickyEvents.remove(subscriber.getEventType());
            }
        }
        if (sticky != null) {
            deliver(subscriber, sticky);
        }
    }

    public static void unsubscribe(ISubscriber<?> subscriber) {
        LogHelper.d(TAG, "unsubscribe " + subscriber);
        subscribers.remove(subscriber);
    }

    public static void post(EventMessage message) {
        LogHelper.d(TAG, "post " + message);
        List<ISubscriber<?>> receivers;
        synchronized (stickyEvents) {
            stickyEvents.put(message.getEventType(), message);
            receivers = new ArrayList<>(subscribers);
        }
        for (ISubscriber<?> subscriber : receivers) {
            if (subscriber.getEventType().equals(message.getEventType())) {
                deliver(subscriber, message);
            }
        }
    }

    private static void deliver(ISubscriber<?> subscriber, EventMessage message) {
        // 只接收一次的订阅者: only the delivery that takes it off the list goes ahead
        if (subscriber.isOnce() && !subscribers.remove(subscriber)) {
            return;
        }
        Runnable receive = () -> receive(subscriber, message);
        switch (subscriber.getThreadMode()) {
            case MAIN:
                new Handler(Looper.getMainLooper()).postDelayed(receive, subscriber.getDelay());
                break;
            case BACKGROUND:
                background.schedule(receive, subscriber.getDelay(), TimeUnit.MILLISECONDS);
                break;
            default:
                receive.run();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void receive(ISubscriber<T> subscriber, EventMessage message) {
        try {
            subscriber.onReceive((T) message.getData());
        } catch (Exception e) {
            // 一个订阅者出错不影响其他订阅者和发送方
            LogHelper.exception(TAG, e);
        }
    }
}
