// Plain stand-in for LightCompressor's SharedStorageConfiguration: where the output goes. Kotlin,
// because the caller passes named arguments.
package com.abedelazizshe.lightcompressorlibrary.config

class SharedStorageConfiguration(val saveAt: SaveLocation, val subFolderName: String)
