/*
 * Builds an untitled dialog with one message and two buttons from a layout and view ids looked up
 * by name, and sets its texts from string resource ids through chained setters. The buttons get
 * their text and click handlers only from setClickListener; until that call they keep the layout's
 * text and have no handler.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ButtonClickListener;

/**
 * 补单提示框: a message with confirm and cancel buttons, all given as string resource ids. Either
 * button closes it and tells the listener.
 */
public class ResupplyDialog extends Dialog {

    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;

    public ResupplyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_dialog_resupply"));
        contentView = findViewById(ResourceUtils.getResourceId(activity, "tv_resupply_content"));
        confirmButton = findViewById(ResourceUtils.getResourceId(activity, "btn_resupply_confirm"));
        cancelButton = findViewById(ResourceUtils.getResourceId(activity, "btn_resupply_cancel"));
    }

    /**
     * Wraps Dialog.setCancelable so the call can be chained; false turns off closing by the back
     * key and by touching outside, so the user closes it through the buttons.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public ResupplyDialog setContent(int contentResId) {
        contentView.setText(contentResId);
        return this;
    }

    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId,
            final ButtonClickListener listener) {
        confirmButton.setText(confirmTextResId);
        cancelButton.setText(cancelTextResId);
        // Each handler dismisses the dialog before calling the listener; with a null listener the
        // button only closes the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return this;
    }
}
