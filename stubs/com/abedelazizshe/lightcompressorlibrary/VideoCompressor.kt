// Plain stand-in for LightCompressor's VideoCompressor. It does not transcode: on a background
// thread it copies each video unchanged to <shared directory>/<subFolderName>/<video name> and
// reports onStart, onProgress(100) and onSuccess (or onFailure) for it on the main looper; after
// cancel() the videos not yet started report onCancelled. Kotlin, because the caller passes named
// arguments.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import java.io.File

object VideoCompressor {

    @Volatile
    private var cancelled = false

    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean,
        sharedStorageConfiguration: SharedStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener,
    ) {
        cancelled = false
        val main = Handler(Looper.getMainLooper())
        val dir = File(
            Environment.getExternalStoragePublicDirectory(sharedStorageConfiguration.saveAt.directory),
            sharedStorageConfiguration.subFolderName
        )
        Thread {
            uris.forEachIndexed { index, uri ->
                if (cancelled) {
                    main.post { listener.onCancelled(index) }
                    return@forEachIndexed
                }
                main.post { listener.onStart(index) }
                try {
                    dir.mkdirs()
                    val out = File(dir, configureWith.videoNames[index])
                    val input = context.contentResolver.openInputStream(uri)
                        ?: throw IllegalArgumentException("cannot open $uri")
                    input.use { i -> out.outputStream().use { o -> i.copyTo(o) } }
                    main.post {
                        listener.onProgress(index, 100f)
                        listener.onSuccess(index, out.length(), out.path)
                    }
                } catch (e: Exception) {
                    main.post { listener.onFailure(index, e.toString()) }
                }
            }
        }.start()
    }

    fun cancel() {
        cancelled = true
    }
}
