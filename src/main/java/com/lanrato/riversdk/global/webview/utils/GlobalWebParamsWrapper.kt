/*
 * Builds the query parameters that SDK web pages are opened with. Each set starts as a Bundle and
 * becomes either a string map through RequestEntity.obtain or a URL string through
 * WebViewUtil.parseMap2URLString. Most builders start from getPublicParams, which gathers device,
 * game, role and login data from the SDK and user singletons. They then add page-specific keys and
 * a 'url' entry naming the target page. Pages that need a session are wrapped twice: their own
 * parameters are flattened into a forward URL, which getPassportParamsBundle sends as 'forward'
 * along with a signed login to a login or completion endpoint.
 */
package com.lanrato.riversdk.global.webview.utils

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.ad.AdSdkManager
import com.lanrato.riversdk.common.encrypt.SignUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.common.utils.TimeUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.hostdr2.DomainManager
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.model.GlobalUserInformation

class GlobalWebParamsWrapper {
    companion object {
        /**
         * These are login type codes, and the numbering skips 3 and 8. No code in this class reads
         * them; getOriginUserType uses the user type's own index instead.
         */
        const val NORMAL_TYPE = 0
        const val FB_TYPE = 1
        const val GOOGLE_TYPE = 2
        const val ANYNOMOUS_TYPE = 4
        const val TW_TYPE = 5
        const val LINE_TYPE = 6
        const val NAVER_TYPE = 7
        const val HUAWEI_TYPE = 9
        /**
         * 构建网页登录所需的参数
         */
        private fun getPassportParamsBundle(bizPointURL: String, forwardURL: String): Bundle {
            // process param forward
            var mForwardURL:String = forwardURL
            // An empty forward passes through unchanged and is later left out of the bundle. A
            // non-empty forward first has its host swapped through DomainManager.
            if (StringUtils.isNotEmpty(forwardURL)) {
                mForwardURL = DomainManager.getInstance().replaceWebLinkHost(forwardURL)
            }

            val configDataMap = SDKInformation.getInstance().getConfigDataMap()
            val gameProductId = configDataMap.getStringData("PRODUCTID")
            val gameCode = configDataMap.getStringData("GAMECODE")
            val secretKey = configDataMap.getStringData("SECRETKEY")

            val language = UserInformation.getInstance().getAppLanguage()
            val serverId = UserInformation.getInstance().getServerId()

            val timeStamp = TimeUtils.getTimeStamp()

            val loginAccount = UserInformation.getInstance().getLoginAccount()
            val userId = UserInformation.getInstance().getUserId()
            val loginToken = UserInformation.getInstance().getLoginToken()
            val passportKey = configDataMap.getStringData("PASSPORTKEY")

            // The 16 only sets the Bundle's starting capacity; it does not limit how many keys can
            // be added.
            var params = Bundle(16)

            // The signature joins user id, login token, game code, timestamp and the configured
            // key with no separators. The same timeStamp value is sent below, so reordering these
            // parts or sending a different timestamp would make the signature stop matching its
            // inputs.
            val originText = userId + loginToken + gameCode + timeStamp + secretKey
            val sign = SignUtils.sign(originText)

            // 构建参数
            params.putString("url", bizPointURL)
            params.putString("loginName", loginAccount)
            params.putString("loginToken", loginToken)
            params.putString("uid", userId)
            params.putString("sign", sign)

            params.putString("timeStamp", timeStamp)
            params.putString("zone", language)
            params.putString("serverId", serverId)
            params.putString("gameId", gameProductId)
            params.putString("gameCode", gameCode)

            // The check uses the host-replaced value, so 'forward' is added only when that value
            // is non-empty.
            if (StringUtils.isNotEmpty(mForwardURL)) {
                params.putString("forward", mForwardURL)
            }
            return params
        }

        /**
         * 'url' is put first and params are copied over it afterwards. A 'url' key inside params
         * therefore replaces the given url, and null params leave only the url.
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            val resultParams = Bundle()
            resultParams.putString("url", url)
            if (params != null) {
                resultParams.putAll(params)
            }

            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(resultParams))
        }

        fun putPublicParams2URL(url: String): String {
            // no page to carry them (a direct login without a forward page)
            if (url.isEmpty()) {
                return url
            }
            val params = getPublicParams()
            // getPublicParams sets no 'url', so this line supplies the page address the query is
            // built around.
            params.putString("url", url)

            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
        }

        /**
         * 充值跳转参数
         */
        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            // A null bundle, a missing key, or a value of another type all leave info null. In
            // that case the recharge parameters hold only public fields and a fresh timestamp,
            // with no 'url' at all.
            val serializableInfo = purchaseBundle?.getSerializable("purchase_info")
            var info: PurchaseInfo? = null
            if (serializableInfo is PurchaseInfo) {
                info = serializableInfo
            }
            val url = GlobalURLConstant.thirdPayPageUrl
            val params = getPublicRechargeParams(url, info)
            return RequestEntity.obtain(params)
        }

