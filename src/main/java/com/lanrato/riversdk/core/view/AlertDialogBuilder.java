package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimeUtils;

/**
 * Builds and shows a plain alert dialog: a title, a message or a custom view, and up to two
 * buttons. The buttons do not close the dialog by themselves and back or an outside tap cannot
 * either, so each button listener decides when to call dismiss().
 */
public class AlertDialogBuilder {

    private static final String TAG = "AlertDialogBuilder";

    private final Activity activity;
    private String title;
    private String message;
    private View view;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public AlertDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Shows the dialog on the activity; nothing is shown when the activity is null or no longer
     * alive.
     */
    public void show() {
        if (!TimeUtils.isActivityValid(activity)) {
            LogHelper.w(TAG, "show: activity is not valid, " + activity);
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null)
                .setCancelable(false)
                .create();
        dialog.show();
        // The builder's own button handler always closes the dialog, so the listeners go on the
        // buttons themselves once they exist. A button without text is not shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
    }

    public void dismiss() {
        TimeUtils.safeDismiss(dialog);
    }
}
