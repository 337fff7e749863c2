/*
 * Builds the version label from two resources read through the application context, and returns ""
 * (no parentheses at all) while the proxy holds no context.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The SDK's version as reported with the init event: "versionName(versionCode)" from the
 * riversdk_platform_version_name / riversdk_platform_version_code resources, e.g. "1.0.0(100)".
 */
public class SDKVersionReporter {

    public static String getSDKVersion() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        String versionName = ResourceUtils.getString(context, "riversdk_platform_version_name");
        int codeId = ResourceUtils.getIntegerId(context, "riversdk_platform_version_code");
        // A missing version-code resource (id 0) leaves the parentheses empty, e.g. "1.0.0()",
        // instead of calling getInteger with an invalid id.
        String versionCode = codeId == 0 ? "" : String.valueOf(context.getResources().getInteger(codeId));
        return versionName + "(" + versionCode + ")";
    }
}
