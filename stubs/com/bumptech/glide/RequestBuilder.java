// Plain stand-in, a small working replacement, for Glide's RequestBuilder. into(view) shows the
// placeholder at once, then fetches and decodes the image on a background thread and sets it on the
// view on the main thread (a failed load leaves the placeholder and is logged). downloadOnly
// fetches the URL into a file under the cache directory; the returned Future's get() blocks until
// it is there.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Future;

public final class RequestBuilder {

    private static final String TAG = "Glide";

    private final Context context;
    private final String url;
    private RequestOptions options;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        view.setImageDrawable(options == null ? null : options.getPlaceholderDrawable());
        Glide.EXECUTOR.execute(() -> {
            try {
                byte[] bytes;
                try (InputStream in = new URL(url).openStream()) {
                    bytes = in.readAllBytes();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new IOException("not an image");
                }
                new Handler(Looper.getMainLooper()).post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                Log.w(TAG, "load failed: " + url, e);
            }
        });
    }

    public Future<File> downloadOnly(int width, int height) {
        return Glide.EXECUTOR.submit(() -> {
            File dir = new File(context.getCacheDir(), "glide");
            dir.mkdirs();
            File file = new File(dir, Integer.toHexString(url.hashCode()));
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        });
    }
}
