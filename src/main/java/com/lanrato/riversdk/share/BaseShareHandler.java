/*
 * Shared base for the platform share handlers: subclasses assign platformShare in their
 * constructors, this class forwards activity results and release to it when it is set, and results
 * reach an SDKCallback as a map holding the message under msg.
 */
package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.platformshare.PlatformShareImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseShareHandler implements ShareHandler {

    protected PlatformShareImpl platformShare;

    public void sendResult(int statusCode, String msg, SDKCallback callback) {
        Map<String, String> extra = new HashMap<>();
        extra.put("msg", msg);
        callback.onResult(statusCode, extra);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (platformShare != null) {
            platformShare.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Cancellation is always reported with status -1 and the localized r1_user_cancel text.
     */
    public void notifyCancel(Context ctx, SDKCallback callback) {
        String msg = ResourceUtils.getString(ctx, "r1_user_cancel");
        Map<String, String> extra = new HashMap<>();
        extra.put("msg", msg);
        callback.onResult(-1, extra);
    }

    @Override
    public void release(Context context) {
        if (platformShare != null) {
            platformShare.release(context);
        }
    }
}
