package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;

/**
 * The SDK update prompt: the upgrade dialog of the current common dialog, whose button opens the
 * upgrade page in the browser. The button does not close the dialog, so the game cannot be
 * played on without updating.
 */
public final class UpdateDialogHelper {

    private static final String TAG = "UpdateDialogHelper";

    private UpdateDialogHelper() {
    }

    /**
     * Shows the prompt on the main thread over the given activity, or over the current one when
     * context is not an activity; nothing is shown when that activity is not alive.
     *
     * @param url     upgrade page the button opens
     * @param message dialog title
     * @param dialogText dialog text
     * @param btnText button text
     */
    public static void showUpdateDialog(final Context context, final String url, final String message,
                                        final String dialogText, final String btnText) {
        LogHelper.d(TAG, "showUpdateDialog url=" + url);
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = context instanceof Activity
                        ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
                if (!TimeUtils.isActivityValid(activity)) {
                    LogHelper.w(TAG, "showUpdateDialog: no valid activity");
                    return;
                }
                CommonDialogManager.INSTANCE.showUpgradeDialog(activity, message, dialogText, btnText,
                        new CommonDialogManager.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
            }
        });
    }
}
