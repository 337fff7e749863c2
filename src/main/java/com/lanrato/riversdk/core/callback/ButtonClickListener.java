package com.lanrato.riversdk.core.callback;

/**
 * Click listener for SDK dialogs. Confirm and cancel must be handled; the confirm carrying a
 * value from the page and "don't show again" are optional and ignored unless overridden.
 */
public abstract class ButtonClickListener implements PermissionDialogCallback {

    /**
     * Confirm that carries a value, such as a consent result.
     */
    public void onConfirm(String params) {
    }

    @Override
    public void onNeverShow() {
    }
}
