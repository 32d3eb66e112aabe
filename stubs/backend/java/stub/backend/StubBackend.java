// Stand-in for the app's backend services (business, account, general-info and the partner
// account, general-info and order APIs): a small in-memory HTTP server on a loopback port that
// answers the calls the app makes, computed from stubs/backend/seed.json and each request.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry points: {@link #main} (optional port, default 8089) and {@link #start(int)} (0 = any free
 * port). The seed is read from the system property "stub.seed", else stubs/backend/seed.json under
 * the working directory, else the class path resource stub/backend/seed.json.
 */
public final class StubBackend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request: method, path without the leading '/', decoded query, JSON body, own base URL. */
    static final class Req {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        List<String> params = new ArrayList<>();

        String q(String key) {
            String v = query.get(key);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        int qi(String key, int def) {
            try { return Integer.parseInt(q(key)); } catch (Exception e) { return def; }
        }
    }

    /** An answer with a status code; body is a JsonElement, or a String sent as text/html. */
    static final class Res {
        final int code; final Object body; String type = "application/json; charset=utf-8";
        Res(int code, Object body) { this.code = code; this.body = body; }
    }

    /** Thrown by handlers to answer an error status with {"message": ...}. */
    static final class Http extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Http(int code, String message) { super(message); this.code = code; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    private final HttpServer server;
    final Store store;
    /** The SignalR hub that relays the driver positions posted on admin/drivers/position. */
    final Hub hub;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private StubBackend(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.hub = Hub.start(store);
        Routes.register(this);
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubBackend backend = start(port);
        System.out.println("Stub backend listening on " + backend.url() + ", hub " + backend.hubUrl());
    }

    public static StubBackend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            return new StubBackend(server, new Store(loadSeed()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub backend on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The hub address, for the app's system property "backend.hub". */
    public String hubUrl() {
        return hub.url();
    }

    public void stop() {
        server.stop(0);
        hub.close();
    }

    void route(String methodAndPath, Handler handler) {
        routes.put(methodAndPath, handler);
    }

    static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("stub.seed");
        Path path = prop != null ? Paths.get(prop) : Paths.get("stubs", "backend", "seed.json");
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        InputStream in = StubBackend.class.getClassLoader().getResourceAsStream("stub/backend/seed.json");
        if (in == null) throw new IOException("seed.json not found (" + path.toAbsolutePath() + ")");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            Handler h = find(r);
            if (h == null) throw new Http(404, "no such endpoint: " + r.method + " /" + r.path);
            Object out;
            synchronized (store) { out = h.handle(r); }
            res = out instanceof Res ? (Res) out : new Res(200, out);
        } catch (Http e) {
            res = new Res(e.code, message(e.getMessage()));
        } catch (Exception e) {
            res = new Res(500, message(String.valueOf(e)));
        }
        byte[] bytes;
        if (res.body instanceof byte[]) bytes = (byte[]) res.body;
        else if (res.body instanceof String) {
            bytes = ((String) res.body).getBytes(StandardCharsets.UTF_8);
            if (res.type.startsWith("application/json")) res.type = "text/html; charset=utf-8";
        } else bytes = GSON.toJson((JsonElement) res.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        r.path = URLDecoder.decode(p, StandardCharsets.UTF_8);
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            r.query.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (Exception e) {
                throw new Http(400, "body is not JSON");
            }
        }
        return r;
    }

    /** Exact "METHOD path" first, then patterns where '*' stands for one path segment. */
    private Handler find(Req r) {
        Handler h = routes.get(r.method + " " + r.path);
        if (h != null) return h;
        String[] segs = r.path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (!key.contains("*") || !key.startsWith(r.method + " ")) continue;
            String[] pat = key.substring(r.method.length() + 1).split("/");
            if (pat.length != segs.length) continue;
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].equals("*")) params.add(segs[i]);
                else ok = pat[i].equals(segs[i]);
            }
            if (ok) { r.params = params; return e.getValue(); }
        }
        return null;
    }

    // ---- small JSON helpers shared by Store and Routes ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); } catch (Exception x) { return 0; }
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try { return e != null && !e.isJsonNull() && e.getAsBoolean(); } catch (Exception x) { return false; }
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, k)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static List<String> strs(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) if (!e.isJsonNull()) list.add(e.getAsString());
        return list;
    }

    /** Builds an object from key/value pairs; values go through Gson (null values are skipped). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
