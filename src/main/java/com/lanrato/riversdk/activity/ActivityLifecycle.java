package com.lanrato.riversdk.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 生命周期接口，子类继承自实现
 * */
public interface ActivityLifecycle {

    /**
     * Activity 销毁前回调
     *
     * @param activity
     * */
    void onDestroy(Activity activity);

    /**
     * Activity Result, 部分第三方接口需要用,可实现此接口处理
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * These mirror the Activity callbacks of the same name. Each one receives the activity whose
     * lifecycle event fired.
     */
    void onCreate(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

}
