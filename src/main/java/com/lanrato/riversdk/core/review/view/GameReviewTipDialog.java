/*
 * Package-private base that builds an untitled dialog from a layout looked up by name, shows the
 * given message and closes when its OK button is pressed.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * A message with an OK button that closes it: the form the review's empty and result dialogs
 * share.
 */
class GameReviewTipDialog extends Dialog {

    GameReviewTipDialog(Activity activity, String msg) {
        super(activity);
        // This call must come before setContentView, because window features can only be requested
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_game_review_tip_dialog"));
        TextView tipView = findViewById(ResourceUtils.getResourceId(activity, "tv_review_tip"));
        tipView.setText(msg);
        findViewById(ResourceUtils.getResourceId(activity, "btn_review_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
