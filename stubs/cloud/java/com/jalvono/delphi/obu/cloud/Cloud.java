package com.jalvono.delphi.obu.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cloud stand-in (test code, not part of the app): a small HTTP server on loopback that plays the
 * app's cloud. It serves the resource paths named in delphi.properties: each area registers its
 * routes in its own {@link Routes} class, listed in {@link #areas()}. Signed-in routes need the
 * session token the login route issues, sent as the app's RequestSigner sends it
 * ("Authorization: WRAP access_token = TOKEN"); a missing, unknown or ended token gets 403, and
 * so does a {userId} placeholder naming another user. Answers are computed from the {@link Store}.
 * Start it with {@link #main} (port argument, default 18080) or from a test with {@link #start}.
 */
public final class Cloud {

    /** The port of the app's default cloud base URL (cloud.base.url in delphi.properties). */
    public static final int DEFAULT_PORT = 18080;

    /** Every area's routes, new for each stand-in; an area adds its class here. */
    private static List<Routes> areas() {
        return Arrays.<Routes>asList(
                new LoginRoutes(),
                new LocationRoutes(),
                new ThirdPartyRoutes(),
                new KeyfobRoutes(),
                new AccountRoutes(),
                new StatusRoutes()
        );
    }

    private static final Pattern TOKEN = Pattern.compile("access_token\\s*=\\s*(\\S+)");
    private static final String PROPERTIES = "delphi.properties";
    private static final String PROPERTIES_FILE = "src/main/resources/" + PROPERTIES;

    /** A set of routes of one area. */
    public interface Routes {
        void register(Cloud cloud);
    }

    /** One request the stand-in answered. */
    public static final class Served {
        public final String method;
        public final String path;
        public final int status;
        public final String body;

        Served(String method, String path, int status, String body) {
            this.method = method;
            this.path = path;
            this.status = status;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status;
        }
    }

    private final Store store;
    private final Properties properties;
    private final List<Route> routes = new ArrayList<Route>();
    private final List<Served> served = Collections.synchronizedList(new ArrayList<Served>());
    private HttpServer server;
    private ExecutorService executor;

    /** A stopped stand-in over the given store and properties, with every area's routes. */
    public Cloud(Store store, Properties properties) {
        this.store = store;
        this.properties = properties;
        for (Routes area : areas()) {
            area.register(this);
        }
    }

    /** Starts a stand-in seeded from the seed files on the port (0: a free port). */
    public static Cloud start(int port) throws IOException {
        return start(port, Store.seeded());
    }

    /** Starts a stand-in over the given store on the port (0: a free port). */
    public static Cloud start(int port, Store store) throws IOException {
        Cloud cloud = new Cloud(store, loadProperties());
        cloud.listen(port);
        return cloud;
    }

    /** Runs the stand-in until the process ends: {@code Cloud [port]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Cloud cloud = start(port);
        System.out.println("cloud stand-in serving " + cloud.baseUrl());
    }

    /** The properties of the app (delphi.properties from the class path, else from src/main/resources). */
    public static Properties loadProperties() throws IOException {
        Properties properties = new Properties();
        InputStream in = Cloud.class.getClassLoader().getResourceAsStream(PROPERTIES);
        if (in == null) {
            in = new FileInputStream(new File(PROPERTIES_FILE));
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    // ---- route registration (used by the Routes classes)

    /** Registers a route that needs a live session token; the path comes from the property key. */
    public void on(String httpMethod, String propertyKey, Handler handler) {
        register(httpMethod, propertyKey, handler, true);
    }

    /** Registers a route open without a session (login, forgotten credentials, third parties). */
    public void onOpen(String httpMethod, String propertyKey, Handler handler) {
        register(httpMethod, propertyKey, handler, false);
    }

    /** A property of the app, or null. */
    public String property(String key) {
        return properties.getProperty(key);
    }

    private void register(String httpMethod, String propertyKey, Handler handler, boolean signedIn) {
        String template = properties.getProperty(propertyKey);
        if (template == null) {
            System.err.println("cloud stand-in: no property " + propertyKey + ", route not served");
            return;
        }
        routes.add(new Route(httpMethod, propertyKey, template.trim(), handler, signedIn));
    }

    // ---- running

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Stops serving. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app as its cloud base URL, e.g. "http://127.0.0.1:18080". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public Store store() {
        return store;
    }

    /** The requests answered so far, oldest first. */
    public List<Served> served() {
        synchronized (served) {
            return new ArrayList<Served>(served);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = Http.readAll(exchange.getRequestBody());
        try {
            reply = dispatch(exchange, path, body);
        } catch (Reply.Abort abort) {
            reply = abort.getReply();
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "E-99999");
        }
        served.add(new Served(exchange.getRequestMethod(), path, reply.getStatus(),
                new String(body, java.nio.charset.StandardCharsets.UTF_8)));
        for (Map.Entry<String, String> header : reply.getHeaders().entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] out = reply.getBody();
        boolean noBody = out == null || out.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.getStatus(), noBody ? -1 : out.length);
        if (!noBody) {
            OutputStream stream = exchange.getResponseBody();
            stream.write(out);
            stream.close();
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange, String rawPath, byte[] body) throws Exception {
        String regionPrefix = regionPrefix(rawPath);
        String path = rawPath.substring(regionPrefix.length());
        Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();

        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(method, path, query);
            if (params == null) {
                pathKnown |= route.match(route.method, path, query) != null;
                continue;
            }
            if (best == null || route.specificity() > best.specificity()) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return Reply.status(pathKnown ? 405 : 404);
        }

        String host = exchange.getRequestHeaders().getFirst("Host");
        String rootUrl = host != null ? "http://" + host : baseUrl();
        String token = null;
        long userId = -1;
        if (best.signedIn) {
            token = token(exchange.getRequestHeaders().getFirst("Authorization"));
            Long sessionUser = store.sessionUser(token);
            if (sessionUser == null) {
                return Reply.status(403);
            }
            userId = sessionUser;
            String pathUser = bestParams.get("userId");
            if (pathUser != null && !pathUser.equals(String.valueOf(userId))) {
                return Reply.status(403);
            }
        }
        Call call = new Call(this, method, path, rootUrl, regionPrefix, bestParams, query,
                exchange.getRequestHeaders(), body, token, userId);
        Reply reply;
        synchronized (store) {
            reply = best.handler.handle(call);
            if (reply == null) {
                throw new IllegalStateException("route " + best.key + " gave no reply");
            }
            // A live session's token comes back on each answer; the app refreshes its copy from it.
            if (token != null && store.sessionUser(token) != null && !reply.getHeaders().containsKey("Authorization")) {
                reply.header("Authorization", "WRAP access_token = " + token);
            }
        }
        return reply;
    }

    /** The region prefix ("/eu") the path starts with, from the "regions" collection, or "". */
    private String regionPrefix(String path) {
        String prefix = "";
        for (JsonObject region : store.list("regions")) {
            String regionPath = Json.str(region, "path");
            if (regionPath != null && path.startsWith(regionPath + "/") && regionPath.length() > prefix.length()) {
                prefix = regionPath;
            }
        }
        return prefix;
    }

    private static String token(String authorization) {
        if (authorization == null) {
            return null;
        }
        Matcher matcher = TOKEN.matcher(authorization);
        return matcher.find() ? matcher.group(1) : null;
    }
}
