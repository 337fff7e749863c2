package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.File;

/**
 * Directories the SDK keeps its downloaded files in.
 */
public class FileHelper {

    /**
     * The app-specific external directory called name (created if missing), or null when external
     * storage is not available.
     */
    public static File getDirectory(Context context, String name) {
        return context.getExternalFilesDir(name);
    }
}
