package com.lanrato.riversdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.ConfigKeys;

/**
 * Base of a flavour's SDK application (GlobalSDKApplication): RiverSDKApplicationProxy creates it
 * and calls onCreate(context) with the host application, and hands it the SDK lifecycle codes.
 */
public class BaseApplication {
    protected static final String TAG = "BaseApplication";

    /**
     * Turns the debug log on or off before the flavour's own setup.
     */
    public void onCreate(Context context) {
        initDebug(context, null);
        LogHelper.d(TAG, "onCreate " + getClass().getName());
    }

    /**
     * SDK lifecycle: 1 init, 2 switch account, 3 logout, 4 enter server.
     */
    public void onSDKLifecycleCallbacks(int code) {
        LogHelper.d(TAG, "onSDKLifecycleCallbacks code=" + code);
    }

    /**
     * The debug log is on for a debuggable app, or when the meta-data RiverSDK.LogMode is 1
     * (or a log mode 1 was saved before).
     *
     * @param tagPrefix prefix of every log tag; null keeps the current one
     */
    protected void initDebug(Context context, String tagPrefix) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        LogHelper.init(context, tagPrefix, debuggable || "1".equals(getLogModeMetaData(context)));
    }

    private String getLogModeMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : String.valueOf(metaData.get(ConfigKeys.LOG_MODE));
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }
}
