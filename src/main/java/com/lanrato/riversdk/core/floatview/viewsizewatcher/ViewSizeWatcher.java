package com.lanrato.riversdk.core.floatview.viewsizewatcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听View尺寸变化: after start(), every layout pass that gives the view a new width or height is
 * passed on to the listeners (a rotation or a split screen resizes the game's content view).
 * dispose() stops watching and forgets the listeners.
 */
public class ViewSizeWatcher implements View.OnLayoutChangeListener {

    private static final String TAG = "ViewSizeWatcher";

    private final View mView;
    private final List<ViewSizeListener> mListeners = new ArrayList<ViewSizeListener>();
    private int mLastWidth;
    private int mLastHeight;

    public ViewSizeWatcher(View view) {
        this.mView = view;
    }

    public void addListener(ViewSizeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The size at this moment is the starting point; only later changes are reported.
     */
    public void start() {
        mLastWidth = mView.getWidth();
        mLastHeight = mView.getHeight();
        mView.removeOnLayoutChangeListener(this);
        mView.addOnLayoutChangeListener(this);
    }

    public void dispose() {
        mView.removeOnLayoutChangeListener(this);
        mListeners.clear();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width == mLastWidth && height == mLastHeight) {
            return;
        }
        mLastWidth = width;
        mLastHeight = height;
        LogHelper.d(TAG, "onViewSizeChanged w=" + width + " h=" + height);
        // A copy, so a listener may dispose the watcher while it is told.
        for (ViewSizeListener listener : new ArrayList<ViewSizeListener>(mListeners)) {
            listener.onViewSizeChanged(v, width, height);
        }
    }
}
