package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.review.view.DialogParams;

import org.json.JSONObject;

/**
 * 游戏评分管理. The enter-server reply's "appScore" config (title, content, link, and for the
 * event mode eventName/eventValue; triggerMode 1 when it came with the TCA triggers) asks the
 * user for a rating once: on the configured event, or when its TCA trigger fires. A rating of
 * GOOD_STAR or more opens the config's link through the review dialog listener; a lower one is
 * thanked; none asks again.
 */
public class GameReviewManager {

    private static final String TAG = "GameReviewManager";

    /** 配置来源: TCA */
    private static final int TRIGGER_MODE_TCA = 1;

    /** 跳转评分链接的最低星级 */
    private static final int GOOD_STAR = 4;

    private static volatile GameReviewManager instance;

    private JSONObject reviewConfig;
    private ReviewDialogListener reviewDialogListener;

    /**
     * Opens a link from the review dialog.
     */
    public interface ReviewDialogListener {
        void onOpenLink(Activity activity, String url);
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 请求评分配置的参数
     */
    public Bundle getSdkReviewConfigParams() {
        Bundle params = new Bundle();
        params.putString("gameId", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        params.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
        params.putString("uid", UserInformation.getInstance().getUserId());
        return params;
    }

    public synchronized void setSDKReviewConfig(Context context, JSONObject config) {
        LogHelper.d(TAG, "setSDKReviewConfig context=" + context + " config=" + config);
        this.reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * 事件触发: shows the dialog when a config from the server data names this event (and, if it
     * names one, this value).
     */
    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        JSONObject config = reviewConfig;
        if (config == null || config.optInt("triggerMode") == TRIGGER_MODE_TCA
                || !config.optString("eventName").equals(eventName)) {
            return;
        }
        String configValue = config.optString("eventValue");
        if (StringUtils.isNotEmpty(configValue) && !configValue.equals(eventValue)) {
            return;
        }
        showReviewDialog(activity, config);
    }

    /**
     * TCA触发: the trigger has matched the event already.
     */
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        JSONObject config = reviewConfig;
        LogHelper.d(TAG, "tcaShowReviewDialog eventName=" + eventName + " eventValue=" + eventValue);
        if (config == null || config.optInt("triggerMode") != TRIGGER_MODE_TCA) {
            return;
        }
        showReviewDialog(activity, config);
    }

    /**
     * The config is used up here, so one config asks at most once.
     */
    private void showReviewDialog(final Activity activity, final JSONObject config) {
        synchronized (this) {
            if (reviewConfig != config || !TimeUtils.isActivityValid(activity)) {
                return;
            }
            reviewConfig = null;
        }
        final DialogParams params = new DialogParams()
                .setTitle(config.optString("title"))
                .setContent(config.optString("content"))
                .setSubmitListener(new DialogParams.OnSubmitListener() {
                    @Override
                    public void onSubmit(int star) {
                        onReviewSubmit(activity, config, star);
                    }
                });
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils.isActivityValid(activity)) {
                    CommonDialogManager.INSTANCE.showReviewDialog(activity, params);
                }
            }
        });
    }

    private void onReviewSubmit(Activity activity, JSONObject config, int star) {
        LogHelper.i(TAG, "onReviewSubmit star=" + star);
        String link = config.optString("link");
        if (star <= 0) {
            CommonDialogManager.INSTANCE.showGameReviewEmptyDialog(activity,
                    ResourceUtils.getString(activity, "g1_sdk_review_empty_tip"));
        } else if (star >= GOOD_STAR && StringUtils.isNotEmpty(link) && reviewDialogListener != null) {
            reviewDialogListener.onOpenLink(activity, link);
        } else {
            CommonDialogManager.INSTANCE.showGameReviewResultDialog(activity,
                    ResourceUtils.getString(activity, "g1_sdk_review_result_tip"));
        }
    }
}
