package com.lanrato.riversdk.core.eventbus;

import com.lanrato.riversdk.core.eventbus.model.ThreadMode;

/**
 * A subscriber of one event type on the RiverEventBus; onReceive gets the data of each
 * EventMessage of that type, on the thread its ThreadMode names.
 *
 * @param <T> the type of the event data
 */
public abstract class ISubscriber<T> {
    private final ThreadMode threadMode;
    private final Object eventType;
    // 粘性: also receives, on subscribing, the last event of its type posted before
    private final boolean sticky;
    // 只接收一次: unsubscribed after its first event
    private final boolean once;
    // 延迟接收的毫秒数, for MAIN and BACKGROUND (POSTING receives inside post)
    private final long delay;
    // 消费粘性事件: the sticky event it receives is not kept for later subscribers
    private final boolean removeSticky;

    /**
     * Receives every later event of the type, inside post on the posting thread.
     */
    public ISubscriber(Object eventType) {
        this(ThreadMode.POSTING, eventType, false, false, 0, false);
    }

    public ISubscriber(ThreadMode threadMode, Object eventType, boolean sticky, boolean once,
                       long delay, boolean removeSticky) {
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.sticky = sticky;
        this.once = once;
        this.delay = delay;
        this.removeSticky = removeSticky;
    }

    public abstract void onReceive(T t);

    ThreadMode getThreadMode() {
        return threadMode;
    }

    Object getEventType() {
        return eventType;
    }

    boolean isSticky() {
        return sticky;
    }

    boolean isOnce() {
        return once;
    }

    long getDelay() {
        return delay;
    }

    boolean isRemoveSticky() {
        return removeSticky;
    }

    @Override
    public String toString() {
        return getClass().getName() + "{threadMode=" + threadMode + ", eventType=" + eventType + "}";
    }
}
