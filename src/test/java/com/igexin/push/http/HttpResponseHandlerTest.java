package com.igexin.push.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * A push response counts as a success when its bytes 5 and 6 read "ok"; any other, or a shorter
 * one, clears it.
 */
public class HttpResponseHandlerTest {

    @Test
    public void okAtBytesFiveAndSixIsASuccess() {
        HttpResponseHandler handler = new HttpResponseHandler("https://push.example/") { };
        handler.parseResponse("head:ok".getBytes(StandardCharsets.US_ASCII));
        assertTrue(handler.success);
        handler.parseResponse("ok:head".getBytes(StandardCharsets.US_ASCII));
        assertFalse(handler.success);
        handler.parseResponse("head:o".getBytes(StandardCharsets.US_ASCII));
        assertFalse(handler.success);
    }
}
