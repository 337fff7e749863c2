/*
 * Builds server addresses by passing a number and a path string to
 * DomainManager.getInstance().getUrl(...) on every property read. Nothing is cached, so each read
 * reflects whatever domain state DomainManager holds at that moment. The getters use the first
 * arguments 1, 3, 5, 7, 8, 11 and 12. Getters sharing a number are resolved the same way by
 * getUrl. The object's only mutable state is the public EMAIL_CODE path. isVGM is the one getter
 * that returns no address; it compares the current domain name with the VGM constant.
 */
package com.lanrato.riversdk.global.constant

import com.lanrato.riversdk.hostdr2.DomainManager

/**
 * As a Kotlin object this is a single lazily created instance, and since every property is a
 * computed getter, reading them from any thread just forwards to DomainManager.
 */
object GlobalURLConstant {
    /**
     * Some getters are declared String? and others String, around the same kind of getUrl call.
     * Callers of the nullable ones must handle null themselves.
     */
    val privacyUrl: String?
        get() = DomainManager.getInstance().getUrl(1, PRIVACY)
    /**
     * Pairs with privacyUrl: both use first argument 1, and their paths TERMS and PRIVACY are
     * public so callers can also pass them to getUrl themselves.
     */
    val servicesUrl: String?
        get() = DomainManager.getInstance().getUrl(1, TERMS)
    /**
     * The web-page getters (FAQ, install service, user center, find password, store pages, write
     * info) use first argument 3, while the API paths mostly use 1.
     */
    val FAQUrl: String
        get() = DomainManager.getInstance().getUrl(3, FAQ)
    val installServiceUrl: String?
        get() = DomainManager.getInstance().getUrl(3, INSTALL_SERVICE)
    val userCenterUrl: String?
        get() = DomainManager.getInstance().getUrl(3, USERCENTER)
    val userCenterUrlV2: String?
        get() = DomainManager.getInstance().getUrl(3, USERCENTERV2)
    val userCompletionUrl: String
        get() = DomainManager.getInstance().getUrl(1, COMPLETION_VN_USER_INFO)
    val registerUrl: String
        get() = DomainManager.getInstance().getUrl(1, SDK_REGISTER)
    val guestLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, DIRECT_LOGIN)
    val normalLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, SDK_LOGIN)
    val autoLoginV2Url: String
        get() = DomainManager.getInstance().getUrl(1, AUTO_LOGIN_V2)
    val DMMLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, DMM_LOGIN)
    val thirdPayPageUrl: String?
        get() = DomainManager.getInstance().getUrl(3, STORE_PAY)
    val thirdPaySelectUrl: String?
        get() = DomainManager.getInstance().getUrl(3, STORE_SELECT)
    /**
     * DIRLOGIN is public, unlike most login paths, so code outside this object may depend on the
     * same string directly.
     */
    val dirLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, DIRLOGIN)
    val emailLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, EMAIL_LOGIN)
    /**
     * EMAIL_CODE is a var, so any assignment to it elsewhere changes the address this getter
     * returns on its next read.
     */
    val sendEmailCodeUrl: String
        get() = DomainManager.getInstance().getUrl(1, EMAIL_CODE)
    /**
     * Kotlin's == on strings is null-safe and case-sensitive, so a null domain name or "VGM" in
     * upper case yields false.
     */
    val isVGM: Boolean
        get() = VGM == DomainManager.getInstance().getDomainName()
    /**
     * DMA and VGM service pages share first argument 3 with the other web pages; choosing between
     * them by isVGM is left to callers.
     */
    val DMAServicesUrl: String
        get() = DomainManager.getInstance().getUrl(3, DMA_SERVICE)
    val VGMServicesUrl: String
        get() = DomainManager.getInstance().getUrl(3, VGM_SERVICE)
    val VGMPrivacyUrl: String
        get() = DomainManager.getInstance().getUrl(3, VGM_PRIVICY)
    val koreaPrivacyUrl: String
        get() = DomainManager.getInstance().getUrl(3, KOREA_PRIVACY_URL)
    val installUrl: String
        get() = DomainManager.getInstance().getUrl(1, INSTALL_INFO)
    val appUpgradeUrl: String
        get() = DomainManager.getInstance().getUrl(1, CHECK_VERSION)
    val FBLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, FACEBOOK_LOGIN)
    val FBCasualLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, FACEBOOK_LOGIN_CASUAL)
    val VKLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, VK_LOGIN)
    /**
     * The web_facebook and web_twitter paths are public constants, so changing their strings also
     * changes any caller that uses them directly.
     */
    val webFBLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, WEB_FB_LOGIN)
    val webFBBindUrl: String
        get() = DomainManager.getInstance().getUrl(1, WEB_FB_BIND)
    val GPLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, GOOGLEPLAY_LOGIN)
    val GPCasualLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, GOOGLEPLAY_LOGIN_CASUAL)
    val HWLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, HUAWEI_LOGIN)
    val naverLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, NAVER_LOGIN)
    val lineLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, LINE_LOGIN)
    val TWLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, TWITTER_LOGIN)
    val PGSLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, PLAY_GAMES_LOGIN)
    val webTWLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, WEB_TWITTER_LOGIN)
    val webTWBindUrl: String
        get() = DomainManager.getInstance().getUrl(1, WEB_TWITTER_BIND)
    /**
     * Bind and unbind getters mirror the login getters per provider: each path keeps the provider
     * segment and swaps the action, e.g. "google/sdk_login", "google/sdk_bind",
     * "google/sdk_unbind".
     */
    val unBindGPUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_GOOGLE)
    val unBindHWUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_HUAWEI)
    val unBindTWUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_TWITTER)
    val bindGPUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_GOOGLE)
    val bindHWUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_HUAWEI)
    val bindTWUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_TWITTER)
    val unBindFBUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_FACEBOOK)
    val bindFBUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_FACEBOOK)
    val unBindVKUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_VK)
    val bindVKUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_VK)
    val unBindNaverUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_NAVER)
    val bindNaverUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_NAVER)
    val unBindLineUrl: String
        get() = DomainManager.getInstance().getUrl(1, UNBIND_LINE)
    val bindLineUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_LINE)
    val bindPGSUrl: String
        get() = DomainManager.getInstance().getUrl(1, BIND_PLAT_GAMES)
    val migrateCodeLoginUrl: String
        get() = DomainManager.getInstance().getUrl(1, MIGRATE_CODE)
    val reportServerUrl: String
        get() = DomainManager.getInstance().getUrl(1, ADD_SERVER)
    val reportCreateCharacterUrl: String
        get() = DomainManager.getInstance().getUrl(1, CREATE_CHARACTER)
    /**
     * Store purchase flows come in submit/deliver pairs on first argument 5; Samsung, Google Play,
     * Huawei, ONE store, DMM and Amazon each have one pair here.
     */
    val samsungSubmitUrl: String
        get() = DomainManager.getInstance().getUrl(5, SAMSUNG_SUBMIT)
    val samsungDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, SAMSUNG_DELIVER)
    val findPwdUrl: String?
        get() = DomainManager.getInstance().getUrl(3, FIND_PWD)
    val GPSubmitUrl: String
        get() = DomainManager.getInstance().getUrl(5, GOOGLE_PLAY_SUBMIT)
    val GPDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, GOOGLE_PLAY_DELIVER)

    // 上报
    val apiUnionInitUrl: String
        get() = DomainManager.getInstance().getUrl(7, "sdkInit")
    /**
     * The only getter using first argument 12.
     */
    val sdkStartupUrl: String
        get() = DomainManager.getInstance().getUrl(12, SDK_STARTUP)
    /**
     * This getter, apiUnionInitUrl and apiUnionEnterServerUrl pass literal paths instead of
     * constants, so editing these routes means editing the getters themselves.
     */
    val hostUpdatedUrl: String
        get() = DomainManager.getInstance().getUrl(7, "sdkInit/reserveDomain")
    val TCAInterceptedUrl: String
        get() = DomainManager.getInstance().getUrl(7, CHECK_TCA)
    val apiUnionEnterServerUrl: String
        get() = DomainManager.getInstance().getUrl(7, "sdkInit/enterServer")
    /**
     * Declared nullable like the other first-argument-7 getter RIVER_SDK_EXECUTE would suggest
     * otherwise; callers must null-check before building a request.
     */
    val floatViewSdkExecuteUrl: String?
        get() = DomainManager.getInstance().getUrl(7, RIVER_SDK_EXECUTE)
    /**
     * The only getter using first argument 8, and its path names a file, ps.gif, rather than an
     * API route.
     */
    val floatViewCollectDataUrl: String?
        get() = DomainManager.getInstance().getUrl(8, COLLECT_DATA)
    val reportFirebaseTokenUrl: String
        get() = DomainManager.getInstance().getUrl(7, COLLECT_TOKEN)
    val reportNotificationClickUrl: String
        get() = DomainManager.getInstance().getUrl(7, OPEN_TIMES)
    /**
     * penetrateUpload, uploadOfflineDataUrl and hardwareReportUrl are the only getters on first
     * argument 11; note this one's name lacks the Url suffix the others use.
     */
    val penetrateUpload: String
        get() = DomainManager.getInstance().getUrl(11, PENETRATE_UPLOAD)
    val uploadOfflineDataUrl: String
        get() = DomainManager.getInstance().getUrl(11, UPLOAD_OFFLINE_DATA)
    val hardwareReportUrl: String
        get() = DomainManager.getInstance().getUrl(11, HARDWARE_REPORT)
    val gameButtonListUrl: String
        get() = DomainManager.getInstance().getUrl(7, GAME_BUTTON_LIST)
    val gameButtonClickUrl: String
        get() = DomainManager.getInstance().getUrl(7, GAME_BUTTON_CLICK)
    val webViewPullUrl: String
        get() = DomainManager.getInstance().getUrl(7, PULL)
    val writeInfoUrl: String
        get() = DomainManager.getInstance().getUrl(3, WRITE_INFO_URL)

    /**
     * Each submit getter is followed by its deliver getter; keep the pairs on the same first
     * argument so both steps of one purchase resolve against the same domain setup.
     */
    val huaweiSubmitUrl: String
        get() = DomainManager.getInstance().getUrl(5, HUAWEI_SUBMIT)
    val huaweiDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, HUAWEI_DELIVER)
    val oneSubmitUrl: String
        get() = DomainManager.getInstance().getUrl(5, ONESTORE_SUBMIT)
    val oneDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, ONESTORE_DELIVER)
    val DMMSubmitUrl: String
        get() = DomainManager.getInstance().getUrl(5, DMM_SUBMIT)
    val DMMDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, DMM_DELIVER)
    val amazonUrl: String
        get() = DomainManager.getInstance().getUrl(5, AMAZON_SUBMIT)
    val amazonDeliverUrl: String
        get() = DomainManager.getInstance().getUrl(5, AMAZON_DELIVER)
    /**
     * Async variants of the Google Play pair; their paths differ from the synchronous ones only by
     * the Async suffix.
     */
    val GPSubmitAsyncUrl: String
        get() = DomainManager.getInstance().getUrl(5, GOOGLE_PLAY_SUBMIT_ASYNC)
    val GPDeliverAsyncUrl: String
        get() = DomainManager.getInstance().getUrl(5, GOOGLE_PLAY_DELIVER_ASYNC)
    /**
     * A Kotlin property named isX gets a JVM getter named isX by default; this annotation makes
     * Java callers see getIsMobileOpenUrl() instead.
     */
    @get:JvmName("getIsMobileOpenUrl")
    val isMobileOpenUrl: String
        get() = DomainManager.getInstance().getUrl(5, IS_MOBILE_OPEN2)

    /**
     * Path strings passed as the second argument of getUrl. The private ones reach callers only
     * through the getters above.
     */
    private const val SDK_REGISTER = "register/sdk_register"
    /**
     * Used by guestLoginUrl; unlike most login paths it has no "/sdk_login" segment.
     */
    private const val DIRECT_LOGIN = "direct_login"
    private const val SDK_LOGIN = "login/sdk_login"
    private const val AUTO_LOGIN_V2 = "auto_login_v2/sdk_login"
    const val DIRLOGIN = "login/dirLogin"
    private const val EMAIL_LOGIN = "email_login/sdk_login"
    /**
     * Not const, so it is a real field with a setter reachable from Java and Kotlin; every other
     * path here is a compile-time constant inlined where used.
     */
    var EMAIL_CODE = "email_login/send_ebl"
    private const val MIGRATE_CODE = "migrate_code"
    private const val DMM_LOGIN = "dmm_emulator_login/emulator_login"
    private const val FACEBOOK_LOGIN = "facebook/sdk_login"
    private const val FACEBOOK_LOGIN_CASUAL = "facebook/sdk_login_v2"
    private const val VK_LOGIN = "vk/sdk_login"
    private const val TWITTER_LOGIN = "twitter/sdk_login"
    /**
     * Public const values are inlined into any calling code, so changing one requires recompiling
     * those callers too.
     */
    const val WEB_FB_LOGIN = "web_facebook/sdk_login"
    const val WEB_FB_BIND = "web_facebook/sdk_bind"
    const val WEB_TWITTER_BIND = "web_twitter/sdk_bind"
    const val WEB_TWITTER_LOGIN = "web_twitter/sdk_login"
    private const val GOOGLEPLAY_LOGIN = "google/sdk_login"
    private const val GOOGLEPLAY_LOGIN_CASUAL = "google/sdk_login_v2"
    private const val HUAWEI_LOGIN = "hw_login/sdk_login"
    private const val NAVER_LOGIN = "naver/sdk_login"
    private const val LINE_LOGIN = "line/sdk_login"
    /**
     * pgs 登录
     */
    private const val PLAY_GAMES_LOGIN = "pgs/sdk_login"
    /**
     * Huawei keeps the "hw_login" segment even for bind and unbind, so the first segment names the
     * provider route, not the action.
     */
    private const val UNBIND_TWITTER = "twitter/sdk_unbind"
    private const val UNBIND_GOOGLE = "google/sdk_unbind"
    private const val UNBIND_HUAWEI = "hw_login/sdk_unbind"
    private const val UNBIND_FACEBOOK = "facebook/sdk_unbind"
    private const val UNBIND_VK = "vk/sdk_unbind"
    private const val UNBIND_NAVER = "naver/sdk_unbind"
    private const val UNBIND_LINE = "line/sdk_unbind"
    private const val BIND_TWITTER = "twitter/sdk_bind"
    private const val BIND_GOOGLE = "google/sdk_bind"
    private const val BIND_HUAWEI = "hw_login/sdk_bind"
    private const val BIND_FACEBOOK = "facebook/sdk_bind"
    private const val BIND_VK = "vk/sdk_bind"
    private const val BIND_NAVER = "naver/sdk_bind"
    private const val BIND_LINE = "line/sdk_bind"
    private const val BIND_PLAT_GAMES = "pgs/sdk_bind"
    // 公共
    private const val CHECK_VERSION = "startup_login_cv"
    /**
     * Used by installUrl on first argument 1, the API group, unlike INSTALL_SERVICE, which is a
     * page on 3.
     */
    private const val INSTALL_INFO = "install_info"
    private const val ADD_SERVER = "add_server"

    // 更新角色
    private const val CREATE_CHARACTER = "create_character"
    // 个人中心
    private const val FIND_PWD = "platform/passport.html#/findPwd"
    // 个人信息补全
    const val COMPLETION_VN_USER_INFO = "/center/user_info/completion_url"
    // 商城
    private const val STORE_PAY = "platform/store.html#/pay"
    /**
     * Everything after '#' is a URL fragment, which browsers do not send to the server, so the
     * store and passport paths sharing one .html file differ only on the client side.
     */
    private const val STORE_SELECT = "platform/store.html#/select"
    private const val HUAWEI_SUBMIT = "hms/submit"
    private const val ONESTORE_SUBMIT = "one_store/submit"
    private const val DMM_SUBMIT = "dmm_recibo/submit"
    private const val DMM_DELIVER = "dmm_recibo/callback"
    private const val AMAZON_SUBMIT = "amazon/submit"
    private const val AMAZON_DELIVER = "amazon/callback"
    private const val HUAWEI_DELIVER = "hms/callback"
    /**
     * The only deliver path with a version suffix; the other deliver paths end in plain
     * "callback".
     */
    private const val ONESTORE_DELIVER = "one_store/callback_v5"
    private const val SAMSUNG_SUBMIT = "samsung/submit"
    private const val SAMSUNG_DELIVER = "samsung/callback"
    private const val GOOGLE_PLAY_SUBMIT = "google_play/submit"
    private const val GOOGLE_PLAY_DELIVER = "google_play/callback"
    private const val GOOGLE_PLAY_SUBMIT_ASYNC = "google_play/submitAsync"
    private const val GOOGLE_PLAY_DELIVER_ASYNC = "google_play/callbackAsync"
    private const val IS_MOBILE_OPEN2 = "isMobileOpen2"
    /**
     * Spelled "servicePrivicy" and "privicy" here and in VGM_PRIVICY; these strings are sent
     * as-is, so they must match the server's routes exactly.
     */
    const val TERMS = "center/servicePrivicy/service"
    const val PRIVACY = "center/servicePrivicy/privicy"
    private const val DMA_SERVICE = "platform/dma.html"
    private const val VGM_SERVICE = "service/vn.html"
    private const val VGM_PRIVICY = "privicy/vn.html"
    /**
     * Ends with "#/", an empty fragment route, unlike the other fragment paths, which name a
     * route.
     */
    private const val KOREA_PRIVACY_URL = "platform/terms.html#/"
    private const val FAQ = "platform/support.html#/mylist"
    private const val INSTALL_SERVICE = "platform/passport.html#/installService"
    private const val USERCENTER = "platform/passport.html#/home"
    private const val USERCENTERV2 = "platform/officialPassport.html#/"
    private const val WRITE_INFO_URL = "platform/passport.html#/registProfile"
    private const val GAME_VERIFY = "game_verify"
    /**
     * Read only by sdkStartupUrl, the sole getter on first argument 12.
     */
    private const val SDK_STARTUP = "sdk/startup"
    private const val CHECK_TCA = "sdkInit/checkTca"
    /**
     * Read by floatViewCollectDataUrl with first argument 8, the only use of that number.
     */
    private const val COLLECT_DATA = "ps.gif"
    private const val RIVER_SDK_EXECUTE = "river_sdk/execute"
    private const val COLLECT_TOKEN = "game_message/collect_token"
    private const val PENETRATE_UPLOAD = "td/upload"
    private const val UPLOAD_OFFLINE_DATA = "offline/upload" // 上报离线数据
    private const val HARDWARE_REPORT = "hardware/report" // 上报硬件信息
    private const val OPEN_TIMES = "game_message/open_times" // 上报点击推送次数
    private const val GAME_BUTTON_LIST = "gameButton/buttonList" // 游戏按钮
    private const val GAME_BUTTON_CLICK = "gameButton/clickCallback" // 游戏按钮点击
    /**
     * Read by webViewPullUrl on first argument 7.
     */
    private const val PULL = "webview_op/pull"
    /**
     * These are domain names, not paths, and none of them is passed to getUrl in this object. Only
     * VGM is used here, where isVGM matches it against DomainManager.getDomainName().
     */
    const val GSTORE = "gstore"
    const val GSUPPORT = "gsupport"
    const val GFBAPPS = "gfbapps"
    const val SUPERFASTGAME = "superfastgame"
    const val GEVENTS = "geventsapi"
    const val GCOLLECT = "gcollect"
    const val GCOLLECTDATA = "gcollectdata"
    const val SUPERGAMESKY = "supergamesky"
    const val GABRES = "gabres"
    /**
     * isVGM compares this exact lowercase string with DomainManager.getDomainName(), so changing
     * it changes which domain counts as VGM.
     */
    const val VGM = "vgm"
    const val XXZGLOBAL = "xxzglobal"
    const val OLGAMEVN = "olgamevn"
    const val GPASSPORT = "gpassport"
    const val GAMES37 = "37games"
    const val METADATA = "metadata"
}
