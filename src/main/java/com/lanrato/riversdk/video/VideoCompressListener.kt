package com.lanrato.riversdk.video

/**
 * Progress and outcome of compressing each video (by its index in ConfigOptions.uris).
 */
interface VideoCompressListener {

    fun onStart(index: Int)

    fun onProgress(index: Int, percent: Float)

    fun onSuccess(index: Int, size: Long, path: String?)

    fun onFailure(index: Int, failureMessage: String)

    fun onCancelled(index: Int)
}
