/*
 * Abstract task base that holds a request URL plus the response's bytes, stream and length, and
 * derives a success flag from the response bytes; onError is a no-op unless a subclass overrides
 * it.
 */
package com.igexin.push.http;

import com.igexin.base.core.task.BaseTask;

import java.io.InputStream;

public abstract class HttpResponseHandler extends BaseTask {
    protected boolean active;
    String url;
    byte[] data;
    InputStream stream;
    long length;
    public boolean success;

    public HttpResponseHandler(String url) {
        active = true;
        this.url = url;
    }

    public void onError(Exception e) {}

    // The response counts as successful when bytes 5 and 6 read "ok".
    public void parseResponse(byte[] data) {
        // Reset first so a null or short response never keeps an earlier true result.
        success = false;
        if (data == null) {
            return;
        }
        // Index 6 must exist, so a 6-byte array returns with success false.
        if (data.length < 7) {
            return;
        }
        if (data[5] == 111
                && data[6] == 107) {
            success = true;
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }
}
