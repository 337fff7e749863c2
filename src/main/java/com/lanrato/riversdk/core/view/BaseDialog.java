package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;

import com.lanrato.riversdk.core.util.ViewUtils;

/**
 * Base of the SDK's dialogs. It carries a tag naming the dialog (for logs and click tracking) and
 * can put its window into full-screen mode, so a dialog over the game does not bring the system
 * bars back.
 */
public class BaseDialog extends Dialog {

    private String tag;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns this dialog, so the call can sit in a chain ending in show().
     */
    public BaseDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Hides the status and navigation bars while the dialog shows, as the game does.
     */
    public void fullScreen() {
        ViewUtils.setupWindow(getWindow());
    }
}
