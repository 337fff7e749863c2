package com.lanrato.riversdk.core.net.encrypt.services;

/**
 * 响应数据解密服务: gives the reply body DecryptInterceptor hands on. keyId is the tag the
 * encrypt side set on the request, "" when it set none.
 */
public interface NetDecryptService {

    String decrypt(String url, String domain, String path, String method, String keyId, String body);
}
