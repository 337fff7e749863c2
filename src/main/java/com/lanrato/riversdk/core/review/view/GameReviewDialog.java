/*
 * Builds the rating dialog from a layout and view ids looked up by name, and fills the title and
 * message from DialogParams when params are given. The submit handler truncates the rating bar's
 * value to whole stars and reports that number to the submit listener, if there is one. It closes
 * the dialog only for one star or more. With null params the layout's texts stay and nobody hears
 * the submit.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 游戏评分弹窗: title, message and a star rating. Submit tells the listener the stars and closes
 * the dialog, unless no star was chosen (the dialog stays for a rating); later just closes it.
 */
public class GameReviewDialog extends Dialog {

    public GameReviewDialog(Activity activity, final DialogParams params) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, "g1_sdk_game_review_dialog"));
        // Only touches outside are blocked; the back key can still close the dialog, because
        // cancelable keeps its default.
        setCanceledOnTouchOutside(false);
        TextView titleView = findViewById(ResourceUtils.getResourceId(activity, "tv_review_title"));
        TextView contentView = findViewById(ResourceUtils.getResourceId(activity, "tv_review_content"));
        final RatingBar ratingBar = findViewById(ResourceUtils.getResourceId(activity, "rb_review_star"));
        Button submitButton = findViewById(ResourceUtils.getResourceId(activity, "btn_review_submit"));
        Button laterButton = findViewById(ResourceUtils.getResourceId(activity, "btn_review_later"));
        if (params != null) {
            titleView.setText(params.getTitle());
            contentView.setText(params.getContent());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast drops any fraction: a rating of 3.5 gives 3, and 0.5 gives 0, which
                // counts as no star.
                int star = (int) ratingBar.getRating();
                if (star > 0) {
                    dismiss();
                }
                // This call also runs for 0 stars, so the listener hears an empty submit while the
                // dialog is still showing.
                if (params != null && params.getSubmitListener() != null) {
                    params.getSubmitListener().onSubmit(star);
                }
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
