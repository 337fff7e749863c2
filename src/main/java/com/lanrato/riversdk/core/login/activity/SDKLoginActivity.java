package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * Hosts the login content view whose class is named in the IVIEW_CLASS_PATH extra. The view is
 * built with (Activity, Bundle), the Bundle holding the intent's extras, and gets the activity's
 * lifecycle, back presses and activity results. The activity is started for a result and finishes
 * with whatever result the view sets.
 */
public class SDKLoginActivity extends Activity {

    private static final String TAG = "SDKLoginActivity";

    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView contentView;

    public static void startActivityForResult(Activity activity, String contentClassPath, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra(IVIEW_CLASS_PATH, contentClassPath);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String classPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        LogHelper.d(TAG, "onCreate classPath=" + classPath);
        try {
            contentView = (IView) Class.forName(classPath)
                    .getConstructor(Activity.class, Bundle.class)
                    .newInstance(this, getIntent().getExtras());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            finish();
            return;
        }
        setContentView(contentView);
        contentView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentView != null) {
            contentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentView != null) {
            contentView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) {
            contentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The view decides what back does (go back a page, or close through its presenter).
     */
    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
