package com.lanrato.riversdk.global.resources

/**
 * RiverSDK的品牌适配
 */
abstract class BrandAdapter : ResourceStrategy() {

    /**
     * 返回品牌名称
     */
    abstract fun getBrand(): String?

}
