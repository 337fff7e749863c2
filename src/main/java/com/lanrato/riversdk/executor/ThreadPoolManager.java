package com.lanrato.riversdk.executor;

import com.lanrato.riversdk.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download worker: runs each attempt of a DownloadTask off the main thread (Glide's blocking
 * get() throws there), one download at a time.
 */
public class ThreadPoolManager {

    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    /**
     * Runs the task's retry runnable, which counts the attempt and downloads.
     */
    public void execute(DownloadTask task) {
        pool.execute(task.getRetryRunnable());
    }
}
