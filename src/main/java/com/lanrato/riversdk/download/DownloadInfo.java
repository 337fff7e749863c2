/*
 * Holds a file name and URL for one download; both can be changed after construction and neither
 * is checked here, while DownloadTask downloads only when each is non-empty and writes both into
 * its log lines.
 */
package com.lanrato.riversdk.download;

public class DownloadInfo {

    private String filename;
    private String url;

    public DownloadInfo(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "filename='" + filename + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
