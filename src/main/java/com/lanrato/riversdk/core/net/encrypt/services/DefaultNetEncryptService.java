/*
 * Passes every request through untouched: generateEncryptKey returns null, which by the base class
 * contract selects the plain encrypt path, and that path returns the very same params map.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import java.util.HashMap;
import java.util.Map;

/**
 * The plain service: asks for no key, so every form goes out as it is.
 */
public class DefaultNetEncryptService extends BaseEncryptService {

    @Override
    public String generateEncryptKey(String url, String method) {
        return null;
    }

    @Override
    public Map<String, String> encrypt(String url, String domain, String path, String method,
                                       Map<String, String> params) {
        return params;
    }

    @Override
    public Map<String, Map<String, String>> encrypt(String url, String domain, String path, String method,
                                                    String keyId, Map<String, String> params) {
        // Even on the keyed path no KEY_HEADERS entry is added, so a caller reading it gets null.
        Map<String, Map<String, String>> result = new HashMap<>();
        result.put(KEY_PARAMS, params);
        return result;
    }

    @Override
    public String generateEncryptSign(String url, String method, String keyId) {
        // The sign is the key id itself, not a computed signature.
        return keyId;
    }
}
