/*
 * Wraps one OkHttpClient, set up through HttpEngineBuilder, and runs blocking GET and POST calls
 * through a RequestBuilder per call that shares that client. A caller builds the engine once, then
 * for each call takes get() or post(), sets url, tag, headers and params, and ends with execute().
 * With cookies on, MemoryCookieJar keeps the cookies servers set in a list for the life of the
 * client, replacing same-name cookies and dropping expired ones as requests load them.
 */
package com.lanrato.riversdk.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client, built once by HttpEngineBuilder (cookies, Dns, application and network
 * interceptors, event listener), with get()/post() for blocking calls.
 */
public class HttpEngine {

    /**
     * Shared by every RequestBuilder this engine hands out, so all calls reuse its connection
     * pool, interceptors and cookie jar.
     */
    private final OkHttpClient okHttpClient;

    private HttpEngine(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * A new builder is returned for each call, since a RequestBuilder keeps the url, headers and
     * form fields of one request.
     */
    public RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    /**
     * One blocking call: url, tag and headers, then execute().
     */
    public class RequestBuilder {
        private final String method;
        private final Request.Builder builder = new Request.Builder();
        /**
         * The form is attached only in execute for POST, so params given to a GET builder are
         * dropped.
         */
        private final FormBody.Builder form = new FormBody.Builder();

        private RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder url(String url) {
            builder.url(url);
            return this;
        }

        public RequestBuilder tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // addHeader keeps repeated names, so a header name given twice is sent twice
                    // rather than replaced.
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * The form fields a POST sends.
         */
        public RequestBuilder params(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field, so the key still appears in the form
                    // body.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            return this;
        }

        /**
         * Blocks until the reply headers are in; the caller closes the response.
         */
        public Response execute() throws IOException {
            // The body is attached here rather than in params, so params may be called any number
            // of times before execute and all fields end up in one form.
            if ("POST".equals(method)) {
                builder.post(form.build());
            }
            return okHttpClient.newCall(builder.build()).execute();
        }
    }

    /**
     * Collects client settings into one OkHttpClient.Builder; build() turns them into an engine,
     * and settings made after that do not reach it.
     */
    public static class HttpEngineBuilder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /**
         * Keeps the cookies the servers set for as long as the process lives.
         */
        public HttpEngineBuilder setCookie(boolean keepCookies) {
            // With false nothing is set, so OkHttp's default jar applies and no cookies are kept
            // or sent.
            if (keepCookies) {
                builder.cookieJar(new MemoryCookieJar());
            }
            return this;
        }

        public HttpEngineBuilder setDns(Dns dns) {
            builder.dns(dns);
            return this;
        }

        /**
         * Application interceptors, run in the order added.
         */
        public HttpEngineBuilder addOkHttpInterceptors(Interceptor... interceptors) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            return this;
        }

        public HttpEngineBuilder addOkHttpNetInterceptor(Interceptor interceptor) {
            // Network interceptors run for each exchange on the wire and can see the connection,
            // while application interceptors run once per call.
            builder.addNetworkInterceptor(interceptor);
            return this;
        }

        public HttpEngineBuilder eventListenerFactory(EventListener.Factory factory) {
            builder.eventListenerFactory(factory);
            return this;
        }

        public HttpEngine build() {
            return new HttpEngine(builder.build());
        }
    }

    /**
     * Cookies sit in a plain list behind synchronized methods, since OkHttp may save and load them
     * from several call threads at once.
     */
    private static class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
            for (Cookie cookie : newCookies) {
                Iterator<Cookie> iterator = cookies.iterator();
                while (iterator.hasNext()) {
                    Cookie old = iterator.next();
                    // A cookie with the same name, domain and path replaces the older one; a
                    // second session cookie for the same host and path leaves only the newer
                    // value.
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        iterator.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> iterator = cookies.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                // Expired cookies are pruned here during the scan, and only cookies that match the
                // request url by domain, path and secure flag are sent.
                if (cookie.expiresAt() < now) {
                    iterator.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
