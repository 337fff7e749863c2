package com.lanrato.riversdk.taskflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.task.BaseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs BaseTasks as a flow. A chain records which task waits for which; start() runs each task
 * once every task it waits for is done, on the main Looper or on the background pool as the task
 * asks, at the task's thread priority. Tasks that become ready together start in priority order,
 * highest first.
 */
public class TaskFlowManager {

    private static final String TAG = "TaskFlowManager";
    private static volatile TaskFlowManager instance;

    private final AtomicInteger threadCount = new AtomicInteger(0);
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskFlow-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private TaskFlowManager() {
    }

    public static TaskFlowManager getInstance() {
        if (instance == null) {
            synchronized (TaskFlowManager.class) {
                if (instance == null) {
                    instance = new TaskFlowManager();
                }
            }
        }
        return instance;
    }

    public Chain newChain() {
        return new Chain();
    }

    /**
     * Builds a flow. then(task) adds a task that waits for the task added before it; alongside and
     * after change what the task just added waits for.
     */
    public class Chain {

        private String name = "TaskFlow";
        // each task in the order added -> the tasks it waits for
        private final Map<BaseTask, List<BaseTask>> waitsFor = new LinkedHashMap<>();
        private BaseTask last;

        public Chain then(BaseTask task) {
            List<BaseTask> before = new ArrayList<>();
            if (last != null) {
                before.add(last);
            }
            waitsFor.put(task, before);
            last = task;
            return this;
        }

        /**
         * The task just added runs side by side with the given one: it waits for what that one
         * waits for, not for it.
         */
        public Chain alongside(BaseTask task) {
            waitsFor.put(last, new ArrayList<>(waitsFor.get(task)));
            return this;
        }

        /**
         * The task just added waits for exactly these tasks, instead of the one added before it.
         */
        public Chain after(BaseTask... tasks) {
            waitsFor.put(last, new ArrayList<>(Arrays.asList(tasks)));
            return this;
        }

        public Chain named(String name) {
            this.name = name;
            return this;
        }

        /**
         * Names this chain and wraps it as one task for another chain: the task runs this chain's
         * tasks and is done when all of them are, at once if the chain has none.
         */
        public BaseTask createTask(String name) {
            named(name);
            // priority 2 and the pool, as BaseInitTask's defaults
            return new BaseTask(name, 2, false) {
                @Override
                public void execute() {
                    CountDownLatch done = new CountDownLatch(1);
                    run(done::countDown);
                    try {
                        done.await();
                    } catch (InterruptedException e) {
                        LogHelper.w(TAG, e);
                    }
                }
            };
        }

        public void start() {
            run(null);
        }

        private void run(Runnable onDone) {
            Map<BaseTask, List<BaseTask>> graph = new LinkedHashMap<>(waitsFor);
            // a task named only in after() (one made by createTask) runs in this flow too
            for (List<BaseTask> before : waitsFor.values()) {
                for (BaseTask task : before) {
                    if (!graph.containsKey(task)) {
                        graph.put(task, new ArrayList<>());
                    }
                }
            }
            new Flow(name, graph, onDone).begin();
        }
    }

    /**
     * One run of a chain: counts, for each task, the tasks it still waits for.
     */
    private class Flow {

        private final String name;
        private final Runnable onDone;
        private final Map<BaseTask, AtomicInteger> waiting = new HashMap<>();
        private final Map<BaseTask, List<BaseTask>> next = new HashMap<>();
        private final List<BaseTask> first = new ArrayList<>();
        private final AtomicInteger left;

        Flow(String name, Map<BaseTask, List<BaseTask>> graph, Runnable onDone) {
            this.name = name;
            this.onDone = onDone;
            this.left = new AtomicInteger(graph.size());
            for (Map.Entry<BaseTask, List<BaseTask>> entry : graph.entrySet()) {
                waiting.put(entry.getKey(), new AtomicInteger(entry.getValue().size()));
                for (BaseTask before : entry.getValue()) {
                    List<BaseTask> tasks = next.get(before);
                    if (tasks == null) {
                        tasks = new ArrayList<>();
                        next.put(before, tasks);
                    }
                    tasks.add(entry.getKey());
                }
                if (entry.getValue().isEmpty()) {
                    first.add(entry.getKey());
                }
            }
        }

        void begin() {
            LogHelper.d(TAG, name + " start, " + left.get() + " tasks");
            if (left.get() == 0) {
                finish();
                return;
            }
            dispatch(first);
        }

        private void dispatch(List<BaseTask> ready) {
            ready.sort((a, b) -> b.getPriority() - a.getPriority());
            for (BaseTask task : ready) {
                Runnable runnable = () -> {
                    execute(task);
                    done(task);
                };
                if (task.isRunOnUiThread()) {
                    new Handler(Looper.getMainLooper()).post(runnable);
                } else {
                    pool.execute(runnable);
                }
            }
        }

        private void execute(BaseTask task) {
            int tid = Process.myTid();
            int oldPriority = Process.getThreadPriority(tid);
            Process.setThreadPriority(task.getThreadPriority());
            LogHelper.d(TAG, name + " run " + task.getName() + " on " + Thread.currentThread().getName());
            try {
                task.execute();
            } catch (Throwable e) {
                // a failed task is logged and counts as done, so the tasks after it still run
                LogHelper.exception(TAG, e);
            } finally {
                Process.setThreadPriority(oldPriority);
            }
        }

        private void done(BaseTask task) {
            List<BaseTask> ready = new ArrayList<>();
            List<BaseTask> tasks = next.get(task);
            if (tasks != null) {
                for (BaseTask after : tasks) {
                    if (waiting.get(after).decrementAndGet() == 0) {
                        ready.add(after);
                    }
                }
            }
            dispatch(ready);
            if (left.decrementAndGet() == 0) {
                finish();
            }
        }

        private void finish() {
            LogHelper.d(TAG, name + " done");
            if (onDone != null) {
                onDone.run();
            }
        }
    }
}
