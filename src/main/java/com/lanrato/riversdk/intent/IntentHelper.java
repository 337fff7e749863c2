package com.lanrato.riversdk.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Reads the intent the game was opened with: a link it was opened from becomes the SDK's deep link.
 */
public class IntentHelper {

    private static final String TAG = "IntentHelper";

    public static void handleIntent(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        LogHelper.i(TAG, "opened from " + data);
        UserInformation.getInstance().setDeeplinkFlag(context, 1);
        UserInformation.getInstance().setDeepLinkURL(context, data.toString());
    }
}
