/*
 * run does the work on its manager's single thread. It checks that the path is a regular file,
 * then loops: it reads the next slice through a RandomAccessFile, posts it synchronously on the
 * shared client, and reports progress after each accepted slice. Before every slice it checks the
 * manager's released flag, so release takes effect between slices, never in the middle of one.
 * Each return from run follows exactly one of onFinished, onStop or onError.
 */
package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One chunked transfer of a local file to a url, run by its ChunkManager: the file goes out in
 * CHUNK_SIZE pieces, each a POST of raw bytes with "Content-Range: bytes start-end/total" and the
 * file's name in "X-File-Name" (an empty file as one empty piece); every piece must get a 2xx reply.
 */
public class DownloadTask {

    private static final String TAG = "DownloadTask";
    /**
     * 256 KiB per slice. A 600 000-byte file goes out as 262 144 + 262 144 + 75 712 bytes.
     */
    static final int CHUNK_SIZE = 256 * 1024;
    public static final int ERROR_NOT_READY = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_FILE = 3;
    public static final int ERROR_HTTP = 4;
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final ChunkManager manager;
    private final String taskName;
    private final String url;
    private final String filePath;
    private final DownloadListener listener;

    DownloadTask(ChunkManager manager, String taskName, String url, String filePath, DownloadListener listener) {
        this.manager = manager;
        this.taskName = taskName;
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getFilePath() {
        return filePath;
    }

    public ChunkManager getManager() {
        return manager;
    }

    void run(OkHttpClient client) {
        listener.onStart(this);
        File file = new File(filePath);
        if (!file.isFile()) {
            listener.onError(ERROR_FILE, this, new FileNotFoundException(filePath));
            return;
        }
        long total = file.length();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long sent = 0;
            // A do-while rather than a while, so an empty file still makes one request.
            do {
                if (manager.isReleased()) {
                    listener.onStop(this);
                    return;
                }
                // The int cast cannot overflow because min caps the size at CHUNK_SIZE. For an
                // empty file total - sent is 0, and the one pass sends an empty body with the
                // range "bytes 0--1/0".
                byte[] chunk = new byte[(int) Math.min(CHUNK_SIZE, total - sent)];
                // If the file shrank after length() was read, readFully throws EOFException, an
                // IOException, and the transfer ends as ERROR_NETWORK.
                in.readFully(chunk);
                // The range end is inclusive: the first slice of the 600 000-byte file is "bytes
                // 0-262143/600000".
                Request request = new Request.Builder().url(url)
                        .header("Content-Range", "bytes " + sent + "-" + (sent + chunk.length - 1) + "/" + total)
                        .header("X-File-Name", file.getName())
                        .post(RequestBody.create(chunk, OCTET_STREAM))
                        .build();
                // try-with-resources closes the unread response so its connection goes back to the
                // client; only the status code matters.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        listener.onError(ERROR_HTTP, this, new IOException("HTTP " + response.code()));
                        return;
                    }
                }
                // sent advances only after a 2xx reply, so onProgress counts bytes the server
                // accepted.
                sent += chunk.length;
                listener.onProgress(sent, total);
            } while (sent < total);
        } catch (IOException | IllegalArgumentException e) {
            // An IllegalArgumentException from a malformed url lands here too and is reported as
            // ERROR_NETWORK, the same as an I/O failure.
            LogHelper.w(TAG, taskName + " failed: " + e);
            listener.onError(ERROR_NETWORK, this, e);
            return;
        }
        listener.onFinished(this);
    }
}
