/*
 * Wraps a third-party auth listener. Each cancel, error or failure is first reported to
 * RiverDataMonitor twice for the user type given at construction, once as a plain login failure
 * and once tagged third_auth, and is then forwarded. Success is forwarded without tracking. When
 * the wrapped listener is null, the tracking still happens.
 */
package com.lanrato.riversdk.login3;

import android.os.Bundle;

import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

public class AuthListenerWrapper implements AuthListener<Bundle> {

    private AuthListener listener;
    private UserType userType;
    public AuthListenerWrapper(UserType userType,AuthListener listener){
        this.userType = userType;
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        // The cancel message comes from the string resource r1_user_cancel through the application
        // context; tracking uses code -1.
        String msg = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType,-1, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,"third_auth",-1, msg);
        if(listener != null){
            listener.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Map<String, String> params) {
        // Tracking uses the fixed code 10001, not the code received, while the listener gets the
        // original code.
        RiverDataMonitor.getInstance().trackLoginFailed(userType,10001, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,"third_auth",10001, msg);
        if(listener != null){
            listener.onError(code,msg,params);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // The fixed code -2 is tracked; the original code goes to the listener.
        RiverDataMonitor.getInstance().trackLoginFailed(userType,-2, msg);
        RiverDataMonitor.getInstance().trackLoginFailed(userType,"third_auth",-2, msg);
        if(listener != null){
            listener.onFailure(code,msg);
        }
    }

    @Override
    public void onSuccess(Bundle params) {
        if(listener != null){
            listener.onSuccess(params);
        }
    }
}
