package com.lanrato.riversdk.video.model;

/**
 * How the web page wants its uploaded videos compressed: the preset and bitrate level, the bitrate
 * in Mbps (0: from the level), the longest (minutes) and largest (MB) video taken, and the colour
 * of the compressing indicator.
 */
public class CompressVideoConfig {

    private final int presetLevel;
    private final int bitRateLevel;
    private final int bitRateInMbps;
    private int maxDuration;
    private int maxSize;
    private String compressLoadingColor;

    public CompressVideoConfig(int presetLevel, int bitRateLevel, int bitRateInMbps) {
        this.presetLevel = presetLevel;
        this.bitRateLevel = bitRateLevel;
        this.bitRateInMbps = bitRateInMbps;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setCompressLoadingColor(String compressLoadingColor) {
        this.compressLoadingColor = compressLoadingColor;
    }
}
