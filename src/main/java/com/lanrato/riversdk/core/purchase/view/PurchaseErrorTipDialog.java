/*
 * Builds an untitled purchase error dialog from a layout and from view ids looked up by name
 * through ResourceUtils, then fills it either with the chained setters or all at once from a
 * PurchaseErrorParams in showDialog. showDialog creates the dialog, sets the text, the button text
 * and the button action in that order, adds the optional dismiss action as a dismiss listener, and
 * shows it. The click handler reads the buttonAction field at click time, so an action set after
 * construction still runs.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;

/**
 * 充值错误提示框: a message and one button, in the theme colour, with an icon telling its type.
 * The button runs its action, if any, and closes it.
 */
public class PurchaseErrorTipDialog extends Dialog {

    /**
     * Each constant holds a platform drawable id that the constructor puts into the icon view.
     */
    public enum Type {
        TIP(android.R.drawable.ic_dialog_info),
        ERROR(android.R.drawable.ic_dialog_alert);

        private final int iconResId;

        Type(int iconResId) {
            this.iconResId = iconResId;
        }
    }

    /**
     * What a purchase error dialog shows.
     */
    public static class PurchaseErrorParams {
        private final int themeColor;
        private final Type type;
        private final String text;
        private final String buttonText;
        private final Runnable buttonAction;
        private final Runnable dismissAction;

        /**
         * Only showDialog reads these fields. A null type hides the icon, a null buttonAction
         * leaves the button only closing the dialog, and a null dismissAction adds no dismiss
         * listener.
         */
        public PurchaseErrorParams(int themeColor, Type type, String text, String buttonText,
                Runnable buttonAction, Runnable dismissAction) {
            this.themeColor = themeColor;
            this.type = type;
            this.text = text;
            this.buttonText = buttonText;
            this.buttonAction = buttonAction;
            this.dismissAction = dismissAction;
        }
    }

    private final TextView contentView;
    private final Button button;
    /**
     * This field is not final because setButtonAction sets it after construction and the click
     * handler reads it later.
     */
    private Runnable buttonAction;

    public PurchaseErrorTipDialog(Context context, int themeColor, Type type) {
        super(context);
        // This call must come before setContentView, because Dialog accepts window features only
        // before its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(context, "g1_sdk_dialog_purchase_error_tip"));
        ImageView iconView = findViewById(ResourceUtils.getResourceId(context, "iv_purchase_error_icon"));
        contentView = findViewById(ResourceUtils.getResourceId(context, "tv_purchase_error_content"));
        button = findViewById(ResourceUtils.getResourceId(context, "btn_purchase_error_confirm"));
        // A null type is allowed: the icon view is set to GONE so it takes no space, rather than
        // staying as a blank image.
        if (type == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(type.iconResId);
        }
        button.setBackgroundColor(themeColor);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, so when showDialog built the dialog, the button
                // action happens before the dismiss action that the listener runs.
                if (buttonAction != null) {
                    buttonAction.run();
                }
                dismiss();
            }
        });
    }

    public PurchaseErrorTipDialog setText(String text) {
        contentView.setText(text);
        return this;
    }

    public PurchaseErrorTipDialog setButtonText(String buttonText) {
        button.setText(buttonText);
        return this;
    }

    public PurchaseErrorTipDialog setButtonAction(Runnable buttonAction) {
        this.buttonAction = buttonAction;
        return this;
    }

    /**
     * Shows the dialog over activity; nothing shows for an activity that is gone or no params.
     */
    public static void showDialog(Activity activity, final PurchaseErrorParams params) {
        // When TimeUtils reports the activity as invalid, no dialog is built and neither Runnable
        // in params ever runs.
        if (!TimeUtils.isActivityValid(activity) || params == null) {
            return;
        }
        PurchaseErrorTipDialog dialog = new PurchaseErrorTipDialog(activity, params.themeColor, params.type)
                .setText(params.text)
                .setButtonText(params.buttonText)
                .setButtonAction(params.buttonAction);
        // The listener fires on every dismiss, including the button's own dismiss, so the dismiss
        // action also runs after the button was pressed.
        if (params.dismissAction != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    params.dismissAction.run();
                }
            });
        }
        dialog.show();
    }
}
