/*
 * Mutable holder for content to share: text, links, a media object or URI, and a version range.
 */
package com.lanrato.riversdk.share2;

import android.net.Uri;

public class ShareContent {
    /**
     * String fields default to empty, not null, unless a constructor is given null.
     */
    public String title = "";
    public String description = "";
    @Deprecated
    public String imageUrl = "";
    public String contentUrl = "";
    public Object mediaObject;
    /**
     * Both version bounds default to -1.
     */
    public int minVersion = -1;
    public int maxVersion = -1;
    public Uri mediaUri;

    public ShareContent() {
    }

    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        // Prints only the four string fields; the media fields and version bounds are left out.
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
