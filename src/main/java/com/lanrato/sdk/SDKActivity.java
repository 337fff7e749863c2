package com.lanrato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.RiverSDKApi;

/**
 * The game's activity (the Unity player's): it starts the SDK through SqUtil.init in onCreate and
 * hands its lifecycle, new intents, activity results and Back on to the SDK.
 */
public class SDKActivity extends Activity {

    public static final String TAG = "SDKActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // stands for the Unity player's view, which fills the screen
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.DKGRAY);
        setContentView(gameView);
        SqUtil.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RiverSDKApi.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RiverSDKApi.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RiverSDKApi.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RiverSDKApi.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RiverSDKApi.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        RiverSDKApi.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() gives the latest intent from now on
        setIntent(intent);
        RiverSDKApi.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RiverSDKApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!RiverSDKApi.getInstance().onBackPressed(this)) {
            super.onBackPressed();
        }
    }
}
