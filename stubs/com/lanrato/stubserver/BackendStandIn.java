/*
 * A plain stand-in for the SDK's backend (sign-in, account, order and delivery, config and event
 * services), not the real service. It is a small HTTPS server on the loopback address, port 443,
 * because the SDK builds its URLs as https://<prefix>.<brand host>/<path> with no port; the JVM's
 * hosts file (-Djdk.net.hosts.file) maps those names here and its trust store holds this server's
 * certificate (both set up by the pom). It answers the paths the SDK calls, POST form-urlencoded or
 * GET query, with {"result":1,"msg":...,"data":{...}} computed from the request, or
 * {"result":0,"msg":...[,"error_code":n][,"data":{...}]} when it rejects one. Where the SDK signs a
 * request, `sign` is checked the way the SDK builds it: MD5 hex of the listed fields concatenated,
 * the secret given at start last. All state is in memory and lives until stop().
 */
package com.lanrato.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    /** System property naming the server's PKCS12 key store; the pom makes it under target/tls. */
    public static final String KEY_STORE_PROPERTY = "riversdk.backend.keystore";
    static final String DEFAULT_KEY_STORE = "target/tls/backend.p12";
    static final char[] STORE_PASSWORD = "changeit".toCharArray();
    public static final int PORT = 443;

    /** Marks the secret's place in a sign recipe. */
    static final String SECRET = "#SECRETKEY";
    /** Marks the configured FACEBOOK_APP_ID's place in a sign recipe (it is signed, not sent). */
    static final String FB_APP_ID = "#FACEBOOK_APP_ID";

    private static BackendStandIn running;

    final Map<String, String> config;
    final AccountService accounts = new AccountService(this);
    final OrderService orders = new OrderService(this);
    final ConfigService services = new ConfigService(this);
    private final HttpsServer server;
    private final ExecutorService pool;
    /** Each reply's body by path, oldest first. */
    private final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    /** Each request's path and fields, oldest first, for tests (requests(path)). */
    private final List<Req> received = new ArrayList<>();

    /** Starts the server with the game's secret (the SECRETKEY string resource). */
    public static synchronized BackendStandIn start(String secretKey) {
        Map<String, String> config = new HashMap<>();
        config.put("SECRETKEY", secretKey);
        return start(config);
    }

    /**
     * Starts the server with the game's config strings by resource name: SECRETKEY (required);
     * PRODUCTID and GAMECODE, when given, must match the gameId/gameCode of each request;
     * FACEBOOK_APP_ID, when given, is checked on Facebook requests and signs the casual Google login;
     * PRIVACY_RULE, when given, is the privacy dialog rule sdkInit answers (RULE_STYLE), else 0.
     */
    public static synchronized BackendStandIn start(Map<String, String> gameConfig) {
        if (running != null) {
            return running;
        }
        String secret = gameConfig.get("SECRETKEY");
        if (secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("SECRETKEY is required");
        }
        try {
            running = new BackendStandIn(new HashMap<>(gameConfig));
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The bodies of the replies to this path (no leading slash) since start, oldest first. */
    public static synchronized List<String> replies(String path) {
        List<String> bodies = running == null ? null : running.replies.get(path);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    /** The verification code mailed to this address and not used yet (null when none), as the user reads it. */
    public static synchronized String mailedCode(String email) {
        return running == null ? null : running.accounts.mailedCode(email);
    }

    /** How often the running stand-in recorded an event by its key (e.g. "button:1", "upload"). */
    public static synchronized int count(String key) {
        return running == null ? 0 : running.services.counted(key);
    }

    /** The file uploaded in chunks under this name, as far as it came (null when none). */
    public static synchronized byte[] uploadedFile(String name) {
        return running == null ? null : running.services.file(name);
    }

    /** The fields of each request to this path (no leading slash) the running server received, oldest first. */
    public static synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> fields = new ArrayList<>();
        if (running != null) {
            synchronized (running.received) {
                for (Req req : running.received) {
                    if (req.path.equals(path)) {
                        fields.add(new LinkedHashMap<>(req.p));
                    }
                }
            }
        }
        return fields;
    }

    /** java -cp target/classes com.lanrato.stubserver.BackendStandIn SECRETKEY */
    public static void main(String[] args) {
        start(args[0]);
        System.out.println("[backend] listening on port " + PORT);
    }

    private BackendStandIn(Map<String, String> config) throws Exception {
        this.config = config;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty(KEY_STORE_PROPERTY, DEFAULT_KEY_STORE))) {
            keyStore.load(in, STORE_PASSWORD);
        }
        // The first TLS provider: the JDK's, or Conscrypt when Robolectric has installed it first
        // (the JDK's engine then fails, as its EC setup resolves to Conscrypt).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = waitForPort();
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    // ---------------------------------------------------------------- dispatch

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = Req.read(ex);
            synchronized (received) {
                received.add(req);
            }
            reply = dispatch(req);
        } catch (Rejected r) {
            reply = r.reply;
        } catch (RuntimeException e) {
            reply = Reply.json(500, failure("server error: " + e, null, null));
        }
        if (req != null) {
            replies.computeIfAbsent(req.path, p -> new CopyOnWriteArrayList<>())
                    .add(new String(reply.body, StandardCharsets.UTF_8));
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + (req == null ? ex.getRequestURI() : req.host + "/" + req.path)
                + " -> " + reply.status + (reply.location != null ? " " + reply.location : ""));
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One dispatcher: the game check, then the first path group that knows the path. */
    private Reply dispatch(Req req) {
        checkGame(req);
        // stubs.backend.captchaPaths: paths that ask for a captcha (-900245) until a request brings its ticket
        if (Arrays.asList(System.getProperty("stubs.backend.captchaPaths", "").split(",")).contains(req.path)
                && req.get("tcCaptchaTicket").isEmpty()) {
            throw reject("captcha required", -900245);
        }
        Reply reply = accounts.handle(req);
        if (reply == null) {
            reply = orders.handle(req);
        }
        if (reply == null) {
            reply = services.handle(req);
        }
        if (reply == null) {
            reply = Reply.json(404, failure("unknown path: " + req.path, null, null));
        }
        return reply;
    }

    /** The game's ids, when configured, must match what the request carries (guide code -900111). */
    private void checkGame(Req req) {
        String gameId = req.p.containsKey("gameId") ? req.p.get("gameId") : req.p.get("game_id");
        if (gameId != null && config.containsKey("PRODUCTID") && !config.get("PRODUCTID").equals(gameId)) {
            throw reject("unknown game id: " + gameId, -900111);
        }
        String gameCode = req.p.get("gameCode");
        if (gameCode != null && config.containsKey("GAMECODE") && !config.get("GAMECODE").equals(gameCode)) {
            throw reject("unknown game code: " + gameCode, -900111);
        }
    }

    // ---------------------------------------------------------------- sign

    /**
     * Checks `sign` against the recipe: request field names, SECRET and FB_APP_ID, concatenated
     * in order. A field the request lacks is concatenated as "null" (Kotlin's text for a null
     * value); if that does not match, as "" (for a sender that turned it into an empty value).
     */
    void checkSign(Req req, String... recipe) {
        String sign = req.get("sign");
        if (sign.isEmpty()
                || !(sign.equalsIgnoreCase(md5(source(req, "null", recipe)))
                || sign.equalsIgnoreCase(md5(source(req, "", recipe))))) {
            throw reject("sign error", -900101);
        }
    }

    private String source(Req req, String absent, String... recipe) {
        StringBuilder sb = new StringBuilder();
        for (String part : recipe) {
            if (SECRET.equals(part)) {
                sb.append(config.get("SECRETKEY"));
            } else if (FB_APP_ID.equals(part)) {
                sb.append(config.getOrDefault("FACEBOOK_APP_ID", ""));
            } else {
                String v = req.p.get(part);
                sb.append(v == null ? absent : v);
            }
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String secret() {
        return config.get("SECRETKEY");
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> failure(String msg, Integer errorCode, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", 0);
        m.put("msg", msg);
        if (errorCode != null) {
            m.put("error_code", errorCode);
        }
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Reply ok(String msg, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", 1);
        m.put("msg", msg);
        m.put("data", data);
        return Reply.json(200, m);
    }

    static Rejected reject(String msg) {
        return new Rejected(Reply.json(200, failure(msg, null, null)));
    }

    /** A rejection with the top-level error_code the callers read (-900101 sign, -900209 password ...). */
    static Rejected reject(String msg, int errorCode) {
        return new Rejected(Reply.json(200, failure(msg, errorCode, null)));
    }

    /** A rejection whose data carries ERROR_CODE, which the login and bind callers read. */
    static Rejected rejectCode(String msg, String dataErrorCode) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ERROR_CODE", dataErrorCode);
        return new Rejected(Reply.json(200, failure(msg, null, data)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static final class Rejected extends RuntimeException {
        final Reply reply;

        Rejected(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Reply(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
            this.location = location;
        }

        static Reply json(int status, Map<String, Object> body) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(body), null);
        }

        static Reply redirect(String url) {
            return new Reply(302, "text/plain; charset=utf-8", "", url);
        }

        static Reply page(String title) {
            return new Reply(200, "text/html; charset=utf-8",
                    "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title
                            + "</title></head><body><p>" + title + "</p></body></html>", null);
        }
    }

    // ---------------------------------------------------------------- requests

    /** A request: path without leading slashes, the Host's brand (host minus its prefix), fields. */
    static final class Req {
        final String method;
        final String host;
        final String brand;
        final String path;
        final Map<String, String> p = new LinkedHashMap<>();
        /** Content-Range and X-File-Name (null unless a chunk of a file upload, core.net.chunks) and the raw body. */
        String range;
        String fileName;
        byte[] body;

        private Req(String method, String host, String path) {
            this.method = method;
            this.host = host;
            int dot = host.indexOf('.');
            this.brand = dot < 0 ? host : host.substring(dot + 1);
            this.path = path.replaceAll("^/+", "");
        }

        static Req read(HttpExchange ex) throws IOException {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            // Split by hand: a path starting with "//" (the SDK builds one) would parse as an authority.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            Req req = new Req(ex.getRequestMethod(), host, q < 0 ? target : target.substring(0, q));
            parseForm(q < 0 ? null : target.substring(q + 1), req.p);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            req.range = ex.getRequestHeaders().getFirst("Content-Range");
            req.fileName = ex.getRequestHeaders().getFirst("X-File-Name");
            req.body = body.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.size() > 0 && req.range == null && !type.contains("json") && !type.contains("multipart")) {
                parseForm(body.toString(StandardCharsets.UTF_8), req.p);
            }
            return req;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        /** The field's value, "" when absent. */
        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String require(String key) {
            String v = get(key);
            if (v.isEmpty()) {
                throw reject("missing " + key);
            }
            return v;
        }

        /** https://<prefix>.<brand>/<path>, for links to the brand's pages. */
        String brandUrl(String prefix, String path) {
            return "https://" + prefix + "." + brand + "/" + path;
        }
    }

    // ---------------------------------------------------------------- json

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    string(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                List<?> list = new ArrayList<>((List<?>) o);
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    write(list.get(i), sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                string(o.toString(), sb);
            }
        }

        private static void string(String s, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /**
     * The port is one per machine: while another test run's stand-in holds it, wait (up to ten
     * minutes) rather than fail.
     */
    private static HttpsServer waitForPort() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 64);
            } catch (java.net.BindException e) {
                if (tries >= 3000) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }
}
