package com.lanrato.riversdk.video.utils

import android.content.Context
import android.os.Environment
import com.lanrato.riversdk.common.log.LogHelper
import java.io.File

/**
 * Deletes the compressed videos: the shared Movies/videos folder the compressor writes to.
 */
fun deleteCompressVideo(context: Context) {
    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "videos")
    if (dir.exists() && !dir.deleteRecursively()) {
        LogHelper.w("VideoFileUtils", "cannot delete all of $dir")
    }
}
