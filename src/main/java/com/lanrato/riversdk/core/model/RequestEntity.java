package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters as a string map, built from a Bundle or a map. Used for request bodies and
 * URL query strings.
 */
public class RequestEntity extends HashMap<String, String> {

    private RequestEntity(int capacity) {
        super(capacity);
    }

    /**
     * Each value is put as its text; a null value becomes an empty string, so form bodies and
     * signatures never see null.
     */
    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity(bundle.size());
        for (String key : bundle.keySet()) {
            entity.put(key, toText(bundle.get(key)));
        }
        return entity;
    }

    public static RequestEntity obtain(Map<String, ?> map) {
        RequestEntity entity = new RequestEntity(map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            entity.put(entry.getKey(), toText(entry.getValue()));
        }
        return entity;
    }

    private static String toText(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
