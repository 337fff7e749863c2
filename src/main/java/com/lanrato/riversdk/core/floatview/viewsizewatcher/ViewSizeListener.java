package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

/**
 * Told by ViewSizeWatcher when the watched view's size changes.
 */
public interface ViewSizeListener {

    /**
     * @param view 被监听的View
     * @param w    新的宽度
     * @param h    新的高度
     */
    void onViewSizeChanged(View view, int w, int h);
}
