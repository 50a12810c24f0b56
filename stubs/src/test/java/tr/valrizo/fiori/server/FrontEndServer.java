/*
 * Stand-in for the front-end server behind the web cache and attachment plug-ins: serves the web
 * application and its cache-buster files (GET, batch POST of sap-ui-cachebuster-info.json). Runs on
 * 127.0.0.1 with a free port; answers are computed from the files a test put in it.
 */
package tr.valrizo.fiori.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers only GET for files put in it and POST for cache-buster batches, so a HEAD request gets
 * 404, while HTTP requires a general-purpose server to support HEAD as well as GET.
 */
public final class FrontEndServer implements AutoCloseable {
    /** One request as received: method (X-HTTP-METHOD wins), path, body. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method; this.path = path; this.headers = headers; this.body = body;
        }
    }

    private static final String CACHE_BUSTER_INFO = "sap-ui-cachebuster-info.json";
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public FrontEndServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Serves content at path (GET). */
    public void put(String path, String contentType, byte[] content) {
        files.put(path, content);
        types.put(path, contentType);
    }

    public void put(String path, String contentType, String content) {
        put(path, contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-METHOD");
        if (method == null) method = exchange.getRequestMethod();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(method, path, exchange.getRequestHeaders(), body));
        try {
            if (method.equals("GET") && files.containsKey(path)) {
                send(exchange, 200, types.get(path), files.get(path));
            } else if (method.equals("POST") && path.endsWith(CACHE_BUSTER_INFO)) {
                send(exchange, 200, "application/json", batch(body));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Batch answer: each posted application url (one a line) mapped to its current cache-buster info. */
    private byte[] batch(String body) throws JSONException {
        JSONObject answer = new JSONObject().put("batch", "ok");
        for (String appUrl : body.split("\n")) {
            if (appUrl.isEmpty()) continue;
            byte[] info = files.get(java.net.URI.create(appUrl).getPath() + CACHE_BUSTER_INFO);
            if (info != null) answer.put(appUrl, new JSONObject(new String(info, StandardCharsets.UTF_8)));
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content == null || content.length == 0 ? -1 : content.length);
        if (content != null && content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
