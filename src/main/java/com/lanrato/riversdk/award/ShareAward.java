package com.lanrato.riversdk.award;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the award of a share once it succeeded: the award host's river_sdk/execute service runs
 * the platform's share action for the role and award (device, account, role, server, award id and
 * post id as JSON "params"), signed with the award secret key
 * (sign = game_id + action + timeStamp + secret key). Each platform names its action.
 */
public abstract class ShareAward {

    private static final String TAG = "ShareAward";
    private static final String EXECUTE_PATH = "river_sdk/execute";

    /**
     * The share action the award host runs ("fb_share" ...).
     */
    protected abstract String getAction();

    public void requestAward(Context context, AwardConfig config, ShareAwardInfo info, String postId,
            NetCallback<JSONObject> callback) {
        String gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String timeStamp = TimeUtils.getTimeStamp();
        JSONObject content = new JSONObject();
        try {
            content.put("device", SDKInformation.getInstance().getDeviceId());
            content.put("user", UserInformation.getInstance().getLoginAccount());
            content.put("role_name", info.getRoleName());
            content.put("role_id", info.getRoleId());
            content.put("sid", info.getServerId());
            content.put("award_id", info.getAwardId());
            content.put("post_id", postId);
        } catch (JSONException e) {
            LogHelper.w(TAG, e);
        }
        Map<String, String> params = new HashMap<>(8);
        params.put("game_id", gameId);
        params.put("action", getAction());
        params.put("params", content.toString());
        params.put("timeStamp", timeStamp);
        params.put("sign", SignUtils.sign(gameId + getAction() + timeStamp + config.getSecretKey()));
        String host = config.getAwardHost();
        String url = host.endsWith("/") ? host + EXECUTE_PATH : host + "/" + EXECUTE_PATH;
        LogHelper.i(TAG, "requestAward action=" + getAction() + " award=" + info.getAwardId());
        NetworkManager.getInstance().request(context, url, RequestEntity.obtain(params), callback);
    }
}
