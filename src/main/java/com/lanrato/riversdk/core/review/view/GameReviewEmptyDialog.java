package com.lanrato.riversdk.core.review.view;

import android.app.Activity;

/**
 * 未评分提示: shown over the review dialog when it is submitted without a star.
 */
public class GameReviewEmptyDialog extends GameReviewTipDialog {

    public GameReviewEmptyDialog(Activity activity, String msg) {
        super(activity, msg);
    }
}
