package com.lanrato.riversdk.video

import android.content.Context

/**
 * The SDK's video compression, through LightVideoLoaderStrategy.
 */
object VideoManager {

    private val strategy: IVideoLoaderStrategy = LightVideoLoaderStrategy()

    /**
     * Deletes the compressed videos.
     */
    fun clearCache(context: Context) {
        strategy.clearVideoCache(context)
    }
}
