/*
 * Describes one chunk of a URL download as a start and end position, plus how much has completed
 * counting from the start. Every field has a setter, and isValid checks that the current values
 * form a consistent chunk.
 */
package com.lanrato.riversdk.downloadstatus;

import android.text.TextUtils;

public class ChunkInfo {

    private int chunkId;
    private String url;
    private long startPosition;
    private long endPosition;
    private long completedSize;

    public ChunkInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Valid needs a non-empty url, a start of at least 0, an end above 0 and above the start, and
     * start plus completedSize no greater than end. Example: start 100, end 200, completed 100
     * gives 200 <= 200, so it is valid; completed 101 gives 201 and is invalid; start 0 with end 0
     * is invalid.
     */
    public boolean isValid() {
        boolean isvalid = false;

        if(url != null && !TextUtils.isEmpty(url) && startPosition >=0 && endPosition > 0 && startPosition < endPosition && startPosition + completedSize <= endPosition){
            isvalid = true;

        }

        return isvalid;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }
}
