package com.lanrato.riversdk.executor;

import com.lanrato.riversdk.download.DownloadQueue;
import com.lanrato.riversdk.download.DownloadTask;

/**
 * Holds the download tasks still to finish; a DownloadTask takes itself out once it has succeeded
 * or used up its tries.
 */
public class QueueManager {

    private final DownloadQueue queue = new DownloadQueue();

    public synchronized void remove(DownloadTask task) {
        queue.removeTask(task);
    }
}
