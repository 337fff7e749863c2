/*
 * Implements a trigger interceptor that asks a server whether a trigger's action may run.
 * intercept gathers the game id, the signed-in user and role, and the trigger's action and event
 * into a request sent through NetworkManager to the url given at construction. The reply then
 * decides whether the TriggerCallback continues or interrupts.
 */
package com.lanrato.riversdk.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.TriggerAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkManager;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.listener.TriggerCallback;

import org.json.JSONObject;

/**
 * 服务端拦截器: asks the server at url whether the trigger may run for this user and role. A
 * reply with result 1 continues with the reply's data; any other reply or a network error
 * interrupts.
 */
public class UrlTriggerInterceptor implements TriggerInterceptor {

    private static final String TAG = "UrlTriggerInterceptor";

    private final String url;

    public UrlTriggerInterceptor(String url) {
        this.url = url;
    }

    @Override
    public void intercept(Context context, final Trigger trigger, TriggerAction action,
                          final TriggerCallback callback) {
        UserInformation user = UserInformation.getInstance();
        Bundle params = new Bundle();
        // The game id comes from the PRODUCTID config entry; the user fields are read at call
        // time, so they reflect the current login and role.
        params.putString("gameId", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        params.putString("loginAccount", user.getLoginAccount());
        params.putString("uid", user.getUserId());
        params.putString("roleId", user.getRoleId());
        params.putString("serverId", user.getServerId());
        params.putString("tcaAction", trigger.getTcaAction());
        // The numeric action id is sent as text, so 7 becomes "7".
        params.putString("tcaActionId", String.valueOf(trigger.getTcaActionId()));
        params.putString("eventName", trigger.getEventName());
        params.putString("eventValue", trigger.getEventValue());
        RequestEntity entity = RequestEntity.obtain(params);
        LogHelper.i(TAG, "intercept action=" + action.getTag() + " params=" + entity);

        NetworkManager.getInstance().request(context, url, entity, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt yields 0 when result is absent or not numeric, so such a reply
                // interrupts; data is null when the reply has no data object, and onContinue still
                // receives it.
                if (result != null && result.optInt("result") == 1) {
                    callback.onContinue(trigger, result.optJSONObject("data"));
                } else {
                    LogHelper.w(TAG, "intercept refused: " + StringUtils.toSafeString(result));
                    callback.onInterrupt(trigger, trigger.getTcaAction());
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "intercept error: " + error);
                // A network error is treated like a refusal, so the action does not run without
                // the server's approval.
                callback.onInterrupt(trigger, trigger.getTcaAction());
            }
        });
    }
}
