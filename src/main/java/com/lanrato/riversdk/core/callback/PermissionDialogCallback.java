package com.lanrato.riversdk.core.callback;

/**
 * Buttons of a dialog that asks for a permission: confirm, cancel, and "don't show again".
 */
public interface PermissionDialogCallback {

    void onCancel();

    void onConfirm();

    void onNeverShow();
}
