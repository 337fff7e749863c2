package com.lanrato.riversdk.core.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Guide texts for server error codes, keyed by code. A flavour fills in its own
 * (global.utils.GlobalSDKUtils).
 */
public final class ErrorMessages {

    public static final Map<Integer, String> messages = new ConcurrentHashMap<>();

    private ErrorMessages() {
    }
}
