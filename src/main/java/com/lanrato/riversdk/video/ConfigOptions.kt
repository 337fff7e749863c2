package com.lanrato.riversdk.video

import android.net.Uri

/**
 * What to compress and how: the videos, the bitrate in bits per second and, when given, the output
 * size.
 */
internal data class ConfigOptions(
    val uris: List<Uri>,
    val bitrate: Int,
    val videoHeight: Double? = null,
    val videoWidth: Double? = null
)
