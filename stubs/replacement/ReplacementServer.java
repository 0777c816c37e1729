// Stand-in for the app's backend (its PHP scripts, the Klacify school platform and the activation host): a small
// replacement server on 127.0.0.1 for tests and tries. It answers only the calls the app makes, in the shapes its
// callers parse, and stores what the app sends. Content the app only reads comes from a data file (a setting).
// Licence, subscription, entitlement and payment answers always refuse.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementServer {

    public static final String DATA = System.getProperty("replacement.data", "stubs/replacement/data.json");

    interface Call {
        Object answer(Map<String, String> p) throws Exception;
    }

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private final HttpServer server;
    private final File dataFile;
    private final File uploads;
    private final Map<String, Call> calls = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    final JSONObject db;

    public ReplacementServer() throws IOException, JSONException {
        this(new File(DATA));
    }

    public ReplacementServer(File data) throws IOException, JSONException {
        dataFile = data.getAbsoluteFile();
        db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("replacement-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        register();
        server.start();
        PortalRelay.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer();
        System.out.println("replacement server at " + server.url());
        System.out.println("portal relay at " + System.getProperty("brassheritage.socket"));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/") || path.startsWith("/uploads/")) {
                File file = path.startsWith("/media/") ? new File(dataFile.getParentFile(), "media/" + path.substring(7))
                        : new File(uploads, path.substring(9));
                if (!file.isFile() || file.getName().contains("..")) {
                    reply(exchange, 404, "Not found");
                } else {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            String function = "";
            if (query != null) {
                for (String pair : query.split("&")) {
                    String key = decode(pair.split("=", 2)[0]);
                    if (function.isEmpty()) {
                        function = key;
                    }
                    p.put(key, pair.contains("=") ? decode(pair.split("=", 2)[1]) : "");
                }
            }
            readBody(exchange, p);
            Call call = calls.get(script + "?" + function);
            if (call == null) {
                reply(exchange, 404, "Unknown call " + script + "?" + function);
                return;
            }
            Object answer;
            synchronized (db) {
                answer = call.answer(p);
            }
            reply(exchange, 200, String.valueOf(answer));
        } catch (Refused e) {
            reply(exchange, 403, e.getMessage());
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private void readBody(HttpExchange exchange, Map<String, String> p) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    String stored = ids.incrementAndGet() + "_" + new File(fileName).getName();
                    Files.write(new File(uploads, stored).toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                    p.put(name, url() + "/uploads/" + stored);
                } else {
                    p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ store helpers

    public JSONArray list(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    public JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equalsIgnoreCase(value == null ? "" : value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONArray where(String list, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                result.put(items.getJSONObject(i));
            }
        }
        return result;
    }

    public boolean remove(String list, String key, String value) throws JSONException {
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Copies the given request params into a stored record (all but the bookkeeping ones). */
    static JSONObject copy(Map<String, String> p, JSONObject into, String... keys) throws JSONException {
        for (String key : keys) {
            if (p.containsKey(key)) {
                into.put(key, p.get(key));
            }
        }
        return into;
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String unb64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Media paths in the data file are relative ("/media/x.mp3"): make them absolute for this server. */
    String absolute(String path) {
        return path.startsWith("/") ? url() + path : path;
    }

    JSONObject withUrls(JSONObject item, String... keys) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (String key : keys) {
            if (copy.has(key)) {
                copy.put(key, absolute(copy.getString(key)));
            }
        }
        return copy;
    }

    // ------------------------------------------------------------------ calls

    private void register() throws JSONException {
        Accounts.register(this);
        Content.register(this);
        Schools.register(this);
    }

    void add(String scriptAndFunction, Call call) {
        calls.put(scriptAndFunction, call);
    }

    static JSONArray array(Object... items) throws JSONException {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.put(item);
        }
        return a;
    }

    static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    static boolean isTrue(Map<String, String> p, String key) {
        return "true".equalsIgnoreCase(p.get(key)) || "1".equals(p.get(key));
    }
}