        /**
         * This works like getRechargeParams but targets the payment selection page instead of the
         * payment page.
         */
        fun getSelectRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            var info:PurchaseInfo? = null
            val serializableInfo = purchaseBundle?.getSerializable("purchase_info")
            if (serializableInfo is PurchaseInfo) {
                info = serializableInfo
            }
            val url = GlobalURLConstant.thirdPaySelectUrl
            val params = getPublicRechargeParams(url, info);
            return RequestEntity.obtain(params)
        }

        /**
         * The purchase fields are put after the public ones, so they override the public serverId,
         * roleId, roleName and roleLevel with the values from the purchase.
         */
        private fun getPublicRechargeParams(url: String?, purchaseInfo: PurchaseInfo?): Bundle {
            val params = getPublicParams()

            if (null != purchaseInfo) {
                params.putString("url", url)
                // 游戏自己的产品ID
                params.putString("productId", purchaseInfo.getProductId())
                // 游戏服务Id
                params.putString("serverId", purchaseInfo.getServerId())
                // 游戏角色Id
                params.putString("roleId", purchaseInfo.getRoleId())
                params.putString("roleName", purchaseInfo.getRoleName())
                params.putString("roleLevel", purchaseInfo.getRoleLevel())
                params.putString("cpOrderId", purchaseInfo.getCpOrderId())
                params.putString("cpProductId", purchaseInfo.getCpProductId())
                params.putString("remark", purchaseInfo.getRemark())
                // 货币单位
                params.putString("tagCurrency", purchaseInfo.getTagCurrency())
                //金额
                params.putString("tagMoney", purchaseInfo.getTagMoney())
                //CP商品描述
                params.putString("productDesc", purchaseInfo.getProductDesc())
            }
            // This refreshes the timestamp already set by getPublicParams, and it is written even
            // when purchaseInfo is null.
            params.putString("timeStamp", TimeUtils.getTimeStamp())
            return params
        }

        /**
         * FAQ 参数，经直接登录跳转
         */
        fun getFAQMap(): Map<String, String> {
            // The public params, with the FAQ page as 'url', are flattened into a forward URL for
            // a direct-login request, so the FAQ opens only after that login.
            val params = getPublicParams()
            params.putString("url", GlobalURLConstant.FAQUrl)
            val forwardURL = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(forwardURL)
        }

        /**
         * This returns the same FAQ parameters directly, without the passport wrapper or any
         * signature.
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val params = getPublicParams()
            params.putString("url", GlobalURLConstant.FAQUrl)
            return RequestEntity.obtain(params)
        }

        /**
         * 直接登录参数，登录后跳转到 forward 地址
         */
        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            // The direct-login endpoint becomes 'url', and forwardUrl is host-replaced and
            // attached as 'forward' when it is not empty.
            val passportParamsMap = getPassportParamsBundle(GlobalURLConstant.dirLoginUrl, forwardUrl)
            return RequestEntity.obtain(passportParamsMap)
        }

        /**
         * 补填用户信息中心参数
         */
        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            // This token signs login account, timestamp and the PASSPORTKEY value. It differs from
            // the passport signature, which uses user id, login token, game code and another key.
            var tmpParams = getPublicParams()
            val timeStamp = TimeUtils.getTimeStamp()
            val loginAccount = UserInformation.getInstance().getLoginAccount()
            val key = SDKInformation.getInstance().getConfigDataMap().getStringData("PASSPORTKEY")
            val token = SignUtils.sign(loginAccount + timeStamp + key)

            tmpParams.putString("loginName", loginAccount)
            tmpParams.putString("token", token)
            tmpParams.putString("timeStamp", timeStamp)
            // The page address is stored with a trailing '?'. The result is wrapped as the forward
            // of a user-completion request, not a direct login.
            tmpParams.putString("url", GlobalURLConstant.writeInfoUrl + "?")

            val forward = WebViewUtil.parseMap2URLString(RequestEntity.obtain(tmpParams))
            return getCompleteInfoParamsMap(forward)
        }

        /**
         * 悬浮窗菜单地址参数
         */
        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // This adds to the public set and overrides parts of it. 'language' and 'appLanguage'
            // both hold the app language, and 'sdkToken' repeats the value getPublicParams already
            // set.
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.DeepLink"))
            params.putString("gameCode", SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"))
            params.putString("plat", SDKInformation.getInstance().getDeviceId())
            params.putString("language", UserInformation.getInstance().getAppLanguage())
            params.putString("appLanguage", UserInformation.getInstance().getAppLanguage())
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            // A null bundle or a missing 'url' key stores a null url. The result then goes through
            // the direct-login wrapper as its forward.
            params.putString("url", bundle?.getString("url"))
            val forwardURL = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(forwardURL)
        }

        /**
         * 获取游戏内的通知地址
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // This builds exactly the same parameters as getFloatViewMenuMap, so the two results
            // differ only by the url taken from the caller's bundle.
            val params = getPublicParams()
            params.putString("origin", "sdk")
            params.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.DeepLink"))
            params.putString("gameCode", SDKInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"))
            params.putString("plat", SDKInformation.getInstance().getDeviceId())
            params.putString("language", UserInformation.getInstance().getAppLanguage())
            params.putString("appLanguage", UserInformation.getInstance().getAppLanguage())
            params.putString("cid", "sdk")
            params.putString("scid", "sdk")
            params.putString("url", bundle?.getString("url"))
            val forwardURL = WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
            return getDirLoginParamsMap(forwardURL)
        }

        /**
         * 用户完善信息中心地址
         */
        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            // This is the same passport wrapping as getDirLoginParamsMap, but it sends the user to
            // the completion endpoint instead of the direct-login one.
            val passportParamsMap = getPassportParamsBundle(GlobalURLConstant.userCompletionUrl, forwardUrl)
            return RequestEntity.obtain(passportParamsMap)
        }

        /**
         * 用户中心地址参数
         */
        fun getUserCenterMap(host: String?): Map<String, String> {
            // An 'open' event is recorded every time this map is built, before any parameter is
            // gathered.
            com.lanrato.riversdk.core.monitor.RiverDataMonitor.getInstance().trackUserCenter("open")
            val params = getPublicParams()
            val userCenterTag = GlobalUserInformation.getRiverSDKSettings(RiverSDKApplicationProxy.getContext()).userCenterTag
            // customTag is added only when the stored settings hold a non-empty tag; otherwise the
            // key is absent.
            if (StringUtils.isNotEmpty(userCenterTag)) {
                params.putString("customTag", userCenterTag)
            }
            params.putString("timeStamp", TimeUtils.getTimeStamp())
            params.putString("url", host)
            // The index of the current user type is sent as a decimal string, for example index 2
            // becomes "2".
            params.putString("originUserType", getOriginUserType().toString())//登录类型
            return RequestEntity.obtain(params)
        }

        private fun getOriginUserType():Int {
            val userType = UserInformation.getInstance().getCurUserType().getIndex()
            return userType
        }

        /**
         * 网页公共参数
         */
        fun getPublicParams(): Bundle {
            // The 24 only sets the starting capacity of the Bundle.
            val params = Bundle(24)

            params.putString("devicePlate", SDKInformation.getInstance().getDeviceId())
            params.putString("gameId", SDKInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"))
            params.putString("serverId", UserInformation.getInstance().getServerId())
            // 角色ID & name & level
            params.putString("roleId", UserInformation.getInstance().getRoleId())
            params.putString("roleName", UserInformation.getInstance().getRoleName())
            params.putString("roleLevel", UserInformation.getInstance().getRoleLevel())
            params.putString("zone", UserInformation.getInstance().getAppLanguage())

            params.putString("country", SDKInformation.getInstance().getBrand())

            val loginAccount = UserInformation.getInstance().getLoginAccount()
            // userName removes every occurrence of "MVFN:" from the account, while loginAccount
            // below keeps the account unchanged. For example, "MVFN:abc" gives userName "abc" and
            // loginAccount "MVFN:abc".
            params.putString("userName", loginAccount.replace("MVFN:", ""))
            params.putString("apps", AdSdkManager.getInstance().getApps())

            params.putString("gpid", SDKInformation.getInstance().getGpId())

            // public params of Login
            params.putString("loginUID",UserInformation.getInstance().getUserId())
            // loginSign carries the raw login token, not a signature computed here.
            params.putString("loginSign", UserInformation.getInstance().getLoginToken())
            params.putString("loginTimestamp", UserInformation.getInstance().getLoginTimeStamp())
            params.putString("loginAccount", loginAccount)
            // userId holds the same value as loginUID.
            params.putString("userId", UserInformation.getInstance().getUserId())
            params.putString("sdkToken", SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.DeepLink"))

            // Callers that put their own timeStamp after this line overwrite it, as the recharge
            // and user-center builders do.
            params.putString("timeStamp", TimeUtils.getTimeStamp())

            params.putString("skinBrand", GlobalUserInformation.skinBrand)
            // 视频分享压缩参数
            params.putString("isSupportVideoCompress", "1")
            // Both capability flags are always sent as "1", whatever the device or page.
            params.putString("isSupportSdkDiagnosis", "1")

            return params
        }
    }
}
