package com.lanrato.riversdk.proxy;

import android.content.Context;

import com.lanrato.riversdk.common.utils.MetaDataUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.ConfigKeys;

/**
 * The setting the platform SDKs behind the SDK's platform proxy are set up with (TwitterShare's
 * Twitter setup): whether they run in debug mode, from the RiverSDK.DebugMode meta-data, true when
 * it is missing (as for Twitter sign-in).
 */
public class ProxyConfigProvider {

    public static boolean getConfig() {
        Context context = RiverSDKApplicationProxy.getContext();
        Object debugMode = context == null ? null : MetaDataUtil.getMetaData(context, ConfigKeys.DEBUG_MODE);
        return debugMode instanceof Boolean ? (Boolean) debugMode : true;
    }
}
