package com.lanrato.riversdk.hostupgrade;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the host list out of a host-upgrade reply: the data of "sdkInit/reserveDomain", or the
 * same JSON as text,
 * {"hosts":[{"host":"example.com","priority":9},{"host":"brand.com","priority":-1}],"sign":"..."}
 * where priority -1 marks the brand host. The reply is trusted only when sign is
 * SignUtils.sign of each host and its priority in order, followed by the host secret.
 */
public class HostUpgradeRequester {

    private static final String TAG = "HostUpgradeRequester";

    /**
     * The hosts in reply order; empty when the reply can't be read or its sign doesn't match.
     */
    public <T> List<HostInfo> request(T data, String secret) {
        List<HostInfo> hosts = new ArrayList<>();
        try {
            JSONObject reply = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
            JSONArray array = reply.optJSONArray("hosts");
            if (array == null) {
                LogHelper.w(TAG, "request, no hosts in reply.");
                return hosts;
            }
            StringBuilder signSource = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String host = item.optString("host");
                int priority = item.optInt("priority");
                signSource.append(host).append(priority);
                hosts.add(new HostInfo(priority, host));
            }
            if (!SignUtils.sign(signSource.append(secret).toString()).equals(reply.optString("sign"))) {
                LogHelper.w(TAG, "request, sign mismatch, hosts ignored.");
                hosts.clear();
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "request, unreadable reply:" + e.getMessage());
            hosts.clear();
        }
        return hosts;
    }
}
