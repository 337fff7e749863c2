package com.lanrato.riversdk.core.net.encrypt.services;

/**
 * The plain service: hands every reply on as it came.
 */
public class DefaultNetDecryptService implements NetDecryptService {

    @Override
    public String decrypt(String url, String domain, String path, String method, String keyId, String body) {
        return body;
    }
}
