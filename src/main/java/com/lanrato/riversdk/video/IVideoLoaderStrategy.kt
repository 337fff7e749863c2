package com.lanrato.riversdk.video

import android.content.Context

/**
 * A video compressor the SDK can use (LightVideoLoaderStrategy).
 */
internal interface IVideoLoaderStrategy {

    fun init(context: Context)

    fun transcodeVideo(context: Context, options: ConfigOptions, listener: VideoCompressListener?)

    fun clearVideoCache(context: Context)

    fun cancelTranscode()
}
