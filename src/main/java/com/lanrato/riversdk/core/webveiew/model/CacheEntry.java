package com.lanrato.riversdk.core.webveiew.model;

/**
 * One static resource (script, style, image) of the web cache list, parsed by Gson.
 */
public class CacheEntry {

    private String url;

    public String getUrl() {
        return url;
    }
}
