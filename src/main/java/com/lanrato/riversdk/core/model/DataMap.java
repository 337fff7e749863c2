package com.lanrato.riversdk.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * String settings by name, such as the SDK config read from string resources.
 */
public class DataMap {

    /**
     * Concurrent because the config is filled on one thread and read from many.
     */
    private final Map<String, String> data;

    public DataMap(int capacity) {
        data = new ConcurrentHashMap<>(capacity);
    }

    public void putData(String key, String value) {
        data.put(key, value);
    }

    /**
     * A missing key gives an empty string.
     */
    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public String getStringData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    public int size() {
        return data.size();
    }
}
