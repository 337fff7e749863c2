/*
 * Lets a request go through, then replaces the response body with the result of
 * NetDecryptService.decrypt, passing the URL, host, path, method, a key id and the raw body text.
 * The key id is the request's String tag, which EncryptInterceptor sets to its signature when it
 * encrypts a form. Without a service the response passes through untouched.
 */
package com.lanrato.riversdk.interceptor;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Description: 解密响应数据。
 */

public class DecryptInterceptor implements Interceptor {
    private static final String TAG = "DecryptInterceptor";
    private NetDecryptService decryptService;

    public DecryptInterceptor(NetDecryptService decryptService) {
        this.decryptService = decryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        String publicKeyId = originRequest.tag(String.class);
        Response response = chain.proceed(originRequest);
        if (decryptService != null) {
            HttpUrl httpUrl = originRequest.url();
            String method = originRequest.method();

            String url = httpUrl.toString();
            String domain = httpUrl.host();
            String urlPath = httpUrl.encodedPath();
            // string() consumes the body stream, so each return path below builds a new body from
            // the text read here; an empty body is rebuilt with its original content type.
            String responseJsonPart = response.body().string();
            if (TextUtils.isEmpty(responseJsonPart)) {
                return response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseJsonPart)).build();
            }
            String decryptData = null;
            // A null or empty tag is passed to the service as "".
            if (StringUtils.isEmpty(publicKeyId)) {
                decryptData = decryptService.decrypt(url, domain, urlPath, method, "", responseJsonPart);
            } else {
                decryptData = decryptService.decrypt(url, domain, urlPath, method, publicKeyId, responseJsonPart);
            }
            // The decrypted text is labelled text/plain whatever content type the server sent.
            ResponseBody decryptResponseBody = ResponseBody.create(MediaType.get("text/plain"), decryptData);
            return response.newBuilder().body(decryptResponseBody).build();
        }
        return response;
    }
}
