package com.lanrato.riversdk.video

import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.lanrato.riversdk.common.log.LogHelper

/**
 * Passes the compressor's reports on to the listener. A failed video stops the rest of the batch
 * (strategy.cancelTranscode()), whose videos then report cancelled.
 */
internal class TranscodeVideoCallback(
    private val listener: VideoCompressListener?,
    private val strategy: IVideoLoaderStrategy
) : CompressionListener {

    override fun onStart(index: Int) {
        listener?.onStart(index)
    }

    override fun onProgress(index: Int, percent: Float) {
        listener?.onProgress(index, percent)
    }

    override fun onSuccess(index: Int, size: Long, path: String?) {
        LogHelper.d(TAG, "compressed #$index size=$size path=$path")
        listener?.onSuccess(index, size, path)
    }

    override fun onFailure(index: Int, failureMessage: String) {
        LogHelper.w(TAG, "compress #$index failed: $failureMessage")
        strategy.cancelTranscode()
        listener?.onFailure(index, failureMessage)
    }

    override fun onCancelled(index: Int) {
        listener?.onCancelled(index)
    }

    companion object {
        private const val TAG = "TranscodeVideoCallback"
    }
}
