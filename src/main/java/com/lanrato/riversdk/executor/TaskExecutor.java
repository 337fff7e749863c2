package com.lanrato.riversdk.executor;

import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.taskflow.TaskFlowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs single BaseTasks outside an init chain (FirebaseIdTask resubmits itself through it). Not
 * common.utils.TaskExecutor, which runs plain Runnables.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;
    private final Executor executor = new Executor();

    private TaskExecutor() {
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

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Collects tasks; start() hands those added so far to the task flow, each waiting for none of
     * the others, so each runs on its own thread choice and thread priority.
     */
    public static class Executor {

        private final List<BaseTask> tasks = new ArrayList<>();

        public synchronized Executor addTask(BaseTask task) {
            tasks.add(task);
            return this;
        }

        public void start() {
            TaskFlowManager.Chain chain = TaskFlowManager.getInstance().newChain();
            synchronized (this) {
                for (BaseTask task : tasks) {
                    chain.then(task).after();
                }
                tasks.clear();
            }
            chain.start();
        }
    }
}
