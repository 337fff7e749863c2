package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks on the files packaged in the app's assets.
 */
public class AssetUtils {

    /**
     * True when the asset at path (relative to the assets root, e.g. "faq/index.html") can be
     * opened.
     */
    public static boolean assetExists(Context context, String path) {
        try (InputStream ignored = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
