// Plain stand-in for LightCompressor's SaveLocation (only the location the SDK uses): the shared
// directory each one stands for.
package com.abedelazizshe.lightcompressorlibrary.config;

import android.os.Environment;

public enum SaveLocation {
    movies(Environment.DIRECTORY_MOVIES);

    public final String directory;

    SaveLocation(String directory) {
        this.directory = directory;
    }
}
