package com.lanrato.riversdk.core.net.encrypt.services;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;

/**
 * V3 响应解密: the reply to a request NetEncryptServiceV3 encrypted (its tag is set) is the
 * Base64 cipher text of the JSON reply; other replies are handed on as they came.
 */
public class NetDecryptServiceV3 implements NetDecryptService {

    private static final String TAG = "NetDecryptServiceV3";

    @Override
    public String decrypt(String url, String domain, String path, String method, String keyId, String body) {
        if (StringUtils.isEmpty(keyId)) {
            return body;
        }
        String plain = NetEncryptManagerV3.decrypt(body.trim());
        if (plain == null) {
            // e.g. an error page from a proxy, which the backend did not encrypt
            LogHelper.w(TAG, "reply not encrypted: " + path);
            return body;
        }
        return plain;
    }
}
