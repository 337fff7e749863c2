package com.lanrato.riversdk.core.callback;

import android.view.View;

/**
 * Click on one item of a list, with the item's data and position.
 */
public interface ItemClickListener<T> {

    void onItemClick(View view, T data, int position);
}
