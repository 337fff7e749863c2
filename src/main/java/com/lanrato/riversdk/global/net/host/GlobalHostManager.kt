/*
 * Supplies fixed host settings through HostConfigProvider: it seeds the API and static host
 * tables, maps numeric function codes to domain prefixes and back, decides which requests use the
 * brand host, and fetches host updates from the server. getImportantDomains and getDiagnoseDomains
 * are built from getDomain, so a change to the mapping changes both lists. BRAND_PATHS is per
 * instance and is filled by the init block at the end before any method can read it. upgrade signs
 * its query from SDKInformation config values and passes only the server's data object, or an
 * error string, to the caller's callback.
 */
package com.lanrato.riversdk.global.net.host

import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.callback.NetCallback
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetRequest
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.hostdr2.HostConfigProvider
import org.json.JSONObject

/**
 * Supplies the host lists, domain-to-function mapping, brand routing rules and host-update request
 * used by DomainManager.
 */
class GlobalHostManager : HostConfigProvider {
    private val TAG = "GlobalHostManager"

    private val BRAND_PATHS = HashSet<String>()

    /**
     * Matches exactly or by plain string suffix, so "/v2/login/dirLogin" matches "login/dirLogin".
     * Null or empty paths never match.
     */
    private fun isBrandPath(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        if (BRAND_PATHS.contains(path)) return true
        for (brandPath in BRAND_PATHS) {
            if (path.endsWith(brandPath)) return true
        }
        return false
    }

    override fun getDefaultHost(): String {
        return "api-primary.example"
    }

    /**
     * Resolves codes 1, 7 and 5 in that order, giving gpassport, geventsapi and gstore;
     * getDiagnoseDomains builds the same list.
     */
    override fun getImportantDomains(): List<String> {
        return listOf(
            getDomain(1),
            getDomain(7),
            getDomain(5)
        )
    }

    override fun getDiagnoseDomains(): List<String> {
        return listOf(
            getDomain(1),
            getDomain(7),
            getDomain(5)
        )
    }

    /**
     * Inverse of getFunction for the nine listed codes. Any other code, such as 6, yields an empty
     * string rather than a prefix.
     */
    override fun getDomain(function: Int): String {
        when (function) {
            1 -> return "gpassport"
            2 -> return "gsupport"
            3 -> return "gabres"
            7 -> return "geventsapi"
            8 -> return "gcollectdata"
            11 -> return "gcollect"
            5 -> return "gstore"
            4 -> return "gfbapps"
            12 -> return "metadata"
        }
        return ""
    }

    /**
     * The match is exact and case-sensitive; null or unknown input gives -1. For example, "gstore"
     * gives 5, and getDomain(5) gives "gstore" back.
     */
    override fun getFunction(domain: String?): Int {
        when (domain) {
            "gpassport" -> return 1
            "gsupport" -> return 2
            "gabres" -> return 3
            "geventsapi" -> return 7
            "gcollectdata" -> return 8
            "gcollect" -> return 11
            "gstore" -> return 5
            "gfbapps" -> return 4
            "metadata" -> return 12
        }
        return -1
    }

    /**
     * Fills the caller's collections in place. Each map key equals its HostInfo host string, so an
     * existing entry under that key is overwritten.
     */
    override fun init(apiHostInfos: MutableMap<String, HostInfo>, staticHosts: MutableSet<String>) {
        apiHostInfos["api-primary.example"] = HostInfo(
            9,
            "api-primary.example"
        )
        apiHostInfos["api-secondary.example"] = HostInfo(
            6,
            "api-secondary.example"
        )

        staticHosts.add("static-one.example")
        staticHosts.add("static-two.example")
    }

    /**
     * Code 3 uses the brand host whatever the path is. Other codes use it only when isBrandPath
     * accepts the path.
     */
    override fun isBrandHost(domainFunction: Int, path: String?): Boolean {
        // 1. gabres直接走品牌
        // 2. 指定path走品牌
        return domainFunction == 3 || isBrandPath(path)
    }

    override fun getDefaultBrandSLD(): String {
        return "examplebrand"
    }

    override fun getDefaultBrandTLD(): String {
        return "example"
    }

    override fun geSecretKey(): String {
        return "YOUR_HOST_SECRET_KEY"
    }

    /**
     * Returns at once after queuing a signed GET to hostUpdatedUrl; the outcome arrives later
     * through callback. sld is not read here.
     */
    override fun upgrade(
        sld: String?,
        callback: NetCallback<JSONObject>
    ) {
        val packageName = SDKInformation.getInstance().appContext.packageName
        val packageVersion = SDKInformation.getInstance().getBuildVersion()
        val timestamp = TimeUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")
        // The signed text joins package name, GAMECODE, PRODUCTID, timestamp, build version and
        // SECRETKEY in this order, so reordering changes the sign. GAMECODE is signed but not sent
        // as a parameter.
        val sourceSign =
            packageName + gameCode + gameId + timestamp + packageVersion + SDKInformation.getInstance()
                .getConfigDataMap().getStringData("SECRETKEY")
        val md5Sign = SignUtils.sign(sourceSign)
        val requestParamsBundle = Bundle(8)
        requestParamsBundle.putString("timeStamp", timestamp)
        requestParamsBundle.putString("gameId", gameId)
        requestParamsBundle.putString("packageName", packageName)
        requestParamsBundle.putString("packageVersion", packageVersion)
        requestParamsBundle.putString("sign", md5Sign)
        val entity = RequestEntity.obtain(requestParamsBundle)

        val netRequestManager = NetRequestManager.getInstance()
        val request =
            NetRequest.obtain<JSONObject>()
        request.setRequestMethod(NetRequest.METHOD_GET)
        request.setUrl(GlobalURLConstant.hostUpdatedUrl)
        request.setParams(entity)
        request.setRequestType(NetRequest.TYPE_JSON)
        request.callback = object : NetCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                // Only result == 1 counts as success. optInt gives 0 for a missing key, so a body
                // without result takes the error branch. data is null if the body has no data
                // object.
                if (null != result && result.optInt("result") == 1) {
                    val data = result.optJSONObject("data")
                    LogHelper.i(
                        TAG,
                        "hostUpgrade callbackSuccess data:$data"
                    )
                    callback.callbackSuccess(data)
                } else {
                    LogHelper.w(
                        TAG,
                        "hostUpgrade callbackFailed msg:" + result?.optString("msg")
                    )
                    // A null body falls back to "hostUpgrade failed". A body without msg yields an
                    // empty string instead.
                    callback.callbackError(result?.optString("msg") ?: "hostUpgrade failed")
                }
            }

            override fun callbackError(error: String) {
                callback.callbackError(error)
            }
        }
        netRequestManager.send(request)
    }

    /**
     * Runs after the property initializers, so BRAND_PATHS already exists. The entry with a
     * leading slash does not match a path that starts directly with "center/user_info".
     */
    init {
        BRAND_PATHS.add("center/servicePrivicy/service")
        BRAND_PATHS.add("center/servicePrivicy/privicy")
        BRAND_PATHS.add("login/dirLogin")
        BRAND_PATHS.add("/center/user_info/completion_url")
        BRAND_PATHS.add("web_facebook/sdk_login")
        BRAND_PATHS.add("web_facebook/sdk_bind")
        BRAND_PATHS.add("web_twitter/sdk_bind")
        BRAND_PATHS.add("web_twitter/sdk_login")
    }
}
