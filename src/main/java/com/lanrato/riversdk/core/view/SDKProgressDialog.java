package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimeUtils;

/**
 * A spinning progress indicator on a transparent, non-cancelable dialog: it keeps the user from
 * acting while the SDK waits. The spinner takes the SDK theme colour set at start (setThemeColor).
 */
public class SDKProgressDialog extends BaseDialog {

    private static final String TAG = "SDKProgressDialog";

    /** Spinner colour (ARGB); 0 until set, which keeps the platform's colour. */
    private static int themeColor;

    private final Activity activity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        ProgressBar progressBar = new ProgressBar(activity);
        if (themeColor != 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        }
        setContentView(progressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /**
     * Shows the dialog while its activity is alive.
     */
    public void showDialog() {
        if (!TimeUtils.isActivityValid(activity)) {
            LogHelper.w(TAG, "showDialog: activity is not valid, " + activity);
            return;
        }
        show();
    }
}
