package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.PreferenceKeys;

/**
 * Decides whether the custom dialog is due and shows it through the common dialog, with the
 * registered action opening its links. The server's rule (CUSTOM_DIALOG of the init reply) is
 * stored; 0 turns the dialog off. Each content given shows once.
 */
public class CustomDialogManager {

    private static final String TAG = "CustomDialogManager";

    /** Rule value that turns the custom dialog off. */
    private static final int RULE_NONE = 0;

    private static final CustomDialogManager INSTANCE = new CustomDialogManager();

    private CustomDialogAction customDialogAction;

    /**
     * Content of the dialog still to show. No code supplies it yet, so until some does no dialog
     * is due.
     */
    private DialogParams dialogParams;

    private CustomDialogManager() {
    }

    public static CustomDialogManager getInstance() {
        return INSTANCE;
    }

    public static void setCustomDialogRule(Context context, int rule) {
        LogHelper.d(TAG, "setCustomDialogRule rule=" + rule);
        SharePreferenceUtils.putInt(context, PreferenceKeys.CUSTOM_DIALOG_RULE, rule);
    }

    /**
     * True when the stored rule allows the custom dialog and there is one to show.
     */
    public static boolean hasDialog(Context context) {
        int rule = SharePreferenceUtils.getInt(context, PreferenceKeys.CUSTOM_DIALOG_RULE, RULE_NONE);
        return rule != RULE_NONE && INSTANCE.dialogParams != null;
    }

    public void registerCustomDialogActionListener(CustomDialogAction action) {
        customDialogAction = action;
    }

    /**
     * Shows the due dialog over the activity, once; nothing when none is due or the activity is
     * not alive.
     */
    public void show(Activity activity) {
        if (!TimeUtils.isActivityValid(activity) || !hasDialog(activity)) {
            LogHelper.d(TAG, "show: no dialog due on " + activity);
            return;
        }
        DialogParams params = dialogParams;
        dialogParams = null;
        CommonDialogManager.INSTANCE.showCustomDialog(activity, params, customDialogAction);
    }
}
