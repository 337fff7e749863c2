package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's background thread pool and main-thread poster: execute / executeDelayed run work off
 * the main thread, runOnMainThread / postDelayed run it on the main looper.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RiverSDK-task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * True while the pool still takes work; otherwise callers run the work inline.
     */
    public static boolean isAsyncEnabled() {
        return !getInstance().executor.isShutdown();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Runs task on a pool thread.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs task on a pool thread once delayMillis have passed.
     */
    public void executeDelayed(final Runnable task, long delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMillis);
    }

    /**
     * Posts task to the main thread; it runs after the current main-thread work, even when called
     * there.
     */
    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs task on the main thread once delayMillis have passed.
     */
    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
