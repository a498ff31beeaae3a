/*
 * Stand-in for the crew HR web service, which can't be had here. Not the real service: a small
 * server on this machine (JDK HttpServer plus Gson) that answers the calls the app makes, with the
 * JSON shapes its models read, from in-memory state seeded from the files in data/. Each area's
 * calls are registered by its own class (AuthApi, ...). Tests start it and point the app at it
 * through the hr.server system property.
 */
package hrserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HrServer {

    /** Code 1000: the app logs out and shows the message. */
    public static final int SESSION_EXPIRED = 1000;
    static final String BASIC_USER = "token";
    static final String BASIC_PASSWORD = "BASIC_AUTH_PASSWORD";

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public String body;
        public String employeeId;

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String query(String name) {
            return query.getOrDefault(name, "");
        }
    }

    /** A raw answer: bytes with their content type. */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static class Route {
        String method;
        String[] parts;
        boolean session;
        boolean open;
        Handler handler;
    }

    public static final Gson GSON = new Gson();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** While set (hold), every call waits until release (at most 10 s), as over a link slower than the app. */
    private volatile CountDownLatch held;
    /** Every call received, as "METHOD path", for tests to look at. */
    public final List<String> calls = new ArrayList<>();
    /** While set, every call is dropped unanswered, as when the network is down. */
    public volatile boolean unreachable;

    public static HrServer start() throws IOException {
        HrServer server = new HrServer();
        server.http.start();
        return server;
    }

    private HrServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        AuthApi.register(this);
        EvaluationApi.register(this);
        PersonalDataApi.register(this);
        PayApi.register(this);
        DashboardApi.register(this);
        ResourcesApi.register(this);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads data/NAME, the seed of one area's state. */
    public static JsonObject data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/hrserver/data", name)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a call. The pattern is the path after the service root ("v2/p4eo-notification/{id}");
     * with session set, the call needs a jwt-token that this server issued, else it answers Code 1000.
     */
    public void route(String method, String pattern, boolean session, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.parts = pattern.split("/");
        r.session = session;
        r.handler = handler;
        routes.add(r);
    }

    /** Registers a call that needs no credentials, such as a document link that the app downloads as is. */
    public void openRoute(String method, String pattern, Handler handler) {
        route(method, pattern, false, handler);
        routes.get(routes.size() - 1).open = true;
    }

    public String openSession(String employeeId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, employeeId);
        return token;
    }

    /** Ends every session, as when tokens expire on the real service. */
    public void expireSessions() {
        sessions.clear();
    }

    /** {"Response": {"Code": code, "Message": message}} */
    public static JsonObject answer(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("Code", code);
        inner.addProperty("Message", message);
        JsonObject outer = new JsonObject();
        outer.add("Response", inner);
        return outer;
    }

    /** Holds every call from now until release(). */
    public void hold() {
        held = new CountDownLatch(1);
    }

    /** Answers the held calls, and those after them at once. */
    public void release() {
        CountDownLatch hold = held;
        held = null;
        if (hold != null) {
            hold.countDown();
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        if (unreachable) {
            ex.close();
            return;
        }
        CountDownLatch hold = held;
        if (hold != null) {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Request req = new Request();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        // the app names several service roots (/hr/cruises/, /hr/client/, ...): the call is what follows
        path = path.replaceFirst("^/hr/[^/]+/", "").replaceFirst("^/", "");
        req.path = path;
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                req.query.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (calls) {
            calls.add(req.method + " " + path);
        }
        Object result;
        int status = 200;
        Route route = find(req);
        if (route == null) {
            status = 404;
            result = answer(404, "No such call: " + req.method + " " + path);
        } else if (route.session && (req.employeeId = sessionOf(ex)) == null) {
            result = answer(SESSION_EXPIRED, "Session expired, please log in again");
        } else if (!route.session && !route.open && !basicAuth(ex) && sessionOf(ex) == null) {
            status = 401;
            result = answer(401, "Unauthorized");
        } else {
            try {
                result = route.handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                result = answer(500, String.valueOf(e));
            }
        }
        byte[] bytes;
        String type;
        if (result instanceof Raw) {
            bytes = ((Raw) result).bytes;
            type = ((Raw) result).contentType;
        } else {
            bytes = (result instanceof JsonElement ? result.toString() : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route find(Request req) {
        String[] parts = req.path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(req.method) || r.parts.length != parts.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (r.parts[i].startsWith("{")) {
                    params.put(r.parts[i].substring(1, r.parts[i].length() - 1), URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
                } else {
                    match = r.parts[i].equals(parts[i]);
                }
            }
            if (match) {
                req.params.putAll(params);
                return r;
            }
        }
        return null;
    }

    /** The employee of the last jwt-token header sent (the app's interceptors pile up), or null. */
    private String sessionOf(HttpExchange ex) {
        List<String> tokens = ex.getRequestHeaders().get("jwt-token");
        return tokens == null || tokens.isEmpty() ? null : sessions.get(tokens.get(tokens.size() - 1));
    }

    private static boolean basicAuth(HttpExchange ex) {
        String expected = "Basic " + java.util.Base64.getEncoder().encodeToString(
                (BASIC_USER + ":" + BASIC_PASSWORD).getBytes(StandardCharsets.ISO_8859_1));
        List<String> auth = ex.getRequestHeaders().get("Authorization");
        return auth != null && auth.contains(expected);
    }

    /** A one-page PDF showing the lines. */
    public static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
