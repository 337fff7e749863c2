package com.lanrato.riversdk.core.callback;

/**
 * Tells the caller when an SDK view (FAQ, user center, web page) is shown and when it closes.
 */
public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
