/*
 * Keeps copies of a cache list's URLs as files under the app cache directory, each named by
 * SignUtils.sign of its URL, so store and get reach the same file for the same string. store fixes
 * the directory on the caller's thread and downloads on a TaskExecutor worker, while get reads
 * only finished files. Before the first store the directory is unknown, so every get misses and
 * pages load from the network.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The web cache's files: store downloads every page and resource of a cache list into the app's
 * cache directory in the background (a new list overwrites older copies), get opens a stored
 * copy for a web view.
 */
public class WebViewCacheManager {

    private static final String TAG = "WebViewCacheManager";
    private static final String CACHE_DIR = "riversdk_webview_cache";

    private static volatile WebViewCacheManager instance;

    private volatile File mCacheDir;

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager instance() {
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }
        return instance;
    }

    public void store(Context context, CacheEntryData data) {
        // Set before the task is queued so get can resolve file names at once; files from an
        // earlier run are served only after this.
        mCacheDir = new File(context.getCacheDir(), CACHE_DIR);
        // Copied so the background task is unaffected by later changes to data; pages come first,
        // then the static resources.
        final List<String> urls = new ArrayList<>(data.getHtmls());
        if (data.getLists() != null) {
            for (CacheEntry entry : data.getLists()) {
                urls.add(entry.getUrl());
            }
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mCacheDir.mkdirs();
                // One at a time; a failed URL is logged and the loop moves on to the next.
                for (String url : urls) {
                    download(url);
                }
            }
        });
    }

    /**
     * The stored copy of url, or null when there is none.
     */
    public WebResourceResponse get(String url) {
        File file = cacheFile(url);
        // Also a miss while a download is in progress, since its bytes sit in the .tmp file until
        // the rename.
        if (file == null || !file.isFile()) {
            return null;
        }
        // The type comes from the URL's extension; a URL without one, such as a bare page path,
        // falls back to text/html, and the charset is always given as UTF-8.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        try {
            return new WebResourceResponse(mimeType != null ? mimeType : "text/html", "UTF-8", new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // The file vanished between the check and the open; a miss sends the web view to the
            // network.
            return null;
        }
    }

    private File cacheFile(String url) {
        File dir = mCacheDir;
        return dir == null ? null : new File(dir, SignUtils.sign(url));
    }

    /**
     * Written to a temporary file first, so a web view never reads half a file.
     */
    private void download(String url) {
        File file = cacheFile(url);
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 keeps the previous copy, if there is one.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogHelper.w(TAG, "store " + url + " failed code=" + connection.getResponseCode());
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // On Android's file systems the rename replaces an older copy in one step, so readers
            // see either the old file or the new one.
            if (!temp.renameTo(file)) {
                LogHelper.w(TAG, "store " + url + " rename failed");
            }
        } catch (IOException e) {
            LogHelper.w(TAG, "store " + url + " failed " + e);
        } finally {
            // After a successful rename the .tmp is gone and this does nothing; otherwise it
            // removes a partial or unrenamed download.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
