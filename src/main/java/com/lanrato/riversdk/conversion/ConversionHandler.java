/*
 * Holds the last attribution map from handleConversion and uses it in two later steps. If the map
 * marks the first launch and carries a deep link, the link is parked in pendingDeepLink, and the
 * next onResume with a valid activity moves it into UserInformation exactly once. onReportServer
 * copies three attribution fields and the role's fields into a role_conversion event. Either step
 * does nothing until a map has arrived.
 */
package com.lanrato.riversdk.conversion;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts on the install's attribution (conversion) data: a deferred deep link it carries on the first
 * launch is taken up as the SDK's deep link once the game is in front, and the channel the install
 * came from is tracked with each role that enters a server.
 */
public class ConversionHandler {

    private static final String TAG = "ConversionHandler";

    private static volatile ConversionHandler instance;

    /**
     * Overwritten by each non-null map, including ones without a deep link, so onReportServer
     * works on later launches as well.
     */
    private volatile Map<String, String> conversionData;
    /**
     * Set by handleConversion and cleared by onResume. A later map that isn't a first launch
     * leaves an already parked link in place.
     */
    private volatile String pendingDeepLink;

    private ConversionHandler() {
    }

    public static ConversionHandler getInstance() {
        if (instance == null) {
            synchronized (ConversionHandler.class) {
                if (instance == null) {
                    instance = new ConversionHandler();
                }
            }
        }
        return instance;
    }

    public void handleConversion(Context context, Map<String, String> data) {
        if (data == null) {
            return;
        }
        conversionData = data;
        // deep_link_value is used first. af_dp is the fallback when StringUtils finds the first
        // empty.
        String deepLink = data.get("deep_link_value");
        if (StringUtils.isEmpty(deepLink)) {
            deepLink = data.get("af_dp");
        }
        // Compared as the string "true". A missing key gives null, the test fails, and nothing is
        // parked.
        if ("true".equals(data.get("is_first_launch")) && StringUtils.isNotEmpty(deepLink)) {
            LogHelper.i(TAG, "deferred deep link " + deepLink);
            pendingDeepLink = deepLink;
        }
    }

    public void onResume(Activity activity) {
        // Read once into a local, so the check and the hand-over below see the same link even if
        // another thread changes the field.
        String deepLink = pendingDeepLink;
        // If the activity isn't valid, the link stays parked and is tried again on the next
        // resume.
        if (deepLink == null || !TimeUtils.isActivityValid(activity)) {
            return;
        }
        // Cleared before the hand-over, so a second resume doesn't deliver the same link again.
        pendingDeepLink = null;
        Context context = activity.getApplicationContext();
        UserInformation.getInstance().setDeeplinkFlag(context, 1);
        UserInformation.getInstance().setDeepLinkURL(context, deepLink);
    }

    public void onReportServer(Activity activity, RoleData roleData) {
        Map<String, String> conversion = conversionData;
        if (conversion == null || roleData == null) {
            return;
        }
        // Attribution values that are missing go in as null, which HashMap accepts.
        Map<String, Object> data = new HashMap<>(12);
        data.put("af_status", conversion.get("af_status"));
        data.put("media_source", conversion.get("media_source"));
        data.put("campaign", conversion.get("campaign"));
        TrackEventUtil.addRoleDataParams(roleData, data);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "role_conversion", data);
    }
}
