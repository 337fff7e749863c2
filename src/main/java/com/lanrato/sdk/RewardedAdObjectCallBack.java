package com.lanrato.sdk;

import android.util.Log;

/**
 * Events of a rewarded video ad, in the names the game's ad layer uses. SqUtil.createCallBack
 * extends it to pass each event on to Unity after the base has logged it; no ad SDK is wired in.
 */
public class RewardedAdObjectCallBack {

    private static final String TAG = "RewardedAdObjectCallBack";

    public void CloseAds() {
        Log.i(TAG, "CloseAds");
    }

    public void LoadError(int errorCode) {
        Log.i(TAG, "LoadError errorCode=" + errorCode);
    }

    public void LoadingAds() {
        Log.i(TAG, "LoadingAds");
    }

    public void PlayComplete() {
        Log.i(TAG, "PlayComplete");
    }

    public void PlayErorr(int errorCode) {
        Log.i(TAG, "PlayErorr errorCode=" + errorCode);
    }

    public void Playing() {
        Log.i(TAG, "Playing");
    }

    public void CheckLoading(int errorCode) {
        Log.i(TAG, "CheckLoading errorCode=" + errorCode);
    }
}
