package com.lanrato.riversdk.core.net.encrypt.services;

import java.util.Map;

/**
 * 请求参数加密服务, as EncryptInterceptor uses it: a null key from generateEncryptKey selects
 * the plain encrypt (form in, form out); a key selects the keyed encrypt, whose result holds the
 * new form under "key_params" and extra headers under "key_headers", and the sign that tags the
 * request for the decrypt side.
 */
public abstract class BaseEncryptService {

    public static final String KEY_PARAMS = "key_params";
    public static final String KEY_HEADERS = "key_headers";

    public abstract String generateEncryptKey(String url, String method);

    public abstract Map<String, String> encrypt(String url, String domain, String path, String method,
                                                Map<String, String> params);

    public abstract Map<String, Map<String, String>> encrypt(String url, String domain, String path, String method,
                                                             String keyId, Map<String, String> params);

    public abstract String generateEncryptSign(String url, String method, String keyId);
}
