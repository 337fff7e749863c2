package com.lanrato.riversdk.video

import android.content.Context

import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.video.utils.deleteCompressVideo

internal class LightVideoLoaderStrategy : IVideoLoaderStrategy {
    val TAG = "LightVideoLoaderStrategy"

    override fun transcodeVideo(context: Context, options: ConfigOptions, listener: VideoCompressListener?) {
        // Output goes to shared Movies/videos, named by each URI's last path segment; last()
        // throws if a URI has no path segments. The compressor takes whole Mbps, so the bitrate is
        // rounded up to the next one, e.g. 2_500_000 gives 3 and 500_000 gives 1.
        VideoCompressor.start(
            context = context.applicationContext,
            uris = options.uris,
            isStreamable = false,
            sharedStorageConfiguration = SharedStorageConfiguration(
                saveAt = SaveLocation.movies,
                subFolderName = "videos"
            ),
            configureWith = Configuration(
                quality = VideoQuality.LOW,
                isMinBitrateCheckEnabled = false,
                videoBitrateInMbps = (options.bitrate + 999_999) / 1_000_000,
                videoNames = options.uris.map { uri -> uri.pathSegments.last() },
                videoHeight = options.videoHeight,
                videoWidth = options.videoWidth
            ),
            listener = TranscodeVideoCallback(listener, this)
        )
        LogHelper.d(TAG, "videoBitrateInMbps:" + (options.bitrate + 999_999) / 1_000_000);
    }

    override fun clearVideoCache(context: Context) {
        deleteCompressVideo(context)
    }

    override fun cancelTranscode() {
        VideoCompressor.cancel()
    }

    override fun init(context: Context) {

    }
}
