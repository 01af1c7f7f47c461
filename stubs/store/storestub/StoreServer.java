// A stand-in for the store's HTTP API (the WordPress/WooCommerce plugin the app talks to), used by
// the tests and the launcher. It is not part of the app. Answers are computed from the request and
// from a JSON data tree loaded from the classpath resource /store.json; see StoreApi for the routes.
package storestub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP server answering the store API under {@code /api/}. Each instance has its own copy
 * of the data, so tests can change it through {@link #data()} without affecting each other.
 */
public final class StoreServer {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final ExecutorService executor;
    private final ObjectNode data;
    private final StoreApi api;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StoreServer(HttpServer server, ObjectNode data) {
        this.server = server;
        this.data = data;
        this.api = new StoreApi(data);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "store-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 and a free port, with a fresh copy of /store.json. */
    public static StoreServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            StoreServer store = new StoreServer(http, loadData());
            http.start();
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The API base URL, "http://127.0.0.1:PORT/api/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The live data tree the answers are computed from; changes apply to the next request. */
    public ObjectNode data() {
        return data;
    }

    /**
     * Every request received, in order: "METHOD path?query" (path and query URL-decoded, "?query"
     * only when there is one) followed by " " and the raw body when there is a body.
     */
    public List<String> requests() {
        return requests;
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static ObjectNode loadData() throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("/store.json")) {
            if (in == null) {
                throw new IOException("classpath resource /store.json not found");
            }
            return (ObjectNode) MAPPER.readTree(in);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            requests.add(method + " " + uri.getPath()
                    + (uri.getRawQuery() != null ? "?" + uri.getQuery() : "")
                    + (body.isEmpty() ? "" : " " + body));

            Answer answer;
            String path = uri.getPath();
            if (!path.startsWith("/api/")) {
                answer = Answer.error(404, "not found");
            } else {
                Call call = new Call(method, path.substring("/api/".length()), parseForm(uri.getRawQuery()),
                        body, exchange.getRequestHeaders().getFirst("Content-Type"));
                try {
                    synchronized (data) {
                        answer = api.answer(call);
                    }
                } catch (BadRequest e) {
                    answer = Answer.error(400, e.getMessage());
                } catch (RuntimeException e) {
                    answer = Answer.error(500, String.valueOf(e));
                }
            }
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Parses "a=1&b=x%20y" (a query or a form body) into an ordered map; a repeated name keeps its last value. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** One request as the API sees it. */
    static final class Call {
        final String method;
        /** The path after "/api/", without a trailing slash, e.g. "products/3/reviews". */
        final String path;
        final Map<String, String> query;
        final String body;
        final String contentType;
        private Map<String, String> form;

        Call(String method, String path, Map<String, String> query, String body, String contentType) {
            this.method = method;
            this.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
        }

        /** A form field of the body, else a query parameter of that name, else null. */
        String param(String name) {
            if (form == null) {
                form = body.trim().startsWith("{") ? Map.of() : parseForm(body.trim());
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        /** The body as a JSON object; a body that is not one is a bad request. */
        ObjectNode json() {
            try {
                JsonNode node = MAPPER.readTree(body);
                if (node instanceof ObjectNode) {
                    return (ObjectNode) node;
                }
            } catch (IOException e) {
                // falls through to the error below
            }
            throw new BadRequest("request body is not a JSON object");
        }
    }

    /** One answer: status, content type and body bytes. */
    static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        private Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        static Answer json(int status, JsonNode node) {
            return new Answer(status, "application/json; charset=utf-8", node.toString());
        }

        static Answer json(JsonNode node) {
            return json(200, node);
        }

        static Answer html(int status, String html) {
            return new Answer(status, "text/html; charset=utf-8", html);
        }

        /** {"data":{"error":message}} with the given status. */
        static Answer error(int status, String message) {
            ObjectNode root = MAPPER.createObjectNode();
            root.putObject("data").put("error", message);
            return json(status, root);
        }
    }

    /** Thrown by the API for a malformed request; answered with 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }
}
