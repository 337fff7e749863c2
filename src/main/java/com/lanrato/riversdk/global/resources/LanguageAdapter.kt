package com.lanrato.riversdk.global.resources

/**
 * RiverSDK使用语言的适配
 */
abstract class LanguageAdapter : ResourceStrategy() {

    /**
     * 将SDKSDKLocale转换成当前品牌的语言
     * @param originSDKLocale 原始的SDKLocale的值
     * @return 当前品牌的SDKLocale的值
     */
    abstract fun convertSDKLocale(originSDKLocale: Int): Int
}
