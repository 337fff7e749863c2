package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BuildInfoUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.NetworkManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK update prompt: asks the version check whether the game's version is due an update and,
 * only then, shows the upgrade dialog of the current common dialog, whose button opens the page the
 * reply names (the store page) in the browser. The button does not close the dialog, so the game
 * cannot be played on without updating.
 */
public final class UpdateDialogHelper {

    private static final String TAG = "UpdateDialogHelper";

    private UpdateDialogHelper() {
    }

    /**
     * Posts the game's version (its versionName) and the SDK's version code to url, signed like the
     * other game requests (gameId + gameCode + timeStamp + SECRETKEY). When the reply's data says
     * update "1", shows the prompt on the main thread over the given activity, or over the current
     * one when context is not an activity, its button opening the reply's url; nothing is shown
     * when that activity is not alive, no update is due or the request fails.
     *
     * @param url     version check URL
     * @param message dialog title
     * @param dialogText dialog text
     * @param btnText button text
     */
    public static void showUpdateDialog(final Context context, final String url, final String message,
                                        final String dialogText, final String btnText) {
        LogHelper.d(TAG, "showUpdateDialog url=" + url);
        DataMap config = SDKInformation.getInstance().getConfigDataMap();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        String timeStamp = TimeUtils.getTimeStamp();
        Map<String, String> params = new HashMap<>();
        params.put("gameId", gameId);
        params.put("gameCode", gameCode);
        params.put("timeStamp", timeStamp);
        params.put("gameVersion", BuildInfoUtil.getBuildVersion(context));
        params.put("sdkVersion", String.valueOf(context.getResources().getInteger(
                ResourceUtils.getIntegerId(context, "riversdk_platform_version_code"))));
        params.put("sign", SignUtils.sign(gameId + gameCode + timeStamp + config.getStringData("SECRETKEY")));
        NetworkManager.getInstance().request(context, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (result.optInt("result") != 1 || data == null || !"1".equals(data.optString("update"))) {
                    LogHelper.d(TAG, "no update: " + result.optString("msg"));
                    return;
                }
                show(context, data.optString("url"), message, dialogText, btnText);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "check version error: " + error);
            }
        });
    }

    private static void show(final Context context, final String url, final String message,
                             final String dialogText, final String btnText) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = context instanceof Activity
                        ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
                if (!TimeUtils.isActivityValid(activity)) {
                    LogHelper.w(TAG, "showUpdateDialog: no valid activity");
                    return;
                }
                CommonDialogManager.INSTANCE.showUpgradeDialog(activity, message, dialogText, btnText,
                        new CommonDialogManager.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
            }
        });
    }
}
