/*
 * StubServer: a stand-in of the app's backend (CustomerAppService1.svc), for tests and for running
 * the app locally. It keeps all state in memory, seeded from stubs/seed.json (or the file named by
 * the system property stubserver.seed); every instance starts from a fresh copy of the seed.
 * It is NOT the real service: it only mirrors the request/response shapes the app sends and parses.
 *
 *   Start:  StubServer.start(port) from the tests and the start command, or main([port]) (default 8085)
 *   Props:  stubserver.currentVersion (209), stubserver.minVersion (1), stubserver.maintenance (false),
 *           stubserver.seed (stubs/seed.json), stubserver.verbose (false; main() turns it on)
 *   Extra:  GET /files/<id>/<name> serves uploaded and seeded attachments; /stub/... test hooks
 *           (verify, log) are described in Api.hook().
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String SERVICE = "/CustomerAppService1.svc/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a fresh instance on 127.0.0.1:port (0 = ephemeral port). */
    public static StubServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/seed.json"));
        Api api = new Api(Model.load(seed));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, api);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + SERVICE; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (System.getProperty("stubserver.verbose") == null) System.setProperty("stubserver.verbose", "true");
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("StubServer listening, base URL: " + server.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One parsed request: JSON input (unwrapped from its "obj...VO" wrapper or one-element array). */
    static final class Req {
        String method, name = "", host;
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject in = new JsonObject();
        String raw = "";
        List<Multipart.Part> parts = new ArrayList<>();

        String base() { return "http://" + host; }

        List<Multipart.Part> files() {
            List<Multipart.Part> out = new ArrayList<>();
            for (Multipart.Part p : parts) if (p.isFile()) out.add(p);
            return out;
        }
    }

    /** A failed call: answered with HTTP 200 {"Success":false,"Val":desc,"Errors":[{code,desc}]}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final boolean emptyErrors;

        Fail(String code, String description) { this(code, description, false); }

        Fail(String code, String description, boolean emptyErrors) {
            super(description);
            this.code = code;
            this.emptyErrors = emptyErrors;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getPath();
        try (InputStream body = ex.getRequestBody()) {
            byte[] bytes = body.readAllBytes();
            Req req = new Req();
            req.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.host = host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
            req.query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                Model.StoredFile f = api.file(path);
                if (f == null) {
                    status = 404;
                    out = "not found".getBytes(StandardCharsets.UTF_8);
                    contentType = "text/plain";
                } else {
                    out = f.data;
                    contentType = f.type;
                }
            } else if (path.startsWith(SERVICE) || path.startsWith("/stub/")) {
                boolean service = path.startsWith(SERVICE);
                req.name = path.substring(service ? SERVICE.length() : "/stub/".length()).replaceAll("/+$", "");
                JsonObject reply;
                try {
                    readInput(req, ex.getRequestHeaders().getFirst("Content-Type"), bytes);
                    reply = service ? api.call(req) : api.hook(req);
                    if (reply == null) {
                        status = 404;
                        reply = Api.failure(new Fail("404", "Unknown method " + req.name));
                    }
                } catch (Fail f) {
                    reply = Api.failure(f);
                } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                    status = 400;
                    reply = Api.failure(new Fail("400", "Bad request: " + e.getMessage()));
                }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = "{\"Success\":false,\"Errors\":[{\"ErrorCode\":\"404\",\"ErrorDescription\":\"Not found\"}]}".getBytes(StandardCharsets.UTF_8);
            }
            if (Boolean.getBoolean("stubserver.verbose")) {
                System.err.println(req.method + " " + path + " -> " + status
                        + (contentType.startsWith("application/json") ? " " + abbreviate(new String(out, StandardCharsets.UTF_8)) : ""));
            }
        } catch (RuntimeException e) {
            status = 500;
            out = ("{\"Success\":false,\"Errors\":[{\"ErrorCode\":\"500\",\"ErrorDescription\":\"" + e.toString().replace("\"", "'") + "\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON body, multipart ("jsonString" part + files) or, for GET, the query string. */
    private static void readInput(Req req, String contentType, byte[] bytes) {
        JsonElement json = null;
        if (Multipart.isMultipart(contentType)) {
            req.parts = Multipart.parse(contentType, bytes);
            for (Multipart.Part p : req.parts) {
                if (!p.isFile() && p.name.equals("jsonString")) {
                    req.raw = p.text();
                    json = JsonParser.parseString(req.raw);
                }
            }
        } else {
            req.raw = new String(bytes, StandardCharsets.UTF_8);
            if (!req.raw.isBlank()) {
                try {
                    json = JsonParser.parseString(req.raw);
                } catch (JsonParseException e) {
                    if (!req.name.equalsIgnoreCase("CustomerAppErrorLog")) throw e; // the error log accepts anything
                }
            }
        }
        req.in = unwrap(json);
        for (Map.Entry<String, String> q : req.query.entrySet()) if (!req.in.has(q.getKey())) req.in.addProperty(q.getKey(), q.getValue());
    }

    /** [ {..} ] -> {..};  {"objSomethingInputVO": {..}} -> {..};  anything else as it is. */
    static JsonObject unwrap(JsonElement e) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return new JsonObject();
        if (e.isJsonArray()) return e.getAsJsonArray().size() == 0 ? new JsonObject() : unwrap(e.getAsJsonArray().get(0));
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            if (entry.getKey().startsWith("obj") && entry.getValue().isJsonObject()) return entry.getValue().getAsJsonObject();
        }
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String abbreviate(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }
}
