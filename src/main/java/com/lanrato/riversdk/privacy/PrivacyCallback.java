package com.lanrato.riversdk.privacy;

/**
 * Outcome of a privacy check chain: exactly one of the two is called per event.
 */
public interface PrivacyCallback {

    void onAccepted();

    void onRefused();
}
