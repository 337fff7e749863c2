/*
 * Fills a DataMap from app string resources. A key map loaded by class name lists resource names,
 * and each one is resolved against the application, or the current activity if no application is
 * registered. Only non-empty texts are stored, each keyed by its resource name.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigMapLoader;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;
import java.util.Set;

public class SDKConfigInitializer {

    public static synchronized void initSDKConfig(DataMap SDKConfigData) {
        LogHelper.d("SDKParamsIniter", "initSDKConfig");

        ContextWrapper application  = RiverSDKApplicationProxy.getApplication();
        if (application == null) {
            application = RiverSDKApplicationProxy.getCurrentActivity();
        }
        Map<String, String> map = ConfigMapLoader.load("com.lanrato.riversdk.core.model.SDKConfigKey");
        if (!map.isEmpty()) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // A missing resource or a null context makes getStringResource return an empty
                // string, so that entry is skipped. With neither an application nor an activity
                // available, nothing is stored.
                String value = getStringResource(application, map.get(key));
                if (!TextUtils.isEmpty(value)) {
                    LogHelper.i("SDKConfig", key + "=" + value);
                    // Stored under the map value (the resource name), not under the map key that
                    // the log line prints.
                    SDKConfigData.putData(map.get(key), value);
                }
            }
        }
    }

    private static String getStringResource(Context context, String resourceName) {
        String value = "";
        try {
            value = context.getString(ResourceUtils.getStringId(context, resourceName));
        } catch (Exception e) {
        }
        return value;
    }
}
