/*
 * Reports the Firebase Analytics app instance id once through RiverDataMonitor as a
 * custom_firebase event, retrying on a timer. reportInstanceId starts a shared HandlerThread, asks
 * Firebase for the id and posts a 10-second timeout on that thread. A fetched non-empty id goes to
 * trackInstanceId, whose success callback sets the reported flag and tears down the thread,
 * handler and pending timeout. Each timeout that fires raises retryCount and runs the caller's
 * action, and retryReportInstanceId makes that action call reportInstanceId again, so attempts
 * stop once reported is set or retryCount reaches MAX_RETRY. All state is static and shared by
 * every caller.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanrato.riversdk.analytics.AnalyticsTrackCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * AppInstance Id Helper
 *
 */

public class AppInstanceIdHelper {

    public static final String TAG = "AppInstanceIdHelper";

    public static final String EVENT_NAME = "custom_firebase";
    public static final String KEY_INSTANCE_ID = "instance_id";

    public static final int MAX_RETRY = 3;
    /**
     * Counts timeouts that have fired, not fetch calls; in this class it is only raised inside the
     * timeout runnable and never reset, so after three timeouts every later reportInstanceId call
     * returns at its guard.
     */
    public static volatile int retryCount = 0;
    /**
     * Written through synchronized setReported and read without the lock; volatile makes the write
     * visible to the handler thread and to other callers.
     */
    private static volatile boolean reported;

    /**
     * Delay before an attempt counts as timed out: 10 * 1000 = 10,000 ms.
     */
    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * Created lazily by reportInstanceId and dropped again either by the tracking success callback
     * or by the timeout runnable at the retry limit; the thread, handler and timeout fields are
     * set and cleared together.
     */
    private static HandlerThread reportThread;
    private static Handler reportHandler;
    private static Runnable timeoutRunnable;

    public static boolean isReported() {
        return reported;
    }

    private static void trackInstanceId(Context context, String instanceId) {
        if (context == null) {
            return;
        }

        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        // Uses the literal key, which has the same value as KEY_INSTANCE_ID.
        map.put("instance_id", instanceId);

        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER,
                EVENT_NAME, map, 1, new AnalyticsTrackCallback() {
                    @Override
                    public void onEventTrackFailure(Map<String, String> info) {
                        LogHelper.i(TAG, "---onTrackingRequestFailure reason:" + info.get("msg"));
                    }

                    @Override
                    public void onEventTrackSuccess(Map<String, String> info) {
                        LogHelper.i(TAG, "---onTrackingRequestSuccess:" + instanceId);
                        AppInstanceIdHelper.setReported(true);
                        if (reportThread != null) {
                            // Teardown only happens if quit() reports that the looper was stopped;
                            // if it returns false the thread, handler and timeout fields stay as
                            // they are.
                            boolean quit = reportThread.quit();
                            if (quit) {
                                reportThread = null;
                                if (timeoutRunnable != null &&
                                        reportHandler != null) {
                                    // Drops the pending timeout from the handler queue before the
                                    // references are cleared.
                                    reportHandler.removeCallbacks(timeoutRunnable);
                                }
                                timeoutRunnable = null;
                                reportHandler = null;
                            }
                        }
                    }
                });
    }

    public static void reportInstanceId(final Context context, final Runnable timeoutAction) {
        // Skips a new attempt when there is no context, the id was already reported, or three
        // timeouts have already fired.
        if (context == null ||
                isReported() ||
                retryCount >= AppInstanceIdHelper.MAX_RETRY) {
            return;
        }

        // The handler thread is created once and reused by every retry until a success or the
        // retry limit clears it.
        if (reportThread == null) {
            reportThread = new HandlerThread("Report-AppInstanceId-Thread");
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
        }

        LogHelper.i(TAG, "report instanceId try index:" + retryCount);
        AppInstanceIdHelper.fetchInstanceId(context, new ResultCallback2<String>() {
            @Override
            public void onFailed(int statusCode, String msg) {
                LogHelper.w(TAG, "get firebase instance failed msg:" + msg);
            }

            @Override
            public void onSuccess(String appInstanceId) {
                LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + appInstanceId);
                // A null or empty id is not tracked, so that attempt simply waits for its timeout
                // and the next retry.
                if (StringUtils.isNotEmpty(appInstanceId)) {
                    AppInstanceIdHelper.trackInstanceId(context, appInstanceId);
                }
            }
        });

        // The timeout is posted whether or not the fetch later succeeds; only a successful track
        // that stops the thread cancels it.
        if (reportHandler != null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    AppInstanceIdHelper.retryCount += 1;
                    // Example with MAX_RETRY 3: the first three timeouts take retryCount to 1, 2
                    // and 3; at 3 the thread is quit and the fields cleared, and the
                    // reportInstanceId call made by timeoutAction then returns at its guard.
                    if (AppInstanceIdHelper.retryCount >= AppInstanceIdHelper.MAX_RETRY &&
                            reportThread != null) {
                        reportThread.quit();
                        reportThread = null;
                        reportHandler = null;
                        timeoutRunnable = null;
                    }
                    // Runs after the counter update, so a re-entering reportInstanceId already
                    // sees the new count.
                    timeoutAction.run();
                }
            };

            reportHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
        }
    }

    public static void retryReportInstanceId(final Context context) {
        reportInstanceId(context, new Runnable() {
            @Override
            public void run() {
                // this is the anonymous Runnable itself, so every timeout re-enters
                // reportInstanceId with the same action, forming the retry loop.
                reportInstanceId(context, this);
            }
        });
    }

    /**
     * Gets the Firebase app instance id and passes it to the callback
     *
     * @param context Context
     * @param callback ResultCallback2
     */
    public static void fetchInstanceId(Context context, final ResultCallback2<String> callback) {
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task reaches the callback with status 0 and the exception's localized
                // message.
                if (task.isSuccessful()) {
                    String iid = task.getResult();
                    callback.onSuccess(iid);
                } else {
                    callback.onFailed(0, task.getException().getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Synchronized writer for reported; the tracking success callback calls it from whichever
     * thread delivers the result.
     */
    public static synchronized void setReported(boolean isReported) {
        AppInstanceIdHelper.reported = isReported;
    }
}
