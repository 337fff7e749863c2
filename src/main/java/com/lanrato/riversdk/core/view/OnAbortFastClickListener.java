package com.lanrato.riversdk.core.view;

import android.view.View;

/**
 * Click listener that ignores clicks coming too fast after the last accepted one: a click within
 * the interval goes to onClickTooFast, any other to onClickProxy, which passes it to the wrapped
 * listener unless overridden.
 */
public abstract class OnAbortFastClickListener implements View.OnClickListener {

    /** Minimum time in milliseconds between two accepted clicks. */
    private final long interval;

    /** Listener that accepted clicks go to; null when onClickProxy is overridden instead. */
    private final View.OnClickListener listener;

    private long lastClickTime = 0L;

    public OnAbortFastClickListener(long interval) {
        this(interval, null);
    }

    public OnAbortFastClickListener(long interval, View.OnClickListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            onClickTooFast(v);
            return;
        }
        lastClickTime = now;
        onClickProxy(v);
    }

    /**
     * An accepted click.
     */
    public void onClickProxy(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * A click that came within the interval of the last accepted one; it is dropped.
     */
    public abstract void onClickTooFast(View v);
}
