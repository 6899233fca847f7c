/*
 * Stand-in for the app's backend servers (api.example, server.example and the other fixed hosts), which
 * can't be had here. A small JDK HttpServer on 127.0.0.1; Java's proxy setting (http.proxyHost/Port) points
 * every request of OkHttp and HttpURLConnection at it, so the fixed URLs in the app stay as they are.
 * POSTs to the getinfo.ashx pages dispatch on the form field "action" to the Action registered under that name
 * (each area registers its own in its *Actions class); any other path is served as a file from data/files/.
 * Its data lives in stubs/server/data and is copied into a fresh folder for each start, so a test's
 * changes don't outlive the test.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class StubServer {

    /** One action of the server: form params and uploaded files in, the reply's body out. */
    public interface Action {
        String handle(Request request) throws Exception;
    }

    /** A parsed request: the form fields, the uploaded files (field name → bytes) and the URL. */
    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, java.util.List<byte[]>> files = new LinkedHashMap<>();

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Action> paths = new HashMap<>();
    public final File data;
    /** Every request the server saw, "host path action", for tests that check what was asked. */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    private StubServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        CoreActions.register(this);
        ArActions.register(this);
        DianduActions.register(this);
        FuduActions.register(this);
        PracticeActions.register(this);
        NotifiActions.register(this);
    }

    /** Starts the server on a fresh copy of its data and points Java's proxy setting at it. */
    public static synchronized StubServer start() throws IOException {
        stop();
        Path copy = Files.createTempDirectory("stubserver");
        Path source = new File("stubs/server/data").getAbsoluteFile().toPath();
        try (Stream<Path> walk = Files.walk(source)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = copy.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        running = new StubServer(copy.toFile());
        running.http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void action(String name, Action action) {
        actions.put(name, action);
    }

    /** A handler for a whole path (no "action" field), e.g. /webapi/wd/checkversion.ashx. */
    public void path(String path, Action action) {
        paths.put(path, action);
    }

    public File file(String relative) {
        return new File(data, relative);
    }

    // ---- the envelope the app's parsers read ----

    public static String ok(String tip, Object info) {
        return envelope("T", tip, info);
    }

    public static String fail(String tip) {
        return envelope("F", tip, new JSONObject());
    }

    public static String envelope(String status, String tip, Object info) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            o.put("tip", tip);
            o.put("info", info == null ? new JSONObject() : info);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON data files ----

    public JSONObject readJson(String relative) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file(relative).toPath()), StandardCharsets.UTF_8));
    }

    public synchronized void writeJson(String relative, JSONObject value) throws IOException, JSONException {
        File f = file(relative);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), value.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            String path = ex.getRequestURI().getPath();
            Request req = new Request(host, path);
            parseQuery(ex.getRequestURI().getRawQuery(), req);
            if ("POST".equals(ex.getRequestMethod())) {
                parseBody(ex, req);
            }
            String action = req.params.get("action");
            log.add(host + " " + path + (action == null ? "" : " " + action));
            Action a = action != null ? actions.get(action) : paths.get(path);
            if (a != null) {
                String body = CoreActions.loggedInElsewhere(this, req)
                        ? envelope("repeat_login", "您的帐号在已在别处登陆", null) : a.handle(req);
                reply(ex, 200, body.getBytes(StandardCharsets.UTF_8), body.startsWith("<?xml") ? "text/xml; charset=utf-8"
                        : body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            } else if (action != null) {
                reply(ex, 200, fail("unknown action " + action).getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                File f = new File(file("files"), path);
                if (f.isFile()) {
                    reply(ex, 200, Files.readAllBytes(f.toPath()), contentType(f.getName()));
                } else {
                    reply(ex, 404, ("not found: " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String raw, Request req) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.put(k, v);
        }
    }

    private static void parseBody(HttpExchange ex, Request req) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), req);
        } else {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1), req);
        }
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Request req) {
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2; // skip CRLF after the boundary
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            if (headers.contains("filename=")) {
                req.files.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(content);
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) return "";
        int s = i + key.length() + 2;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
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
}
