package com.lanrato.riversdk.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * One link of the privacy check chain. A processer either passes the event on at once (the
 * default onProcess), or shows something and waits (onProcess returns 2) until apply reports the
 * user's answer: 0 accepted, 1 refused. An event that passes the last link is accepted.
 */
public class BaseProcesser {

    private static final String TAG = "BaseProcesser";

    private static final int ACCEPTED = 0;

    protected Activity mActivity;
    /**
     * The event this processer is handling, kept for the answer that comes later through apply.
     */
    protected PrivacyEvent event;
    private final BaseProcesser next;

    public BaseProcesser(Activity activity, BaseProcesser next) {
        this.mActivity = activity;
        this.next = next;
    }

    public int deliver(PrivacyEvent event) {
        LogHelper.d(TAG, "deliver " + getClass().getSimpleName());
        this.event = event;
        return onProcess(event);
    }

    /**
     * Passes the event on; subclasses override this to check or ask first.
     */
    public int onProcess(PrivacyEvent event) {
        return passOn(event);
    }

    /**
     * The user's answer for an event this processer waited on: 0 passes it on, anything else
     * ends the chain with a refusal.
     */
    public void apply(PrivacyEvent event, int result) {
        LogHelper.d(TAG, "apply " + getClass().getSimpleName() + " result=" + result);
        if (result == ACCEPTED) {
            passOn(event);
        } else {
            event.getConfig().getCallback().onRefused();
        }
    }

    private int passOn(PrivacyEvent event) {
        if (next != null) {
            return next.deliver(event);
        }
        event.getConfig().getCallback().onAccepted();
        return ACCEPTED;
    }
}
