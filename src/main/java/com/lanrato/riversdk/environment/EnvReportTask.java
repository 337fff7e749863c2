/*
 * Schedules device-environment reports. checkReportTask sends one only when a day has passed since
 * the time stored in shared preferences, while onlyReportTask always sends and may add extra
 * fields. Both go through reportDeviceInfo, which on a TaskExecutor thread builds an
 * EnvironmentInfo, waits up to 15 seconds for its two asynchronous lookups, then collects the map
 * and hands it to reportEnvToServer. handleServerReturnSucc turns a server reply into a tracked
 * event.
 */
package com.lanrato.riversdk.environment;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EnvReportTask {
    private static final String TAG = "EnvReportTask";
    /**
     * 86,400,000 ms, which is one day.
     */
    private static final long EXPIRE_TIME = 24 * 60 * 60 * 1000L;
    private static final String KEY_EVENT_REPORT = "integrity";

    private static String RIVERSDK_DEVICE_REPORT_SP_STORAGE = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";

    private boolean isNeedReport(Context context) {
        long lastReportTime = getLastReportTime(context);
        long timeNow = System.currentTimeMillis();
        // With the stored default of 0 the first check always passes. If the clock is set back
        // before the stored time, the gap is negative and no report is sent.
        return timeNow - lastReportTime >= EXPIRE_TIME;
    }

    public void checkReportTask(Context context) {
        if (isNeedReport(context)) {
            reportDeviceInfo(context, null);
        }
    }

    public void onlyReportTask(Context context, Map<String, Object> appendParams) {
        reportDeviceInfo(context, appendParams);
    }

    private void reportDeviceInfo(Context context, Map<String, Object> appendParams) {
        LogHelper.d(TAG, "reportDeviceInfo context=" + context + " appendParams=" + appendParams);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Waits for the Firebase id and the integrity token, at most 15 seconds
                CountDownLatch countDownLatch = new CountDownLatch(2);
                // The constructor already starts the Firebase id and integrity token requests, and
                // each callback counts the latch down once.
                EnvironmentInfo info = new EnvironmentInfo(context, countDownLatch);
                if (appendParams != null) {
                    info.setAppendParams(appendParams);
                }
                try {
                    // A timeout returns false, which is ignored, so collection goes ahead with
                    // whatever values have arrived by then.
                    countDownLatch.await(15, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogHelper.e(TAG, "Exception-reportDeviceInfo-message:" + e.getMessage());
                } finally {
                    Map<String, Object> envParams = info.collectEnvInfo(context);
                    reportEnvToServer(context, envParams);
                }
            }
        };
        TaskExecutor.getInstance().execute(r);
    }

    public long getLastReportTime(Context context) {
        // A result of 0 means no report time has been stored yet.
        return SharePreferenceUtils.getLong(context, RIVERSDK_DEVICE_REPORT_SP_STORAGE, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }

    public void setReportTime(Context context) {
        long timeNow = System.currentTimeMillis();
        SharePreferenceUtils.putLong(context, RIVERSDK_DEVICE_REPORT_SP_STORAGE, "LAST_TIME_REPORT_DEVICE_INFORMATION", timeNow);
    }

    public void reportEnvToServer(Context context, Map<String, Object> params) {
    }

    public void handleServerReturnSucc(JSONObject data) {
        if (data == null) {
            return;
        }
        Map<String, Object> retValue = new HashMap<>(8);
        // optString gives an empty string for a missing key, so the event always carries all four
        // keys.
        retValue.put("logId", data.optString("logId"));
        retValue.put("deviceLegality", data.optString("deviceLegality"));
        retValue.put("packageIntegrity", data.optString("packageIntegrity"));
        retValue.put("appOwner", data.optString("appOwner"));
        reportEvent(retValue);
    }

    public static void reportEvent(Map<String, Object> retValue) {
        if (retValue != null) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", KEY_EVENT_REPORT, retValue);
        }
    }
}
