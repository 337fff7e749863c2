package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobScheduler;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 后台任务管理: holds the application context and the system JobScheduler that the SDK's
 * background jobs are scheduled with. initialize runs once, at SDK start (OtherInitTask).
 */
public class JobServiceManager {

    private static final String TAG = "JobServiceManager";

    private static volatile JobServiceManager instance;

    private Context appContext;
    private JobScheduler jobScheduler;

    private JobServiceManager() {
    }

    public static JobServiceManager getInstance() {
        if (instance == null) {
            synchronized (JobServiceManager.class) {
                if (instance == null) {
                    instance = new JobServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls keep the first context.
     */
    public synchronized void initialize(Context context) {
        if (appContext != null || context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        LogHelper.d(TAG, "initialize pendingJobs=" + (jobScheduler == null ? 0 : jobScheduler.getAllPendingJobs().size()));
    }
}
