/*
 * Keeps DownloadTask objects in an ArrayList in insertion order, and poll takes from the head, so
 * it behaves as a first-in, first-out queue unless the positional addTask inserts elsewhere. Null
 * tasks are ignored by both add methods.
 */
package com.lanrato.riversdk.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
    public static final String TAG = "DownloadQueue";
    private List<DownloadTask> tasks = new ArrayList<>();

    public void addTask(DownloadTask downloadTask) {
        if (downloadTask != null && tasks != null) {
            tasks.add(downloadTask);
        }
    }

    /**
     * Returns its argument whether or not it was in the list, so a non-null result does not mean
     * anything was removed.
     */
    public DownloadTask removeTask(DownloadTask downloadTask) {
        if (downloadTask != null && tasks != null && tasks.contains(downloadTask)) {
            tasks.remove(downloadTask);
        }
        return downloadTask;
    }

    public int size() {
        if (tasks != null) {
            return tasks.size();
        }
        return 0;
    }

    /**
     * When the list is empty the position is ignored and the task is appended; otherwise the
     * position must lie in 0..size, because ArrayList.add throws IndexOutOfBoundsException outside
     * that range.
     */
    public void addTask(DownloadTask downloadTask, int position) {
        if (downloadTask != null && tasks != null) {
            if (tasks.size() > 0) {
                tasks.add(position, downloadTask);
            } else {
                tasks.add(downloadTask);
            }
        }
    }

    /**
     * Removes and returns the head, or returns null when the list is empty.
     */
    public DownloadTask poll() {
        DownloadTask task = null;
        if (tasks != null && tasks.size() > 0) {
            task = tasks.remove(0);
        }
        return task;
    }

    public void clear() {
        if (tasks != null) {
            tasks.clear();
        }
    }
}
