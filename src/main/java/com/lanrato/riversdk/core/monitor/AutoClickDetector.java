package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the taps on a page for an auto-clicker: it keeps where and when each tap went down
 * (inside the target view or not) and reports them when the page stops. A run of taps that all
 * land on one pixel, or all carry no touch size and pressure, is reported as suspect
 * (eventValue "1").
 */
public class AutoClickDetector {

    private static final String TAG = "AutoClickDetector";
    private static final int MAX_TAPS = 50;
    // fewer taps than this say nothing about a clicker
    private static final int MIN_SUSPECT_TAPS = 3;

    private final String page;
    private final List<Tap> taps = new ArrayList<>();
    private View targetView;

    public AutoClickDetector(Activity activity) {
        this.page = activity.getClass().getSimpleName();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Records a tap; never consumes the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && taps.size() < MAX_TAPS) {
            taps.add(new Tap(event, isInTarget(event)));
        }
        return false;
    }

    /**
     * Tracks the taps kept since the last report, then forgets them.
     */
    public void reportTapPoints() {
        if (taps.isEmpty()) {
            return;
        }
        Tap first = taps.get(0);
        boolean samePoint = true;
        boolean allSynthetic = true;
        JSONArray points = new JSONArray();
        for (Tap tap : taps) {
            samePoint &= tap.x == first.x && tap.y == first.y;
            allSynthetic &= tap.synthetic;
            try {
                points.put(new JSONObject()
                        .put("x", Math.round(tap.x))
                        .put("y", Math.round(tap.y))
                        .put("time", tap.time)
                        .put("inTarget", tap.inTarget ? "1" : "0"));
            } catch (JSONException e) {
                LogHelper.w(TAG, e);
            }
        }
        boolean suspect = taps.size() >= MIN_SUSPECT_TAPS && (samePoint || allSynthetic);
        Map<String, Object> data = new HashMap<>(4);
        data.put("page", page);
        data.put("taps", points.toString());
        data.put("eventValue", suspect ? "1" : "0");
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "auto_click_detect", data);
        taps.clear();
    }

    private boolean isInTarget(MotionEvent event) {
        if (targetView == null) {
            return false;
        }
        Rect rect = new Rect();
        return targetView.getGlobalVisibleRect(rect)
                && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private static final class Tap {
        final float x;
        final float y;
        final long time;
        final boolean inTarget;
        final boolean synthetic;

        Tap(MotionEvent event, boolean inTarget) {
            this.x = event.getRawX();
            this.y = event.getRawY();
            this.time = event.getEventTime();
            this.inTarget = inTarget;
            this.synthetic = event.getSize() == 0f && event.getPressure() == 0f;
        }
    }
}
