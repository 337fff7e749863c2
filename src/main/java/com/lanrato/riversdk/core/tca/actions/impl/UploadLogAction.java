package com.lanrato.riversdk.core.tca.actions.impl;

import android.content.Context;

import com.lanrato.riversdk.action.TriggerAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.diagnosis.DiagnosisHelperManager;
import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

/**
 * 游戏日志上报 (TCA "uploadLog", enter-server stage 2): the reply's object under the action's name
 * names a work order to attach the log to (uploadRelateId, uploadId, token, as the web page's
 * uploadLog sends them); when a trigger fires, the SDK's log is uploaded for it once.
 */
public class UploadLogAction extends TriggerAction {

    private static final String TAG = "UploadLogAction";

    private JSONObject uploadInfo;

    public UploadLogAction(String actionName) {
        super(actionName);
    }

    @Override
    public int getStage() {
        return 2;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void process(Context context, Trigger trigger) {
        if (context == null || uploadInfo == null) {
            return;
        }
        LogHelper.i(TAG, "process event=" + trigger.getEventName());
        DiagnosisHelperManager.INSTANCE.uploadLogInWorkOrder(context, uploadInfo);
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    /**
     * A null root keeps the earlier config; a missing or empty object clears it.
     */
    @Override
    public void parseParams(int triggerMode, JSONObject root, Object params) {
        if (root == null) {
            return;
        }
        JSONObject info = parseJSON(actionName, root);
        uploadInfo = info != null && info.length() > 0 ? info : null;
        LogHelper.i(TAG, "mode=" + triggerMode + " uploadInfo:" + StringUtils.toSafeString(uploadInfo));
    }

    @Override
    public boolean isActivated() {
        return uploadInfo != null;
    }

    /**
     * Nothing to set up: the upload waits for its trigger.
     */
    @Override
    public void init(Context context) {
        LogHelper.d(TAG, "init uploadInfo:" + StringUtils.toSafeString(uploadInfo));
    }
}
