/*
 * Persists host data in one SharedPreferences file named by SP_NAME: a comma-joined list of API
 * hosts with priorities, and a single brand host. saveApiHosts writes each entry as host-priority
 * followed by a comma, and getApiHosts parses that string back into a map keyed by host; both use
 * the SDK application context. The PreferenceStore methods hand each key or bundle to
 * SharePreferenceUtils under the same file name, and the host methods build on setString and
 * getString.
 */
package com.lanrato.riversdk.hostdr;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SharePreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.PreferenceStore;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class HostDrSpStorage implements PreferenceStore {

    public static final String TAG = "HostDRSP";

    private static final String SP_NAME = "RIVERSDK_HOSTDR_SP_STORAGE";

    private Context getAppContext() {
        return RiverSDKApplicationProxy.getContext();
    }

    /**
     * A null or empty collection returns before writing, so the previously stored list stays in
     * place. Hosts h1 with priority 3 and h2 with priority 1 are stored as h1-3,h2-1, with a
     * trailing comma.
     */
    public void saveApiHosts(Collection<HostInfo> apiHosts) {
        if(apiHosts == null || apiHosts.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (HostInfo info : apiHosts) {
            sb.append(info.getHost())
                    .append("-")
                    .append(info.getHostPriority())
                    .append(",");
        }

        LogHelper.i(TAG, "saveApiHost sb:" + sb.toString());

        setString(getAppContext(), "PREF_API_HOSTS", sb.toString());
    }

    public void saveBrandHost(String host) {
        if(StringUtils.isNotEmpty(host)) {
            LogHelper.i(TAG, "saveBrandHost host:" + host);
            setString(getAppContext(), "PREF_BRAND_HOST", host);
        }
    }

    /**
     * Returns an empty string when no brand host has been saved; saveBrandHost never stores an
     * empty value.
     */
    public String getBrandHost() {
        return getString(getAppContext(), "PREF_BRAND_HOST", "");
    }

    public Map<String, HostInfo> getApiHosts() {
        String hosts = getString(getAppContext(), "PREF_API_HOSTS", "");

        LogHelper.i(TAG, "getApiHosts hosts:" + hosts);

        Map<String, HostInfo> apiHosts = new ArrayMap<>();
        // Nothing saved yet yields an empty, non-null map.
        if (StringUtils.isEmpty(hosts)) {
            return apiHosts;
        }

        // String.split drops trailing empty strings, so the final comma of h1-3,h2-1, adds no
        // element.
        String[] strs = hosts.split(",");
        if (strs.length == 0) {
            return apiHosts;
        }

        for (String s : strs) {
            LogHelper.i(TAG, "getApiHosts strs:" + Arrays.toString(strs));
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            // Split at the last "-" only, so a host that itself contains "-" is kept whole.
            String[] ss = s.split("-(?=[^-]*$)");
            // For a-b-7 this gives a-b and 7; an entry without a dash gives one element and is
            // skipped.
            if (ss.length == 2 ) {
                try {
                    LogHelper.i(TAG, "getApiHosts hostInfo:" + Arrays.toString(ss));
                    // A non-numeric priority makes parseInt throw and the entry is dropped; a host
                    // seen twice keeps its last priority, since put replaces the earlier value.
                    apiHosts.put(ss[0], new HostInfo(Integer.parseInt(ss[1]), ss[0]));
                } catch (Exception e) {
                    continue;
                }
            }
        }

        return apiHosts;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return SharePreferenceUtils.getBoolean(context, SP_NAME, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return SharePreferenceUtils.getInt(context, SP_NAME, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharePreferenceUtils.getLong(context, SP_NAME, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return SharePreferenceUtils.getString(context, SP_NAME, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        SharePreferenceUtils.putBoolean(context, SP_NAME, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle data) {
        SharePreferenceUtils.putBundle(context, SP_NAME, data);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        SharePreferenceUtils.putInt(context, SP_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        SharePreferenceUtils.putLong(context, SP_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        SharePreferenceUtils.putString(context, SP_NAME, key, value);
    }
}
