// Plain stand-in, a small working replacement, for Glide's RequestManager: starts a request for a
// URL, or clears a view's image.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

public final class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }

    public void clear(ImageView view) {
        view.setImageDrawable(null);
    }
}
