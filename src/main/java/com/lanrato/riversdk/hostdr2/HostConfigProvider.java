/*
 * Supplies what DomainManager builds hosts from: default and brand host parts, a subdomain per
 * function code, brand routing rules, diagnostic and important prefixes, the upgrade key, function
 * lookup by domain, initial host collections and the upgrade request.
 */
package com.lanrato.riversdk.hostdr2;

import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public interface HostConfigProvider {

    String getDefaultHost();

    String getDefaultBrandTLD();

    String getDefaultBrandSLD();

    String geSecretKey();

    String getDomain(int function);

    boolean isBrandHost(int function,String path);

    List<String> getDiagnoseDomains();

    List<String> getImportantDomains();

    int getFunction(String domain);

    void init(Map<String, HostInfo> apiHosts, Set<String> staticHosts);

    void upgrade(String host, NetCallback<JSONObject> callback);
}
