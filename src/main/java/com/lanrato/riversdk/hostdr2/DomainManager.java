package com.lanrato.riversdk.hostdr2;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.host.dr.model.HostDrManager;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;
import com.lanrato.riversdk.hostdr.HostDrSpStorage;
import com.lanrato.riversdk.hostdr.HostParser;
import com.lanrato.riversdk.hostdr.HostSwitcher;
import com.lanrato.riversdk.network.HostChangeListener;
import com.lanrato.riversdk.hostupgrade.HostUpgradeRequester;
import com.lanrato.riversdk.hostprobe.HostProbeChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 功能描述：domain动态解析
 */

public final class DomainManager implements HostDrManager, ApiPaths {

    private static final String TAG = "HostDRManager";

    /**
     * Remote config key holding the same JSON as the host-upgrade reply.
     */
    private static final String REMOTE_CONFIG_HOSTS_KEY = "reserveDomain";

    /**
     * Filled lazily by getExecutor from TaskExecutor; runs host upgrades and, when async is
     * enabled, host probing.
     */
    private ExecutorService executor;

    /**
     * Keyed by host name; filled by the provider at init, replaced by stored hosts when any exist,
     * and swapped wholesale on upgrade. Several paths lock on the map itself while reading or
     * replacing it.
     */
    private static final Map<String, HostInfo> apiHosts = new ArrayMap<>(4);

    /**
     * Hosts the provider marks as static; a brand host found here pins API traffic to the brand
     * host.
     */
    private static final Set<String> staticHosts = new HashSet<>(4);

    /**
     * Guarded by its own monitor in add, remove and notify.
     */
    private static final Set<HostChangeListener> listeners = new HashSet<>();

    /**
     * Brand host as "sld.tld"; initBrandHost fills it only while empty, so after that only an
     * upgrade replaces it.
     */
    private volatile String brandHost;

    /**
     * Once true, getSld and chooseHosts skip probing, recordHost ignores results, and upgrades
     * keep the current API host; no shown path sets it back to false.
     */
    private volatile boolean useStaticHost;

    /**
     * Host used in API URLs; empty until init or the first getSld call picks one.
     */
    private volatile String availableHost;

    /**
     * Set at the start of init; before that the host-list getters return empty lists, hostUpgrade
     * and recordHost return at once, and replaceWebLinkHost returns its input.
     */
    private volatile boolean initialized;

    private HostConfigProvider hostConfigProvider;

    private final HostDrSpStorage storage = new HostDrSpStorage();

    private final HostProbeChecker probeChecker = new HostProbeChecker();

    private final HostUpgradeRequester upgradeRequester = new HostUpgradeRequester();

    private DomainManager() {

    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DomainManager instance;

    /**
     * Reads sld and tld from the SDK settings; initBrandHost uses them only when no brand host is
     * in memory or storage, but its static-host check runs every time.
     */
    private void refreshBrandHost() {
        Context context = RiverSDKApplicationProxy.getContext();
        initBrandHost(SDKInformation.getInstance().getRiverSDKSettings(context).getBrandSLD(),
                SDKInformation.getInstance().getRiverSDKSettings(context).getBrandTLD());
    }

    private void notifyHostChanged() {
        // A copy taken under the set's lock is iterated, so a listener may add or remove listeners
        // during the callback.
        Set<HostChangeListener> tempListeners;
        synchronized (listeners) {
            tempListeners = new HashSet<>(listeners);
        }
        int size = tempListeners.size();
        if (size > 0) {
            Iterator<HostChangeListener> it = tempListeners.iterator();
            while (it.hasNext()) {
                HostChangeListener listener = it.next();
                listener.onHostChanged(availableHost);
            }
        }
    }

    /**
     * 获取当前可用主站地址
     *
     * @return
     */
    @Override
    public String getSld() {
        // When no host is chosen yet, the main or default host is returned at once while probing
        // may replace it later, so two early calls can return different hosts.
        if (StringUtils.isEmpty(availableHost)) {
            LogHelper.i(TAG, "getSLD, choose availableHost.");
            synchronized (apiHosts) {
                availableHost = getMainHost(apiHosts.values());
            }
            refreshBrandHost();
            if (!useStaticHost) {
                // Passing false leaves HostSwitcher untouched, unlike the init path.
                chooseAvailableHost(apiHosts, false);
            }
        }
        return availableHost;
    }

    /**
     * 更新当前可用主站地址
     */
    public void upgradeAvailableHost(){ requestUpgrade(getSld());}

    public static DomainManager getInstance() {
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = TaskExecutor.getInstance().getExecutor();
        }
        return executor;
    }

