// Stand-in for the app's backend REST server: an in-memory HTTP server on this machine (JDK HttpServer),
// started on a free port by the start harness and by the tests. Each area registers its endpoints.
package com.lanvozo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class BackendServer {
    /** Each area of the app adds its endpoints here. */
    private static final List<Consumer<BackendServer>> AREAS = Arrays.asList(
            LoginRoutes::register, TaskRoutes::register, MessageRoutes::register, MineRoutes::register, FileRoutes::register,
            HomeRoutes::register, CallRoutes::register, ChatRoutes::register, ProfileRoutes::register);

    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** An answer with a code other than 200. */
    public static final class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An answer sent as it is, not wrapped in code/msg/result (servers other than the backend; a String is an HTML page). */
    public static final class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** One request: its path, JSON body (or query parameters) and the caller's token. */
    public final class Call {
        public final String path;
        public final JsonObject body;
        public final String token;

        Call(String path, JsonObject body, String token) {
            this.path = path;
            this.body = body;
            this.token = token;
        }

        /** The logged-in caller; 401 without a valid token. */
        public Store.User user() throws ApiError {
            Store.User user = store.userByToken(token);
            if (user == null) throw new ApiError(401, "登录已过期，请重新登录");
            return user;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int num(String key) {
            String s = str(key);
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        }

        public double dbl(String key) {
            String s = str(key);
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        }
    }

    public final Store store = new Store();
    public final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static BackendServer start() {
        BackendServer server = new BackendServer();
        for (Consumer<BackendServer> area : AREAS) area.accept(server);
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::serve);
        server.http.createContext("/file/", server::serveFile);
        server.http.start();
        return server;
    }

    /** The base address, ending with "/". */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = store.files.get(exchange.getRequestURI().getPath().substring("/file/".length()));
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (file != null) os.write(file);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        JsonObject body = new JsonObject();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) body = JsonParser.parseString(text).getAsJsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        Map<String, Object> answer = new HashMap<>();
        Object raw = null;
        Handler handler = routes.get(path);
        if (handler != null && !path.equals("Common/GetNewVersion") && store.version.refuses(exchange.getRequestHeaders().getFirst("version"))) {
            handler = call -> { throw new ApiError(20000, "发现新版本，请更新后使用"); };
        }
        if (handler == null) {
            answer.put("code", 404);
            answer.put("msg", "no such endpoint: " + path);
        } else {
            try {
                Object result = handler.handle(new Call(path, body, exchange.getRequestHeaders().getFirst("token")));
                if (result instanceof Raw) raw = ((Raw) result).body;
                answer.put("code", 200);
                answer.put("msg", "success");
                answer.put("result", result);
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("msg", e.getMessage());
            } catch (RuntimeException e) {
                answer.put("code", 500);
                answer.put("msg", String.valueOf(e));
            }
        }
        boolean page = raw instanceof String;
        byte[] out = (page ? (String) raw : gson.toJson(raw != null ? raw : answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
