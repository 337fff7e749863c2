package com.lanrato.riversdk.privacy;

/**
 * One run of the privacy checks, handed from processer to processer. Its config says where it was
 * triggered and whom to tell the outcome.
 */
public class PrivacyEvent {

    private final PrivacyEventListener config;

    public PrivacyEvent(PrivacyEventListener config) {
        this.config = config;
    }

    public PrivacyEventListener getConfig() {
        return config;
    }

    /**
     * triggerPosition is 1 at login and 2 at the user center; the callback hears the outcome.
     */
    public static class PrivacyEventListener {
        private final int triggerPosition;
        private final PrivacyCallback callback;

        public PrivacyEventListener(int triggerPosition, PrivacyCallback callback) {
            this.triggerPosition = triggerPosition;
            this.callback = callback;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }

        public PrivacyCallback getCallback() {
            return callback;
        }
    }
}
