package com.lanrato.riversdk.core.net.encrypt.services;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * V3 参数加密: a request to a white-listed path (NetEncryptManagerV3) goes out as the single form
 * field "data", the form's fields as one JSON object encrypted with the shared cipher, and the
 * header "Encrypt-Key-Id: 3" telling the backend to read it and to encrypt its reply. Other
 * requests go out as they are.
 */
public class NetEncryptServiceV3 extends BaseEncryptService {

    private static final String TAG = "NetEncryptServiceV3";
    public static final String KEY_ID = "3";
    public static final String HEADER_KEY_ID = "Encrypt-Key-Id";
    public static final String PARAM_DATA = "data";

    @Override
    public String generateEncryptKey(String url, String method) {
        return NetEncryptManagerV3.isWhiteURL(url) ? KEY_ID : null;
    }

    @Override
    public Map<String, String> encrypt(String url, String domain, String path, String method,
                                       Map<String, String> params) {
        return params;
    }

    @Override
    public Map<String, Map<String, String>> encrypt(String url, String domain, String path, String method,
                                                    String keyId, Map<String, String> params) {
        String data = NetEncryptManagerV3.encrypt(new JSONObject(params).toString());
        LogHelper.d(TAG, "encrypt " + path);
        Map<String, String> newParams = new HashMap<>();
        newParams.put(PARAM_DATA, data);
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_KEY_ID, keyId);
        Map<String, Map<String, String>> result = new HashMap<>();
        result.put(KEY_PARAMS, newParams);
        result.put(KEY_HEADERS, headers);
        return result;
    }

    @Override
    public String generateEncryptSign(String url, String method, String keyId) {
        return SignUtils.sign(method + url + keyId);
    }
}
