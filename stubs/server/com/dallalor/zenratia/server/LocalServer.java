/*
 * Stands in for the app's backend, which is not available: the API service the app reaches at
 * https://service.example/, http://api.example/ and http://quizbank.example/ (all routed here by
 * path only), the WeChat OAuth calls (sns/oauth2/access_token, sns/userinfo), the Aliyun OSS
 * upload host, and the web pages, images and APK the app loads. Built on the JDK's
 * com.sun.net.httpserver and Gson; state lives in memory, seeded from seed.json beside this file.
 */
package com.dallalor.zenratia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** A handler returns the envelope's data, or a {@link Raw} reply written as it is. */
    interface Route {
        Object handle(Req req) throws ApiException;
    }

    /** A failure answered as {code, msg, data:null}. */
    static final class ApiException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that is not an envelope: bare JSON, a page, an image, a file. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Raw json(Object o) {
            return new Raw(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson GSON_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        new UserApi(store).register(this);
        new PaperApi(store).register(this);
        new StudyApi(store).register(this);
        new OrderApi(store).register(this);
        new PublicApi(store).register(this);
        http.createContext("/", this::dispatch);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server with fresh seeded state on a free loopback port (for tests). */
    public static LocalServer start() throws IOException {
        return new LocalServer(0);
    }

    /** Starts a server with fresh seeded state on the given loopback port (0 = any free one). */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the address every one of the app's hosts is to be pointed at. */
    public String getBaseUrl() {
        return store.base;
    }

    /** The server's state, for tests to read results or to settle a WeChat/Alipay payment. */
    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalServer server = start(port);
        System.out.println("Local API server on " + server.getBaseUrl()
                + "  (seeded user 13800000000 / 123456; SMS codes come back in data.code)");
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    /** Routes every path that starts with the prefix (for files and pages). */
    void routePrefix(String prefix, Route r) {
        prefixRoutes.put(prefix, r);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Raw reply;
        try {
            Req req = new Req(ex, store);
            Route r = routes.get(req.path);
            if (r == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (req.path.startsWith(e.getKey())) {
                        r = e.getValue();
                        break;
                    }
                }
            }
            if (r == null) {
                reply = envelope(404, 404, "接口不存在: " + req.path, null);
            } else {
                try {
                    req.checkSign();
                    Object data;
                    synchronized (store) {
                        data = r.handle(req);
                    }
                    reply = data instanceof Raw ? (Raw) data : envelope(200, 200, "success", data);
                } catch (ApiException e) {
                    reply = envelope(200, e.code, e.getMessage(), null);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(500, 500, "服务器错误: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.bytes);
        }
    }

    private static Raw envelope(int status, int code, String msg, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        env.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        byte[] bytes = GSON_NULLS.toJson(env).getBytes(StandardCharsets.UTF_8);
        return new Raw(status, "application/json; charset=utf-8", bytes);
    }

    /** One request: path, query, headers and body, with readers for the app's parameters. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;
        final String contentType;
        private final Store store;
        private JsonObject json;

        Req(HttpExchange ex, Store store) throws IOException {
            this.store = store;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            while (p.startsWith("/")) p = p.substring(1);
            path = URLDecoder.decode(p, "UTF-8");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) parseForm(q, query);
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            contentType = headers.getOrDefault("content-type", "");
            body = readAll(ex.getRequestBody());
        }

        /** The app signs each call: sign = md5("body:signtime:ebank"), or md5("signtime:ebank") with no body. */
        void checkSign() throws ApiException {
            String sign = headers.get("sign");
            if (sign == null) return;
            String text = bodyText();
            String expected = Store.md5((text.isEmpty() ? "" : text + ":") + headers.get("signtime") + ":ebank");
            if (!expected.equalsIgnoreCase(sign)) throw new ApiException(403, "签名错误");
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    Map<String, String> form = new HashMap<>();
                    parseForm(bodyText(), form);
                    form.forEach(json::addProperty);
                } else if (body.length > 0 && !contentType.startsWith("multipart/")) {
                    JsonElement e = GSON.fromJson(bodyText(), JsonElement.class);
                    if (e != null && e.isJsonObject()) json = e.getAsJsonObject();
                }
            }
            return json;
        }

        /** A parameter from the body or the query; numbers and strings alike; null when absent or JSON null. */
        String str(String key) {
            JsonElement e = json().get(key);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(key);
        }

        String str(String key, String def) {
            String s = str(key);
            return s == null || s.isEmpty() ? def : s;
        }

        String need(String key) throws ApiException {
            String s = str(key);
            if (s == null || s.isEmpty()) throw new ApiException(400, "缺少参数 " + key);
            return s;
        }

        int intOf(String key, int def) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A JSON array parameter as strings (numbers become their plain text). */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = json().get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) {
                    if (x.isJsonNull()) continue;
                    String s = x.getAsString();
                    if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
                    out.add(s);
                }
            } else if (e != null && e.isJsonPrimitive()) {
                out.add(e.getAsString());
            }
            return out;
        }

        JsonObject obj(String key) {
            JsonElement e = json().get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The caller's token: the usertoken header the app sends, else a "token" body field. */
        String token() {
            String t = headers.get("usertoken");
            if (t == null || t.isEmpty()) t = str("token");
            return t == null ? "" : t;
        }

        Store.User userOrNull() {
            return store.userByToken(token());
        }

        Store.User user() throws ApiException {
            Store.User u = userOrNull();
            if (u == null) throw new ApiException(401, "请先登录");
            return u;
        }

        int page() {
            return Math.max(1, intOf("page", 1));
        }

        int size() {
            return Math.max(1, intOf("size", 20));
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                into.put(k, v);
            } catch (IOException ignored) {
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Paging as the app asks for it (page from 1, size); the reply is ResponsePageList {data:[...]}. */
    static <T> Map<String, Object> page(List<T> all, Req req) {
        int size = req.size();
        int from = Math.min(all.size(), (req.page() - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return m;
    }
}
