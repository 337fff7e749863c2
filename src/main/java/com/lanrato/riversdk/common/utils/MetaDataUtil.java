package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataUtil {

    private static final String TAG = "MetaDataUtil";

    /**
     * All meta-data of the application element; empty when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.exception(TAG, e);
        }
        return new Bundle();
    }

    /**
     * One meta-data value as declared (String, Boolean, Integer ...), or null when absent.
     */
    public static Object getMetaData(Context context, String key) {
        return getMetaData(context).get(key);
    }
}