    /**
     * 获取重要域名列表，域名结构为domain.rootDomain
     * @return
     */
    public List<String> getImportantHosts() {
        // Each non-empty prefix is joined to the current API host, e.g. "api" with host
        // "example.com" gives "api.example.com"; the getSld call may itself trigger host
        // selection.
        List<String> importantHosts = new ArrayList<>();
        if (!initialized) {
            return importantHosts;
        }
        List<String> diagnoseDoamins = hostConfigProvider.getImportantDomains();
        for (String domain : diagnoseDoamins) {
            if (StringUtils.isNotEmpty(domain)) {
                importantHosts.add(domain + "." + getSld());
            }
        }
        return importantHosts;
    }

    /**
     * 选择可用的主站和品牌站
     *
     * @param brandSLD
     * @param brandTLD
     */
    private void chooseHosts(String brandSLD, String brandTLD) {
        // Order matters: the main host is set first, then initBrandHost may overwrite it with a
        // static brand host, and only then is probing started or skipped.
        availableHost = getMainHost(apiHosts.values());
        initBrandHost(brandSLD, brandTLD);
        if (!useStaticHost) {
            chooseAvailableHost(apiHosts, true);
        } else {
            // No probe runs with a static host, so listeners are told here instead.
            notifyHostChanged();
        }
    }

    /**
     * 函数调用实例化domain错误时，重新发起请求获取正确的实例化后的domain
     * @param host
     */
    private void retryUpgrade(String host) {
        // If another host is already in use, the retry goes there and nothing else is tried.
        if (StringUtils.isNotEmpty(availableHost) && !availableHost
                .equals(host)) {
            LogHelper.i(TAG,
                    "retryRequestServerUpgrade, switch and retry, availableHost:" +
                            availableHost);
            requestUpgrade(availableHost);
            return;
        }
        // Otherwise other hosts are tried, skipping the failed one and any that is unavailable or
        // no longer allows upgrade requests.
        Set<String> keySet = apiHosts.keySet();
        for (String key : keySet) {
            HostInfo host2 = apiHosts.get(key);
            if (key.equals(host) || host2 == null || !host2
                    .isAvailable() || !host2
                    .canUseHostUpgrae()) {
                continue;
            } else {
                LogHelper.i(TAG,
                        "retryRequestServerUpgrade, switch and retry, host:" +
                                host2
                                        .getHost());
                requestUpgrade(host2.getHost());
            }
        }
    }

    /**
     * 初始化Domain
     * @param provider sld和tld域名实例化相关
     * @param brandSLD 品牌sld
     * @param brandTLD 品牌tld
     */
    public void init(HostConfigProvider provider, String brandSLD, String brandTLD) {
        // The provider fills both collections with defaults; a non-empty stored list then replaces
        // those API hosts entirely, while the static hosts stay as the provider set them.
        initialized = true;
        hostConfigProvider = provider;
        provider.init(apiHosts, staticHosts);
        Map<String, HostInfo> storageHosts = storage.getApiHosts();
        if (storageHosts != null && storageHosts.size() > 0) {
            LogHelper.i(TAG, "init, use storage api hosts.");
            LogHelper.i(TAG, "storage api hosts:" + storageHosts.size());
            apiHosts.clear();
            apiHosts.putAll(storageHosts);
        }
        chooseHosts(brandSLD, brandTLD);
    }

