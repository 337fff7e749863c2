package com.lanrato.riversdk.common.utils;

import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * String checks and the object-to-text rendering used in log lines.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True for a non-empty string of decimal digits only, e.g. "12" but not "" or "1a".
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String str) {
        return isNotEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Renders any object for a log line without throwing: strings, numbers, JSON, maps and
     * collections as their own text, arrays element by element, other objects as Gson JSON, and
     * null as "null".
     */
    public static String toSafeString(Object obj) {
        if (obj == null || obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean
                || obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof Map
                || obj instanceof Collection) {
            return String.valueOf(obj);
        }
        if (obj instanceof Object[]) {
            return Arrays.deepToString((Object[]) obj);
        }
        try {
            return GsonUtils.getGson().toJson(obj);
        } catch (Throwable e) {
            return String.valueOf(obj);
        }
    }
}
