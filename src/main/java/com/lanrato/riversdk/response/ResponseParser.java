/*
 * Records a response's HTTP status code, then hands body parsing to the subclass.
 */
package com.lanrato.riversdk.response;

import java.io.IOException;

import okhttp3.Response;

/**
 * 解析Response 的抽象类
 * 子类实现解析response
 */
public abstract class ResponseParser<T> {

    protected int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The status is stored before parsing, so it is available even when parseResponse throws.
     */
    public T parse(Response response) throws IOException {
        statusCode = response.code();
        return parseResponse(response);

    }

    protected abstract T parseResponse(Response response) throws IOException;

}
