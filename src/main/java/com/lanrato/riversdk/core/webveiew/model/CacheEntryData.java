package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The web cache list from webview_op/pull, parsed by Gson: the pages (htmls), whether caching is
 * on (preload 1) and the static resources (lists).
 */
public class CacheEntryData {

    private List<String> htmls = new ArrayList<>();
    private int preload;
    private List<CacheEntry> lists;

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public int getPreload() {
        return preload;
    }

    /**
     * Null when the reply has no lists.
     */
    public List<CacheEntry> getLists() {
        return lists;
    }
}
