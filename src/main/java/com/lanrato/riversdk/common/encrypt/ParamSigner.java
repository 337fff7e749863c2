package com.lanrato.riversdk.common.encrypt;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the source string for signing a whole parameter map (Huawei and Amazon orders): the
 * values in the order of their sorted keys, joined with no separator, then the secret key. The
 * result goes to {@link SignUtils#sign(String)}.
 */
public final class ParamSigner {

    private ParamSigner() {
    }

    /**
     * Sorting makes the string independent of the map's own order. Null values add nothing.
     * For {b=2, a=1} and key "K" the source is "12K".
     */
    public static String buildSignSource(Map<String, String> params, String secretKey) {
        StringBuilder source = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            if (value != null) {
                source.append(value);
            }
        }
        if (secretKey != null) {
            source.append(secretKey);
        }
        return source.toString();
    }
}
