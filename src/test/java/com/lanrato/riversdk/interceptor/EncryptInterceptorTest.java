/*
 * Runs a loopback HTTP server that records each request body. When a request carries
 * Encrypt-Key-Id 3, the server decrypts the form's data field with NetEncryptManagerV3, reads
 * gameId and answers with that id, encrypted. The test posts the same gameId form twice through
 * the client NetRequestManager builds, before and after the URL joins NetEncryptManagerV3's white
 * list, and compares the recorded body and the reply each time. The server's handler thread and
 * the test thread share the bodies list.
 */
package com.lanrato.riversdk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The params-encryption hooks on the interceptor chain NetRequestManager builds (its client): with
 * sdkUseParamsEncrypt off (nothing white-listed) the form and the reply pass unchanged; once a
 * path is white-listed (OtherInitTask does it when the setting is "1") its form goes out as the
 * encrypted "data" field and the backend's encrypted reply comes back plain.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptInterceptorTest {

    /**
     * Synchronized because the server handler adds to it on its own thread while the test reads
     * it. Index 0 is the first post's body and index 1 the second's.
     */
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void whiteListedFormIsEncryptedAndItsReplyDecrypted() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            bodies.add(body);
            String reply = "{\"result\":1,\"msg\":\"plain\"}";
            // Only the encrypted request carries this header value, so the first, plain post gets
            // the fixed plain reply.
            if ("3".equals(exchange.getRequestHeaders().getFirst("Encrypt-Key-Id"))) {
                // the backend's side of the cipher: read the form, answer encrypted
                try {
                    // The encrypted form is expected as a single field, data=<url-encoded cipher
                    // text>. Stripping the prefix and decoding leaves the string decrypt takes.
                    String data = URLDecoder.decode(body.substring("data=".length()), "UTF-8");
                    String gameId = new JSONObject(NetEncryptManagerV3.decrypt(data)).getString("gameId");
                    // Echoing gameId back shows the server really decrypted the form. The plain
                    // branch would answer msg "plain", not "1001".
                    reply = NetEncryptManagerV3.encrypt("{\"result\":1,\"msg\":\"" + gameId + "\"}");
                } catch (Exception e) {
                    // A failure becomes the reply body instead of being thrown, so the assertion
                    // below shows the exception text.
                    reply = "bad: " + e;
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length given is that of the UTF-8 bytes, not of the string's characters.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            OkHttpClient client = NetRequestManager.getInstance().getOkHttpClient();
            String url = "http://localhost:" + server.getAddress().getPort() + "/encrypt-test/add_server";

            // Before the URL is white-listed, form and reply pass unchanged, and the body is the
            // raw form gameId=1001.
            assertEquals("{\"result\":1,\"msg\":\"plain\"}", post(client, url));
            assertEquals("gameId=1001", bodies.get(0));

            NetEncryptManagerV3.addWhiteURL(url);
            // msg "1001" can only come from the decrypt-then-encrypt branch. Since the client
            // returns plain JSON, the reply was decrypted on its way in.
            assertEquals("{\"result\":1,\"msg\":\"1001\"}", post(client, url));
            assertTrue(bodies.get(1), bodies.get(1).startsWith("data="));
            // The plain id must not appear in the body, which shows it was not sent next to the
            // cipher text.
            assertFalse(bodies.get(1), bodies.get(1).contains("1001"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    private static String post(OkHttpClient client, String url) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(new FormBody.Builder().add("gameId", "1001").build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // For a non-empty buffer, read returns at least one byte or -1 at end of stream, so the >
        // 0 test ends the loop only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
