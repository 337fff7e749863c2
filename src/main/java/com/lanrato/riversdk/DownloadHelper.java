package com.lanrato.riversdk;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.net.chunks.DownloadListener;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.hostdr2.DomainManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File transfers outside the SDK's requests: the log salvage behind the web view's hidden logo
 * gesture (GlobalWebContentView).
 */
public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    public static class DownloadManager {

        /**
         * Writes this process's log to a file in the cache directory and uploads it in chunks to
         * the support host's log upload path (core.net.chunks), reporting to listener. The caller deletes
         * the file once the upload has finished.
         */
        public static void uploadLog(final DownloadListener listener) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Context context = RiverSDKApplicationProxy.getContext();
                    File logFile = new File(context.getCacheDir(), "riversdk_log_" + System.currentTimeMillis() + ".txt");
                    try {
                        dumpLog(logFile);
                    } catch (IOException e) {
                        // the file holds what was read, possibly nothing, and goes up all the same
                        LogHelper.exception(TAG, e);
                    }
                    new ChunkManager().upload(logFile.getName(),
                            DomainManager.getInstance().getUrl(2, "workorder/upload_log"), logFile.getPath(), listener);
                }
            });
        }

        /**
         * A null path deletes nothing.
         */
        public static boolean deleteFile(String filePath) {
            return filePath != null && new File(filePath).delete();
        }

        private static void dumpLog(File logFile) throws IOException {
            try (OutputStream out = new FileOutputStream(logFile);
                 InputStream in = new ProcessBuilder("logcat", "-d", "-v", "time",
                         "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start().getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
    }
}