    /**
     * 切换新的sld域名
     *
     * @param oldHost
     * @return
     */
    private String switchHostIfNeed(String oldHost) {
        // Runs under the apiHosts lock from recordHost. The failure is counted first; the host is
        // kept while HostInfo still reports it available, then a different current availableHost
        // is preferred, and only last is the first other available host in map order promoted.
        LogHelper.i(TAG, "switchHostIfNeed, failedHost:" + oldHost);
        HostInfo hostInfo = apiHosts.get(oldHost);
        if (hostInfo != null) {
            hostInfo.incrementFailedTimes();
            LogHelper.i(TAG, "switchHostIfNeed, failedTime:" + hostInfo.getFailedTimes());
            if (hostInfo.isAvailable()) {
                return oldHost;
            } else if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(oldHost)) {
                LogHelper.i(TAG, "switchHostIfNeed, use current availableHost.");
                return availableHost;
            } else {
                LogHelper.i(TAG, "switchHostIfNeed, switch next.");
                Set<String> keySet = apiHosts.keySet();
                for (String key : keySet) {
                    HostInfo host = apiHosts.get(key);
                    if (!key.equals(oldHost) && host != null && host.isAvailable()) {
                        LogHelper.i(TAG, "switchHostIfNeed, switch next success, new host:" + host.getHost());
                        // The new host gets priority 9 and the failed one 6, so the next
                        // priority-ordered probe tries the new host ahead of the failed one; the
                        // changed list is then saved.
                        host.setHostPriority(9);
                        hostInfo.setHostPriority(6);
                        storage.saveApiHosts(apiHosts.values());
                        HostSwitcher.switchOnFailure(key, oldHost, hostInfo.getFailedTimes());
                        notifyHostChanged();
                        return key;
                    }
                }
            }
        }
        // Reached when the host is unknown or no other host is available, so the failed host stays
        // in use.
        LogHelper.w(TAG, "switchHostIfNeed, no available new host.");
        return oldHost;
    }

    /**
     * 判断域名是否可用
     * @param host 域名
     */
    private boolean isHostAvailable(String host) {
        return probeChecker.check(host);
    }

    /**
     * 实例化domain
     * @param host domain
     */
    private void requestUpgrade(final String host) {
        // Success feeds the reply to hostUpgrade; failure marks the host and hands off to
        // retryUpgrade, so one upgrade call can lead to further upgrade calls.
        hostConfigProvider.upgrade(host, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                markUpgradeStatus(host, false);
                retryUpgrade(host);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                markUpgradeStatus(host, true);
                hostUpgrade(response);
            }
        });
    }

    /**
     * 获取诊断需要请求的domain地址
     * @return
     */
    public List<String> getDiagnoseHosts() {
        // Built like getImportantHosts, from the provider's diagnostic prefixes.
        List<String> diagnoseHosts = new ArrayList<>();
        if (!initialized) {
            return diagnoseHosts;
        }
        List<String> diagnoseDoamins = hostConfigProvider.getDiagnoseDomains();
        for (String domain : diagnoseDoamins) {
            if (StringUtils.isNotEmpty(domain)) {
                diagnoseHosts.add(domain + "." + getSld());
            }
        }
        return diagnoseHosts;

    }

    @Override
    public void addListener(HostChangeListener listener) {
        // Null is ignored; adding the same listener twice keeps one entry because the set is a
        // HashSet.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(HostChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 选出主站，如果没有返回默认的域名
     *
     * @param hostInfos
     * @return
     */
    private String getMainHost(Collection<HostInfo> hostInfos) {
        // Returns the first host flagged as main in iteration order; with none flagged, or an
        // empty collection, the provider's default host is used.
        String mainHost = null;
        if (hostInfos == null || hostInfos.size() == 0) {
            LogHelper.i(TAG, "getMainHost, API_HOSTS is empty, return default host.");
            mainHost = hostConfigProvider.getDefaultHost();
        } else {
            for (HostInfo host : hostInfos) {
                if (host.isMainHost()) {
                    LogHelper.i(TAG, "getMainHost, return setting main host.");
                    return host.getHost();
                }
            }
            LogHelper.i(TAG, "getMainHost, not found setting main host, return default.");
            mainHost = hostConfigProvider.getDefaultHost();
        }
        return mainHost;
    }

    /**
     * 初始化品牌站
     *
     * @param defSLD
     * @param defTLD
     */
    private void initBrandHost(String defSLD, String defTLD) {
        // The brand host comes from memory, then storage, then the given sld and tld, with each
        // empty part taken from the provider defaults; e.g. sld "brand" and an empty tld with
        // default "com" give "brand.com".
        if (StringUtils.isEmpty(brandHost)) {
            String storageBrandHost = storage.getBrandHost();
            if (StringUtils.isNotEmpty(storageBrandHost)) {
                brandHost = storageBrandHost;
                LogHelper.i(TAG, "initBrandHost, use storage brandHost, host:" + brandHost);
            } else {
                if (StringUtils.isEmpty(defTLD)) {
                    defTLD = hostConfigProvider.getDefaultBrandTLD();
                }
                if (StringUtils.isEmpty(defSLD)) {
                    defSLD = hostConfigProvider.getDefaultBrandSLD();
                }
                brandHost = defSLD + "." + defTLD;
                LogHelper.i(TAG, "initBrandHost, use memory brandHost, host:" + brandHost);
            }
        }
        // This check also runs when brandHost was already set, so a later refresh can switch to
        // static mode but never back.
        if (staticHosts.contains(brandHost)) {
            LogHelper.i(TAG, "initBrandHost, api will use static host, host:" + brandHost);
            useStaticHost = true;
            availableHost = brandHost;
        }
    }

    /**
     * 异步选择可用的主站
     *
     * @param hostInfos
     * @param sync
     */
    private void chooseAvailableHost(final Map<String, HostInfo> hostInfos, boolean sync) {
        // An empty map starts no probe, leaving availableHost at the main or default host.
        if (hostInfos == null || hostInfos.size() == 0) {
            return;
        }
        LogHelper.i(TAG, "chooseAvailableHost.");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String availableHost = getAvailableHostSync(hostInfos);
                // Saving the map also records the failure counts and priorities the probe just
                // changed.
                synchronized (hostInfos) {
                    if (StringUtils.isNotEmpty(availableHost) && !availableHost.equals(DomainManager.this.availableHost)) {
                        DomainManager.this.availableHost = availableHost;
                        storage.saveApiHosts(hostInfos.values());
                        notifyHostChanged();
                    }
                    // Only chooseHosts passes true, which hands HostSwitcher the probed host and
                    // the full key set.
                    if (sync) {
                        HostSwitcher.switchToBackup(availableHost, hostInfos.keySet());
                    }
                }
            }
        };
        // Without async support the probe runs on the caller's thread, which blocks until the
        // needed probes finish.
        if (TaskExecutor.isAsyncEnabled()) {
            getExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 按照优先级从高到低的顺序，同步选择可用的主站
     *
     * @param hostInfos
     * @return
     */
    private String getAvailableHostSync(final Map<String, HostInfo> hostInfos) {
        String availableHost = null;
        HostInfo mainHostInfo = null;
        final List<HostInfo> sortHosts;
        synchronized (hostInfos) {
            sortHosts = new ArrayList<>(hostInfos.values());
        }
        Collections.sort(sortHosts, new Comparator<HostInfo>() {
            @Override
            public int compare(HostInfo hostInfo1, HostInfo hostInfo2) {
                return hostInfo2.getHostPriority() - hostInfo1.getHostPriority();
            }
        });
        int size = sortHosts.size();
        for (int i = 0; i < size; i++) {
            HostInfo info = sortHosts.get(i);
            LogHelper.i(TAG, "chooseAvailableHostSync, h:" + info.toString());
            if (info.isMainHost()) {
                mainHostInfo = info;
            }
            String host = info.getHost();
            if (isHostAvailable("www." + host)) {
                info.resetFailedTimes();
                availableHost = host;
                break;
            } else {
                info.incrementFailedTimes();
            }
        }
        if (StringUtils.isNotEmpty(availableHost)) {
            LogHelper.i(TAG, "chooseAvailableHostSync, found available host:" + availableHost);
        } else {
            // Here every host was probed, so mainHostInfo is the last flagged main host in
            // priority order; it is used without a further check.
            if (mainHostInfo != null) {
                availableHost = mainHostInfo.getHost();
                mainHostInfo.resetFailedTimes();
                LogHelper.i(TAG, "chooseAvailableHostSync, no available host, use main host:" + availableHost);
            } else {
                // The default host is returned even when it is absent from the map; when present,
                // it gets priority 9 and a cleared failure count.
                availableHost = hostConfigProvider.getDefaultHost();
                LogHelper.i(TAG, "chooseAvailableHostSync, no available host and main host, use default host:" + this.availableHost);
                synchronized (hostInfos) {
                    if (hostInfos.get(availableHost) != null) {
                        hostInfos.get(availableHost).setHostPriority(9);
                        hostInfos.get(availableHost).resetFailedTimes();
                    }
                }
            }
        }
        return availableHost;
    }

    /**
     * 标识域名实例化的状态
     * @param key 域名
     * @param upgraeStatus 实例化状态
     */
    private void markUpgradeStatus(String key, boolean upgraeStatus) {
        // Only the entry whose key equals the given host is marked; an unknown host changes
        // nothing.
        Set<String> keySet = apiHosts.keySet();
        for (String key1 : keySet) {
            HostInfo host = apiHosts.get(key1);
            if (key.equals(key1)) {
                if (host != null) {
                    host.markHostUpgraeStatus(upgraeStatus);
                    break;
                }
            }
        }
    }

    @Override
    public String getUrl(int function) {
        String sld;
        if (hostConfigProvider.isBrandHost(function, "")) {
            sld = getBrandHost();
        } else {
            sld = getSld();
        }
        String domain = hostConfigProvider.getDomain(function);
        sld = "https://" + domain + "." + sld + "/";
        return sld;
    }

    @Override
    public String getBrandHost() {
        if (StringUtils.isEmpty(brandHost)) {
            refreshBrandHost();
        }
        return brandHost;
    }

    /**
     * 品牌名，即品牌站的第一级，如 "brand.com" 的 "brand"
     */
    public String getDomainName() {
        // Only a dot after the first character splits the name: "shop.brand.com" yields "shop",
        // while ".com" or a host without a dot is returned whole.
        String host = getBrandHost();
        int dot = host.indexOf('.');
        return dot > 0 ? host.substring(0, dot) : host;
    }

    @Override
    public String getUrl(int function, String api) {
        String sld;
        // Here the path takes part in the brand decision and is appended after the slash, so an
        // api starting with "/" gives a double slash.
        if (hostConfigProvider.isBrandHost(function, api)) {
            sld = getBrandHost();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + api + " return brand host, sld:" + sld);
        } else {
            sld = getSld();
            LogHelper.i(TAG, "getURL, domainFunction:" + function + " path:" + api + " return api host, sld:" + sld);
        }
        String domain = hostConfigProvider.getDomain(function);
        sld = "https://" + domain + "." + sld + "/";
        return sld + api;
    }

    /**
     * 使用指定的sld拼接请求地址
     */
    public String getUrl(String sld, int function, String api) {
        // Skips host selection; the given sld is used even if it is not a known host.
        String url = "https://" + hostConfigProvider.getDomain(function) + "." + sld + "/";
        return url + api;
    }

    /**
     * 使用Firebase远程配置中的域名信息更新域名，为空时不变
     */
    public void update(FirebaseRemoteConfig config) {
        // Passed on as a String, whereas requestUpgrade passes a JSONObject; both reach the same
        // requester.
        String hosts = config.getString(REMOTE_CONFIG_HOSTS_KEY);
        LogHelper.i(TAG, "update, remote config hosts:" + hosts);
        if (StringUtils.isNotEmpty(hosts)) {
            hostUpgrade(hosts);
        }
    }

    /**
     * 通过sdk自己搭建的域名动态化服务器获取域名实例化后的信息
     *
     * @param request 请求sdk自己服务器domain实例化信息的请求参数
     */
    public <T> void hostUpgrade(final T request) {
        // The work always goes to the executor, regardless of TaskExecutor.isAsyncEnabled, so
        // callers never wait on the request or on the probes in upgradeHost.
        if (!initialized) {
            return;
        }
        if (request == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TAG, "hostUpgrade.");
                List<HostInfo> newHosts = upgradeRequester.request(request, hostConfigProvider.geSecretKey());
                if (newHosts != null && newHosts.size() > 0) {
                    LogHelper.i(TAG, "hostUpgrade success.");
                    Map<String, HostInfo> newApiHosts = new ArrayMap<>();
                    String brandHost = "";
                    for (HostInfo hostInfo : newHosts) {
                        LogHelper.i(TAG, "hostUpgrade new host:" + hostInfo.toString());
                        if (hostInfo.isValidHost()) {
                            // A priority of -1 marks the brand host; if several carry it, the last
                            // valid one wins.
                            if (hostInfo.getHostPriority() == -1) {
                                brandHost = hostInfo.getHost();
                            } else {
                                // Among duplicate hosts the strictly higher priority wins and a
                                // tie keeps the first: 5 then 7 keeps 7, while 7 then 7 keeps the
                                // first entry.
                                if (newApiHosts.containsKey(hostInfo.getHost())) {
                                    if (hostInfo.getHostPriority() <= newApiHosts.get(hostInfo.getHost()).getHostPriority()) {
                                        continue;
                                    }
                                }
                                newApiHosts.put(hostInfo.getHost(), hostInfo);
                            }
                        }
                    }
                    // Also called when no entry was valid; upgradeHost then changes nothing
                    // because both arguments are empty.
                    upgradeHost(brandHost, newApiHosts);
                }
            }
        };
        getExecutor().execute(runnable);
    }

    /**
     * 使用sdk自己服务器适配后的domain信息更新sdk持有的domain信息
     *
     * @param newBrandHost sdk自己服务器实例化后的品牌domain
     * @param newApiHosts  sdk自己服务器实例化后的domain列表信息
     */
    private void upgradeHost(String newBrandHost, Map<String, HostInfo> newApiHosts) {
        // The new brand host is stored and sent to HostSwitcher with priority -1;
        // refreshBrandHost, with brandHost now set, only re-runs the static-host check.
        if (StringUtils.isNotEmpty(newBrandHost) && !newBrandHost.equals(brandHost)) {
            LogHelper.i(TAG, "upgradeHost, success, new brand host:" + newBrandHost);
            brandHost = newBrandHost;
            storage.saveBrandHost(newBrandHost);
            HostSwitcher.updateHost(-1, newBrandHost);
            refreshBrandHost();
        }
        if (newApiHosts != null && newApiHosts.size() > 0) {
            LogHelper.i(TAG, "upgradeHost success, upgrade api hosts.");
            LogHelper.i(TAG, "upgradeHost, new api hosts:" + StringUtils.toSafeString(newApiHosts));
            // The new list is saved and sent to HostSwitcher before any probe, so storage holds it
            // even if no host answers.
            storage.saveApiHosts(newApiHosts.values());
            for (HostInfo hostInfo : newApiHosts.values()) {
                HostSwitcher.updateHost(hostInfo.getHostPriority(), hostInfo.getHost());
            }
            if (!useStaticHost) {
                // Probing runs on the new map before the swap, so the failure counts it sets
                // belong to the entries that then replace apiHosts.
                String newAvailableHost = getAvailableHostSync(newApiHosts);
                synchronized (apiHosts) {
                    apiHosts.clear();
                    apiHosts.putAll(newApiHosts);
                }
                if (StringUtils.isNotEmpty(newAvailableHost) && !newAvailableHost.equals(availableHost)) {
                    availableHost = newAvailableHost;
                    notifyHostChanged();
                }
            }
        }
    }

    /**
     * 主要用于根据请求信息判断请求失败时，是否需要更换域名
     *
     * @param result 请求的时的域名信息
     */
    public void recordHost(HostRequestResult result) {
        if (!initialized) {
            return;
        }
        // The ip is looked up as an apiHosts key, so only a known host counts, and a result whose
        // ip equals getHost is ignored.
        String ip = result.getIp();
        LogHelper.w(TAG, "recordHost sld:" + StringUtils.toSafeString((Object) ip));
        if (useStaticHost) {
            LogHelper.d(TAG, "recordHost use static host.");
            return;
        }
        synchronized (apiHosts) {
            if (ip != null && !ip.equals(result.getHost()) && apiHosts.containsKey(ip)) {
                if (result.isSuccessful()) {
                    LogHelper.i(TAG, "recordHost, " + ip + " request success, reset faildTimes.");
                    apiHosts.get(ip).resetFailedTimes();
                } else {
                    // Its return, possibly the same host, becomes the host in use.
                    availableHost = switchHostIfNeed(ip);
                }
            }
        }
    }

    /**
     * 处理字符串中的一级域名方法(获取字符串的一级域名，替换为品牌一级域名并返回处理后的字符串)
     *
     * @param linkWeb
     */
    public String replaceWebLinkHost(String linkWeb) {
        if (!initialized) {
            return linkWeb;
        }
        // Only links the provider treats as brand links are rewritten. E.g. if HostParser gives
        // "old.com" for "pay.old.com", the domain is "pay", and with brand host "brand.com" the
        // first match of "old.com" in the link becomes "brand.com".
        Uri uri = Uri.parse(linkWeb);
        String host = uri.getHost();
        if (host == null) {
            return linkWeb;
        }
        String parseSld = HostParser.parseSld(host);
        String domain = uri.getHost().replace("." + parseSld, "");
        String path = uri.getPath();
        int function = hostConfigProvider.getFunction(domain);
        if (!hostConfigProvider.isBrandHost(function, path)) {
            return linkWeb;
        }
        // A host that equals the parsed sld, or a link already on the brand host, is left
        // unchanged.
        if (!parseSld.equals(uri.getHost()) && !parseSld.equals(brandHost)) {
            LogHelper.i(TAG, "replaceWebLink2BrandHost sld:" + parseSld + " brandSld:" + brandHost);
            linkWeb = linkWeb.replaceFirst(parseSld, brandHost);
            LogHelper.i(TAG, "replaceWebLink2BrandHost replace url:" + linkWeb);
        }
        return linkWeb;
    }
}
