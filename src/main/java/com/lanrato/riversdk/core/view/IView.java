package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanrato.riversdk.activity.ActivityLifecycle;

/**
 * A page of an SDK screen (login, register ...): a FrameLayout that handles its own clicks and
 * receives the host activity's lifecycle. The host's extras, if any, are kept in mBundle.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, ActivityLifecycle {

    protected Activity mActivity;

    protected Bundle mBundle;

    public IView(Activity activity) {
        this(activity, null);
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mBundle = bundle;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Masks what is typed into a password field.
     */
    protected void setEditTextPwdInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * The back key while this page shows; nothing by default.
     */
    public void onBackPressed() {
    }
}
