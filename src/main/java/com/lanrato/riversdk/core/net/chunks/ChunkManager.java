package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs chunked uploads one after another on its own thread. release() ends it: a transfer still
 * running stops after its current chunk (onStop), and nothing more is taken.
 */
public class ChunkManager {

    private static final String TAG = "ChunkManager";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean released;

    /**
     * Queues the upload of the file at filePath to url; its listener hears onReady at once.
     */
    public DownloadTask upload(String taskName, String url, String filePath, DownloadListener listener) {
        final DownloadTask task = new DownloadTask(this, taskName, url, filePath, listener);
        if (NetChunkInitializer.getClient() == null) {
            listener.onError(DownloadTask.ERROR_NOT_READY, task, new IllegalStateException("NetChunkInitializer.init has not run"));
            return task;
        }
        if (!NetworkUtils.isNetworkAvailable(NetChunkInitializer.getContext())) {
            listener.onError(DownloadTask.ERROR_NETWORK, task, new IllegalStateException("no network"));
            return task;
        }
        listener.onReady(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run(NetChunkInitializer.getClient());
            }
        });
        return task;
    }

    public void release() {
        LogHelper.i(TAG, "release");
        released = true;
        executor.shutdown();
    }

    boolean isReleased() {
        return released;
    }
}
