package com.lanrato.riversdk.core.net.chunks;

/**
 * Progress of one chunked transfer, heard on the transfer's thread: onReady when queued, onStart,
 * onProgress after each chunk, then one of onFinished, onStop (its manager was released) or
 * onError.
 */
public interface DownloadListener {

    void onReady(DownloadTask task);

    void onStart(DownloadTask task);

    void onProgress(long completedSize, long totalSize);

    void onFinished(DownloadTask task);

    void onStop(DownloadTask task);

    void onError(int code, DownloadTask task, Exception e);
}
