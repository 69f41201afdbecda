package com.obvanix.stub.server;

import com.obvanix.utils.PDUtils.DesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's servers (account, sdk-service billing, BI log, activity, notice):
 * one in-process HTTP server on 127.0.0.1, state in memory, answers computed from the requests.
 * Started by the tests and by the example; the shipped debug_*_url settings point at port 18080.
 *
 * Wire format, mirrored from the SDK:
 * - account / billing (com.obvanix.utils.network.PDHttpBase): the encrypted request body is the
 *   DES text of a JSON object ({@link #PD_KEY}); the answer is plain JSON {"code","msg","data"},
 *   code 200 = success, 15 = captcha.
 * - platform core (NetworkCenter): the body is the DES text of a JSON object
 *   ({@link #PLATFORM_KEY}) unless it is sent as application/json; the answer is the DES text of a
 *   JSON object, HTTP 200 for a result and 4xx for a refusal.
 */
public class StubServer {
    public static final String PD_KEY = "pdsdk_http_key";
    public static final String PLATFORM_KEY = "pdxv_platform_key";

    private static StubServer sRunning;

    private HttpServer mServer;
    public final BiLogService bi = new BiLogService();
    public final AccountService account = new AccountService();
    public final SdkService sdk = new SdkService();
    public final ActivityService activity = new ActivityService();

    /** Starts a new server on 127.0.0.1:port (an earlier one is stopped first). */
    public static synchronized StubServer start(int port) throws IOException {
        if (sRunning != null) {
            sRunning.stop();
        }
        StubServer server = new StubServer();
        server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.bi.register(server);
        server.account.register(server);
        server.sdk.register(server);
        server.activity.register(server);
        server.mServer.start();
        sRunning = server;
        return server;
    }

    public static synchronized StubServer get() {
        return sRunning;
    }

    public synchronized void stop() {
        mServer.stop(0);
        if (sRunning == this) {
            sRunning = null;
        }
    }

    /** http://127.0.0.1:port, for the URLs a part gives out. */
    String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Adds a handler; any exception it throws answers HTTP 500. */
    void route(String path, final Route route) {
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route.handle(new Request(exchange));
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        });
    }

    interface Route {
        void handle(Request request) throws Exception;
    }

    /** One request with its body read once. */
    static class Request {
        final HttpExchange exchange;
        final String body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.body = readAll(exchange.getRequestBody());
        }

        String path() {
            return exchange.getRequestURI().getPath();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Query string parameters. */
        Map<String, String> query() {
            return parseForm(exchange.getRequestURI().getRawQuery());
        }

        /** application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            return parseForm(body);
        }

        /** A JSON body, decrypted with the key when it is not sent as application/json. */
        JSONObject json(String key) throws Exception {
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/json")) {
                return new JSONObject(body);
            }
            return new JSONObject(new DesUtil(key).decrypt(body));
        }

        /** PDHttpBase answer: {"code","msg","data"} in plain JSON. */
        void pd(int code, String msg, Object data) throws Exception {
            JSONObject answer = new JSONObject();
            answer.put("code", code);
            answer.put("msg", msg);
            answer.put("data", data == null ? new JSONObject() : data);
            reply(exchange, 200, "application/json", answer.toString());
        }

        /** NetworkCenter answer: the DES text of a JSON object. */
        void platform(int httpStatus, JSONObject answer) throws Exception {
            reply(exchange, httpStatus, "text/plain", new DesUtil(PLATFORM_KEY).encrypt(answer.toString()));
        }

        void text(int httpStatus, String text) throws IOException {
            reply(exchange, httpStatus, "text/plain", text);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
