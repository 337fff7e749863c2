package com.lanrato.riversdk.core.webveiew.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.video.model.CompressVideoConfig;

/**
 * Holds the video compression settings a page sent (compressVideoConfig) for the videos it
 * uploads next.
 */
public class VideoCompressConfigManager {

    private static final String TAG = "VideoCompressConfigManager";

    private static volatile CompressVideoConfig sConfig;

    public static void setConfig(CompressVideoConfig config) {
        LogHelper.d(TAG, "setConfig " + config);
        sConfig = config;
    }

    /**
     * Null until a page has sent settings.
     */
    public static CompressVideoConfig getConfig() {
        return sConfig;
    }
}
