package com.lanrato.riversdk.core.cloudsettings

/**
 * Every setting is a nullable String, or a nullable list of nullable strings, so readers must
 * parse flags, times and ids themselves and handle null. All 27 parameters lack defaults and must
 * be passed. Because properties are var, equals and hashCode change after mutation. copy() shares
 * the same thirdLoginList instance.
 */
data class RiverSDKSettings(
    /**
     * 是否允许关闭登录页面
     */
    var allowCloseLoginView: String?,
    /**
     * 是否展示 SDK 登录页关闭按钮
     */
    var showSDKLoginCloseBtn: String?,
    /**
     * 是否展示 SDK Logo
     */
    var showSDKLogo: String?,
    /**
     * 是否展示账单错误弹窗
     */
    var showBillingErrorDialog: String?,
    /**
     * 是否开启升级弹窗
     */
    var openSDKUpdate: String?,
    /**
     * 是否开启提醒弹窗
     */
    var showNotificationDialog: String?,
    /**
     * 用户模式
     */
    var userMode: String?,
    /**
     * 设置应用的语言
     */
    var appLanguage: String?,
    /**
     * 可用第三方登录列表
     */
    var thirdLoginList: MutableList<String?>?,
    /**
     * 是否展示登录前弹窗
     */
    var showPreLoginView: String?,
    /**
     * 是否展示欢迎弹窗
     */
    var showWelcomeDialog: String?,
    /**
     * PlayPoints id
     */
    var playPointsProductIds: String?,
    /**
     * GiftCard id
     */
    var giftCardProductIds: String?,
    /**
     * PreRegister id
     */
    var preRegisterProductId: String?,
    /**
     * 韩国年龄分级
     */
    var koreaAgeLevel: String?,
    /**
     * 品牌域名的一级域名
     */
    var brandTLD: String?,
    /**
     * 品牌域名的二级域名
     */
    var brandSLD: String?,
    /**
     * 用户中心标签
     */
    var userCenterTag: String?,
    /**
     * 事件上报屏蔽的 URL 路径
     */
    var reportEventBlockUrlPaths: String?,
    /**
     * 事件上报允许的 URL 路径
     */
    var reportEventAllowUrlPaths: String?,
    /**
     * PlayPoints 收集行为
     */
    var collectPPAction: String?,
    /**
     * Purchase 的模式
     */
    var purchaseMode: String?,
    /**
     * 是否缓存商品
     */
    var openProductCache: String?,
    /**
     * 商品内存缓存过期时间
     */
    var productMemoCacheExpiredTime: String?,
    /**
     * 商品文件缓存过期时间
     */
    var productFileCacheExpiredTime: String?,
    /**
     * SDK 是否加密请求参数
     */
    var sdkUseParamsEncrypt: String?,
    /**
     * IAA 配置
     */
    var sdkIAAConfig: String?
)
