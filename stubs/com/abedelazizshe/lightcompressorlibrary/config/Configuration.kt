// Plain stand-in for LightCompressor's Configuration. The stand-in compressor copies videos as they
// are, so it reads only the output names. Kotlin, because the caller passes named arguments.
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

class Configuration(
    quality: VideoQuality,
    isMinBitrateCheckEnabled: Boolean,
    videoBitrateInMbps: Int?,
    val videoNames: List<String>,
    videoHeight: Double?,
    videoWidth: Double?,
)
