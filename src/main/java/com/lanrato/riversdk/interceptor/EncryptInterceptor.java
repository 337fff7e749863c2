/*
 * Encrypts the form fields of outgoing requests with a BaseEncryptService and sends the rebuilt
 * form instead. intercept copies the FormBody into a map and asks the service for a key id.
 * Without one, the service returns the new parameters directly; with one, it returns a nested map
 * of parameters and headers, and a signature is stored as the request's String tag for
 * DecryptInterceptor to read. Requests with no form body, or an empty one, go on unchanged.
 */
package com.lanrato.riversdk.interceptor;

import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: 加密请求参数
 */

public class EncryptInterceptor implements Interceptor {

    private static final String TAG = "EncryptInterceptor";

    private BaseEncryptService encryptService;

    public EncryptInterceptor(BaseEncryptService encryptService) {
        this.encryptService = encryptService;
    }

    /**
     * 将 FormBody 转换成 Map
     */
    private Map<String, String> toFormParams(RequestBody requestBody) {
        // A null or non-form body yields an empty map, which intercept treats as nothing to
        // encrypt. A HashMap keeps one value per name, so repeated fields collapse to the last:
        // a=1&a=2 becomes {a=2}.
        Map<String, String> result = new HashMap<>();
        if (!(requestBody instanceof FormBody)) {
            return result;
        }
        FormBody formBody = (FormBody) requestBody;
        int size = formBody.size();
        for (int index = 0; index < size; index++) {
            String name = formBody.name(index);
            String value = formBody.value(index);
            result.put(name, value);
        }
        return result;
    }

    private Map<String, String> getHeaders(Map<String, Map<String, String>> result) {
        // Returns null when the service result has no "key_headers" entry; the caller checks for
        // that.
        Map<String, String> headers = result.get("key_headers");
        return headers;
    }

    private Map<String, String> getParams(Map<String, Map<String, String>> result) {
        // A missing "key_params" entry gives an empty map, so buildFormBody never receives null
        // and the request is sent with an empty form.
        Map<String, String> params = result.get("key_params");
        if (params != null) {
            return params;
        }
        return new HashMap<>();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (encryptService != null) {
            HttpUrl httpUrl = originalRequest.url();
            String method = originalRequest.method();

            String url = httpUrl.toString();
            String domain = httpUrl.host();
            String urlPath = httpUrl.encodedPath();
            RequestBody originalRequestBody = originalRequest.body();
            Map<String, String> formMap = toFormParams(originalRequestBody);
            if (formMap.isEmpty()) {
                return chain.proceed(originalRequest);
            }

            Request.Builder builder = originalRequest.newBuilder();
            // A null key id selects the single-map encrypt overload; any non-null value, even an
            // empty one, selects the nested one.
            String publicKeyId = encryptService.generateEncryptKey(url, method);
            Map<String, String> newParams = null;
            if (publicKeyId == null) {
                newParams = encryptService.encrypt(url, domain, urlPath, method, formMap);
            } else {
                Map<String, Map<String, String>> result = encryptService.encrypt(url, domain, urlPath, method, publicKeyId, formMap);
                newParams = getParams(result);
                Map<String, String> headers = getHeaders(result);
                if (headers != null) {
                    addExtraHeaders(builder, headers);
                }
                String sign = encryptService.generateEncryptSign(url, method, publicKeyId);
                builder.tag(String.class, sign);
            }
            // post always sets the method to POST, whatever the original request used.
            Request newRequest = builder.post(buildFormBody(newParams)).build();
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(originalRequest);
        }
    }

    private FormBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String v = params.get(key);
            // Null values are sent as empty strings, since each form field needs a value.
            if (v == null) {
                v = "";
            }
            builder.add(key, v);
        }
        return builder.build();
    }

    private void addExtraHeaders(Request.Builder builder, Map<String, String> extraHeads) {
        if (extraHeads == null || extraHeads.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : extraHeads.entrySet()) {
            // addHeader appends, so a name already on the request gets a second value rather than
            // being replaced.
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
