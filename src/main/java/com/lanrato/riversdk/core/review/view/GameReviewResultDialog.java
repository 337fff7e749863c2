package com.lanrato.riversdk.core.review.view;

import android.app.Activity;

/**
 * 评分结果提示: thanks the user once a rating that leads to no review page was submitted.
 */
public class GameReviewResultDialog extends GameReviewTipDialog {

    public GameReviewResultDialog(Activity activity, String msg) {
        super(activity, msg);
    }
}
