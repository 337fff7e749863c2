/*
 * Reports each OkHttp call passing through to the DomainManager singleton as host, encoded path,
 * success flag and message, then returns the response or rethrows the error unchanged.
 */
package com.lanrato.riversdk.hostdr;

import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;
import com.lanrato.riversdk.hostdr2.DomainManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostDrInterceptor implements Interceptor {

    private static final String TAG = "HostDROkHttpInterceptor";
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();

        try {
            Response response = chain.proceed(request);

            // isSuccessful is true only for codes 200 to 299, so a 404 is recorded as a failure
            // with its response message.
            DomainManager.getInstance().recordHost(new HostRequestResult(host,path, response.isSuccessful(), response.message()));

            return response;
        } catch (IOException e) {
            // Only IOException is recorded here, with the exception text; other exception types
            // pass through unrecorded.
            DomainManager.getInstance().recordHost(new HostRequestResult(host, path, false, e.getMessage()));
            throw e;
        }
    }
}
