// Plain stand-in for Glide's Target (only the size constant the SDK passes to downloadOnly).
package com.bumptech.glide.request.target;

public interface Target<R> {

    int SIZE_ORIGINAL = Integer.MIN_VALUE;
}
