/*
 * Stand-in for the app's back-end, which can't be had here. Test code only, not part of the app.
 *
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that answers the calls the
 * app makes, computed from the requests and an in-memory State seeded from standin/seed.json.
 *
 *   StandInServer server = StandInServer.start(0);     // 0 = a free port
 *   System.setProperty("brandpos.baseUrl", server.baseUrl());
 *   ...
 *   server.stop();
 *
 * Or from a shell: java -cp <classes>:<resources>:gson.jar standin.StandInServer 8080
 *
 * Wire rules: every JSON route answers HTTP 200 with a JSON object ({"isSuccessfull":...}); an
 * unknown path answers HTTP 404, a known path with another method HTTP 405.
 * Domains are Modules listed in modules(), one line each.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The domain modules. Adding a domain = one line here. */
    private static List<Module> modules() {
        return Arrays.<Module>asList(
                new AuthRoutes(),
                new HelpRoutes(),
                new PrintRoutes(),
                new SportsRoutes(),
                new LottoRoutes(),
                new PoolRoutes(),
                new FastGameRoutes(),
                new CashRoutes(),
                new ReportRoutes(),
                new Lotto590Routes()
        );
    }

    /** Handler of a non-JSON route (e.g. a web page the app opens). */
    public interface RawHandler {
        RawResponse handle(Request req) throws Exception;
    }

    /** A non-JSON reply: status, content type, bytes. */
    public static final class RawResponse {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public RawResponse(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static RawResponse html(String html) {
            return new RawResponse(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static RawResponse text(int status, String text) {
            return new RawResponse(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final int LOG_LIMIT = 2000;

    private final State state;
    private final HttpServer http;
    private final ExecutorService executor;
    /** "METHOD path-lower-case" → handler. */
    private final Map<String, Object> routes = new LinkedHashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());

    private StandInServer(State state, HttpServer http, ExecutorService executor) {
        this.state = state;
        this.http = http;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh State from the seed file. */
    public static StandInServer start(int port) {
        State state = State.fromSeed();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in server cannot listen on port " + port, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(state, http, executor);
        for (Module m : modules()) {
            m.register(server, state);
        }
        http.createContext("/", server::serve);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" (ends with "/", as ApiClient's brandpos.baseUrl needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state (tests may look at it or change it; lock it while doing so). */
    public State state() {
        return state;
    }

    /** Every call received so far, oldest first (a copy; the last 2000 are kept). */
    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // -- route registry ------------------------------------------------------------------------

    /** A JSON POST route; path relative to the base URL, e.g. "services/retail/GetTerminalStatus". */
    public StandInServer post(String path, Handler handler) {
        return add("POST", path, handler);
    }

    /** A JSON GET route. */
    public StandInServer get(String path, Handler handler) {
        return add("GET", path, handler);
    }

    /** A non-JSON route (HTML page, text ...). */
    public StandInServer raw(String method, String path, RawHandler handler) {
        return add(method, path, handler);
    }

    private synchronized StandInServer add(String method, String path, Object handler) {
        String key = method.toUpperCase(Locale.ROOT) + " " + normalize(path);
        if (routes.containsKey(key)) {
            throw new IllegalStateException("Stand-in route registered twice: " + key);
        }
        routes.put(key, handler);
        return this;
    }

    /** No leading or trailing slash, lower case (paths match ignoring case). */
    private static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.toLowerCase(Locale.ROOT);
    }

    // -- serving -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String rawBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            JsonElement bodyElement = null;
            boolean malformed = false;
            if (!rawBody.trim().isEmpty()) {
                try {
                    bodyElement = JsonParser.parseString(rawBody);
                } catch (JsonSyntaxException e) {
                    malformed = true;
                }
            }
            Request req = new Request(method, path, parseQuery(ex.getRequestURI().getRawQuery()),
                    headers, rawBody, bodyElement, state);
            synchronized (log) {
                log.add(req);
                if (log.size() > LOG_LIMIT) {
                    log.remove(0);
                }
            }

            Object handler;
            boolean otherMethod = false;
            synchronized (this) {
                String np = normalize(path);
                handler = routes.get(method + " " + np);
                if (handler == null) {
                    for (String key : routes.keySet()) {
                        if (key.substring(key.indexOf(' ') + 1).equals(np)) {
                            otherMethod = true;
                        }
                    }
                }
            }
            if (handler == null) {
                send(ex, RawResponse.text(otherMethod ? 405 : 404,
                        "No stand-in route for " + method + " /" + path));
                return;
            }
            if (handler instanceof RawHandler) {
                RawResponse out;
                synchronized (state) {
                    try {
                        out = ((RawHandler) handler).handle(req);
                    } catch (Exception e) {
                        e.printStackTrace();
                        out = RawResponse.text(500, "Stand-in error: " + e);
                    }
                }
                send(ex, out);
                return;
            }
            JsonObject out;
            if (malformed) {
                out = Api.fail(Api.BAD_REQUEST, "Malformed JSON body");
            } else {
                synchronized (state) {
                    try {
                        out = ((Handler) handler).handle(req);
                        if (out == null) {
                            out = Api.ok();
                        }
                    } catch (ApiFailure f) {
                        out = Api.fail(f.code(), f.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        out = Api.fail(Api.STAND_IN_ERROR, "Stand-in error: " + e);
                    }
                }
            }
            send(ex, new RawResponse(200, "application/json; charset=utf-8",
                    Json.GSON.toJson(out).getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, RawResponse.text(500, "Stand-in error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, RawResponse r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = q.get(name);
            if (values == null) {
                values = new ArrayList<>();
                q.put(name, values);
            }
            values.add(value);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Serves until killed: args[0] = port (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        final StandInServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in back-end listening on " + server.baseUrl());
        new CountDownLatch(1).await();
    }
}
