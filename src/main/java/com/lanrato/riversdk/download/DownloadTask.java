/*
 * Downloads one DownloadInfo URL into Glide's cache and limits how many attempts are made. A
 * caller runs execute, which stores the context, callback and managers. It then reports an earlier
 * success, reports failure once two attempts are used, or submits the task to the
 * ThreadPoolManager. The lazily built retry runnable counts an attempt and calls download, which
 * sets the success flag and fires onSuccess, or fires onFailure. After success or after the last
 * attempt, execute releases the counters and flags and removes the task from the QueueManager.
 */
package com.lanrato.riversdk.download;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.executor.QueueManager;
import com.lanrato.riversdk.executor.ThreadPoolManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

    /**
     * Compared with retryTimes in execute; the count goes 0, 1, 2, so at most two attempts are
     * submitted and a later execute that sees 2 gives up.
     */
    public static final int MAX_RETRY_TIMES = 2;
    public static final String FLOAT_VIEW_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";
    public static final String TAG = "DownloadTask";

    private DownloadInfo downloadInfo;
    /**
     * Incremented at the start of each run of retryRunnable, before download; set to null by
     * release.
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    /**
     * Set when a retry runnable starts and cleared again only on success.
     */
    private AtomicBoolean retrying = new AtomicBoolean(false);
    private AtomicBoolean succeeded = new AtomicBoolean(false);
    /**
     * Built once in submit and kept until release; outside code reaches it only through
     * getRetryRunnable.
     */
    private Runnable retryRunnable = null;
    private Context context;
    private Callback2 callback;

    /**
     * Both managers stay null until execute stores them; submit dereferences threadPoolManager,
     * and execute is the only caller of submit, after its null checks.
     */
    private ThreadPoolManager threadPoolManager = null;
    private QueueManager queueManager = null;
    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;

    }



    /**
     * Hands this task, not the runnable, to the pool manager.
     */
    private void submit() {

        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null checks cover release having run before this runnable executes.
                    if (retrying != null) {
                        retrying.set(true);
                    }
                    if (retryTimes != null) {
                        retryTimes.getAndIncrement();
                    }

                    download();
                }
            };
        }

        threadPoolManager.execute( this);
    }


    /**
     * This getter and the two below return 0 or false after release, because the fields are then
     * null.
     */
    public int getRetryTimes() {
        return retryTimes == null ? 0 : retryTimes.get();
    }

    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    public boolean isRetrying() {
        return retrying == null ? false : retrying.get();
    }

    public boolean isSuccess() {
        return succeeded == null ? false : succeeded.get();
    }


    /**
     * Does nothing, not even a callback, when the info is null or either string is empty.
     */
    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toSafeString(downloadInfo));

        if (downloadInfo != null && StringUtils.isNotEmpty(downloadInfo.getFilename()) && StringUtils.isNotEmpty(downloadInfo.getUrl())) {
            boolean downloadsusses = false;
            try {
                // get() on Glide's download target blocks the calling thread until the file is in
                // Glide's cache or the load fails.
                File file = Glide.with(context)
                        .load(downloadInfo.getUrl())
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();

                // A null file counts as a failure too.
                downloadsusses = file != null;

            } catch (Exception e) {
                LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] error = " + e);
                e.printStackTrace();
            } finally {
                // The finally block reports failure once per attempt, for a null result and for
                // any exception alike.
                if (!downloadsusses) {
                    LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] fail!");
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            if (downloadsusses) {
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] success!");

                // Success is recorded before onSuccess, so a callback that calls execute again
                // sees isSuccess and takes the early success path.
                if (succeeded != null) {
                    succeeded.set(true);
                }
                if (retrying != null) {
                    retrying.set(false);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

        }
    }

    /**
     * Same as the four-argument execute with no callback.
     */
    public void execute(Activity context, ThreadPoolManager threadPoolManager, QueueManager queueManager) {
        execute(context, threadPoolManager, queueManager, null);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void execute(Context context, ThreadPoolManager threadPoolManager, QueueManager queueManager, Callback2 callback) {

        // If any dependency is missing the call does nothing and no callback fires.
        if (context == null || threadPoolManager == null || queueManager == null) {
            return;
        }

        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);

        // Stored on every call, so the latest context and callback replace earlier ones and are
        // the ones download uses.
        this.context = context;
        this.callback = callback;
        this.threadPoolManager = threadPoolManager;
        this.queueManager = queueManager;

        // A task that already succeeded is not downloaded again: it is released, dropped from the
        // queue manager and reported as a success.
        if (isSuccess()) {
            release();
            queueManager.remove(this);

            if (callback != null) {
                callback.onSuccess();
            }

            return;
        }

        // Example: after two runs retryTimes is 2, so the next execute stops here, releases the
        // task and reports onFailure instead of submitting it.
        if (getRetryTimes() == MAX_RETRY_TIMES) {
            release();

            queueManager.remove(this);

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        submit();

    }

    private String getFloatViewPath(Context context) {
        String floatViewPath = "/sdcard/riversdk/floatview/";
        File path = FileHelper.getDirectory(this.context, FLOAT_VIEW_DIR_NAME);
        if (path != null) {
            floatViewPath = path.getAbsolutePath();
        }
        return floatViewPath;
    }

    /**
     * Nulls the counter, the flags and the runnable; afterwards getRetryTimes returns 0, and
     * isRetrying and isSuccess return false.
     */
    public void release() {
        retryRunnable = null;
        retryTimes = null;
        succeeded = null;
        retrying = null;
    }

    /**
     * Both methods fire either from download, on whatever thread runs it, or from execute on the
     * caller's thread; onFailure can fire once for each failed attempt.
     */
    public interface Callback2 {

        void onSuccess();

        void onFailure();
    }
}
