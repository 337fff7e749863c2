// Plain stand-in, a small working replacement, for Glide's RequestOptions: only the placeholder
// drawable.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

public final class RequestOptions {

    private Drawable placeholderDrawable;

    public RequestOptions placeholder(Drawable drawable) {
        this.placeholderDrawable = drawable;
        return this;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }
}
