package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Typed access to a Bundle, such as the manifest meta-data or login parameters. Reads convert
 * the stored value, because meta-data keeps numbers and booleans in their own types.
 */
public class DataBundle {

    private final Bundle data;

    public DataBundle() {
        data = new Bundle();
    }

    public DataBundle(int capacity) {
        data = new Bundle(capacity);
    }

    /**
     * Copies every entry of bundle in, replacing entries with the same key. Null adds nothing.
     */
    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            data.putAll(bundle);
        }
    }

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * A missing key gives an empty string.
     */
    public String getStringData(String key) {
        return getStringData(key, "");
    }

    /**
     * A stored value of another type is returned as its text, e.g. meta-data 123 gives "123".
     */
    public String getStringData(String key, String defaultValue) {
        Object value = data.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * A stored Boolean is returned as is; any other value counts as true only when its text is
     * "true" in any case.
     */
    public boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A missing key, or a value that is not Serializable, gives null.
     */
    public Serializable getSerializableData(String key) {
        Object value = data.get(key);
        return value instanceof Serializable ? (Serializable) value : null;
    }

    public Bundle getData() {
        return data;
    }

    public int size() {
        return data.size();
    }
}
