/*
 * Forwards network results to a wrapped callback and records errors with RiverDataMonitor under
 * code 10001 before forwarding them. Once markRegisterFlow has been called an error counts as a
 * register failure; otherwise it counts as two login failures for the user type, one of them
 * tagged request_login_api.
 */
package com.lanrato.riversdk.login3;

import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

public class LoginNetCallback implements NetCallback<JSONObject> {

    private UserType userType;
    private NetCallback<JSONObject> callback;
    /**
     * False from construction; only markRegisterFlow sets it and nothing resets it, so an instance
     * stays in register mode once marked.
     */
    private boolean registerFlow;

    public LoginNetCallback(UserType userType,NetCallback<JSONObject> callback){
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    public void callbackSuccess(JSONObject o) {
        if(callback != null){
            callback.callbackSuccess(o);
        }
    }

    @Override
    public void callbackError(String msg) {
        if (registerFlow) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, msg);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, msg);
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, msg);
        }
        if (callback != null) {
            callback.callbackError(msg);
        }
    }

    public void markRegisterFlow() {
        registerFlow = true;
    }
}
