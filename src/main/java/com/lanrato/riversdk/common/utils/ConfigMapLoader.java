package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a constants class by name into a map: each public static String field gives
 * field name -> field value.
 */
public class ConfigMapLoader {

    private static final String TAG = "ConfigMapLoader";

    /**
     * An unknown class gives an empty map.
     */
    public static Map<String, String> load(String className) {
        Map<String, String> map = new HashMap<>();
        try {
            for (Field field : Class.forName(className).getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && field.getType() == String.class) {
                    map.put(field.getName(), (String) field.get(null));
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            LogHelper.exception(TAG, e);
        }
        return map;
    }
}
