package com.lanrato.riversdk.task;

import android.os.Process;

/**
 * One unit of work for the task flow (taskflow.TaskFlowManager): a name for the log, a priority
 * (among tasks ready at the same time the higher one is started first), whether it must run on the
 * UI thread or on the background pool, and the thread priority it runs at.
 */
public abstract class BaseTask {

    private final String name;
    private final int priority;
    private final boolean runOnUiThread;
    // android.os.Process priority, THREAD_PRIORITY_DEFAULT unless the task sets another
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public BaseTask(String name, int priority, boolean runOnUiThread) {
        this.name = name;
        this.priority = priority;
        this.runOnUiThread = runOnUiThread;
    }

    /**
     * The task's work, called once by the flow on the thread the task asked for.
     */
    public abstract void execute();

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
