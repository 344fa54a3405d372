/*
 * Stand-in for the game's HTTP server (service info, every API url key, file downloads and uploads).
 * Test-scope only; answers from the data files under stubs/server/data and keeps what the app writes in memory.
 */
package com.wellara.trivia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellara.trivia.stub.account.AccountStub;
import com.wellara.trivia.stub.pay.PayStubBank;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain game server on 127.0.0.1 (JDK HttpServer, port chosen by the system).
 * <ul>
 * <li>GET /serviceinfo/info: data/serviceinfo.json, plus a server entry {key, url=base/api/KEY} for every data/api/KEY.json.</li>
 * <li>GET|POST /api/KEY: answers from data/api/KEY.json (see {@link #answer}); 404 envelope for unknown keys.</li>
 * <li>GET /files/PATH: the file data/files/PATH (downloads).</li>
 * <li>PUT|POST /upload/NAME: keeps the body; GET /upload/NAME returns it.</li>
 * </ul>
 * Adding a url key = adding data/api/KEY.json. "${base}", "${host}", "${port}" and "${uid}" in answers are filled in.
 * {@link #start()} also sets the system property trivia.server, which the app reads for its server, and trivia.link
 * (the long-connection defaults) to 127.0.0.1 port 0, where no link listens, until LinkStub.start() sets its ports;
 * it lets {@link AccountStub} (accounts, logins) and {@link PayStubBank} (balances, orders, withdraws) answer their keys.
 */
public final class StubServer {
    public static final String SERVER_PROPERTY = "trivia.server";
    public static final String LINK_PROPERTY = "trivia.link";
    /** Overrides the data folder (default stubs/server/data under the working directory). */
    public static final String DATA_PROPERTY = "trivia.stub.data";
    /** Request parameters every call carries (NetworkConfig.getAtomParams); never saved into stores. */
    private static final Set<String> ATOM_PARAMS = new HashSet<>(Arrays.asList("uid", "sid", "cv", "cc", "conn", "osversion", "logid", "ast"));

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> stores = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Recorded> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** The account and pay stand-ins answering their url keys on this server. */
    public final AccountStub accounts = new AccountStub();
    public PayStubBank bank;

    /** Logic a data file cannot express: answers a url key from the call's params and the caller's uid (0 if none). */
    public interface Handler {
        JsonObject answer(Map<String, String> params, int uid);
    }

    /** Answers a url key by code instead of its data file. */
    public void handle(String key, Handler handler) {
        handlers.put(key, handler);
    }

    /** One request as the server saw it. */
    public static final class Recorded {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** Header names are matched case-insensitively. */
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, Map<String, String> query, Map<String, String> form, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 with a free port and points the app at it (system property trivia.server). */
    public static StubServer start() throws IOException {
        String data = System.getProperty(DATA_PROPERTY, "stubs/server/data");
        StubServer stub = new StubServer(new File(data));
        for (String key : AccountStub.KEYS) {
            stub.handle(key, (params, uid) -> stub.accounts.answer(key, params));
        }
        stub.bank = PayStubBank.register(stub);
        stub.server.start();
        System.setProperty(SERVER_PROPERTY, stub.baseUrl());
        System.setProperty(LINK_PROPERTY, "127.0.0.1:0:0");
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    /** The last request made to a url key, or null. */
    public Recorded lastRequest(String key) {
        return lastRequests.get(key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/serviceinfo/info")) {
                sendJson(exchange, 200, serviceInfo());
            } else if (path.startsWith("/api/")) {
                apiCall(exchange, path.substring("/api/".length()), body);
            } else if (path.startsWith("/files/")) {
                File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/upload/")) {
                upload(exchange, path, body);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject error = envelope(500, String.valueOf(e));
            sendJson(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    private JsonObject serviceInfo() throws IOException {
        JsonObject info = readJson(new File(dataDir, "serviceinfo.json")).getAsJsonObject();
        JsonArray servers = info.has("server") ? info.getAsJsonArray("server") : new JsonArray();
        Set<String> known = new HashSet<>();
        for (JsonElement server : servers) {
            known.add(server.getAsJsonObject().get("key").getAsString());
        }
        Set<String> keys = new java.util.TreeSet<>(handlers.keySet());
        File[] files = new File(dataDir, "api").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().endsWith(".json")) {
                keys.add(file.getName().replaceAll("\\.json$", ""));
            }
        }
        for (String key : keys) {
            if (!known.contains(key)) {
                JsonObject server = new JsonObject();
                server.addProperty("key", key);
                server.addProperty("url", "${base}/api/" + key);
                servers.add(server);
            }
        }
        info.add("server", servers);
        return fill(info, 0).getAsJsonObject();
    }

    private void apiCall(HttpExchange exchange, String key, byte[] body) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        lastRequests.put(key, new Recorded(exchange.getRequestMethod(), query, form, headers, body));

        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(form);
        Handler handler = handlers.get(key);
        if (handler != null) {
            Integer uid = sessions.get(String.valueOf(all.get("sid")));
            JsonObject answer = handler.answer(all, uid == null ? 0 : uid);
            if (answer.has("session") && answer.has("uid")) {
                // a handler that logs a user in issues the session this server then accepts
                sessions.put(answer.get("session").getAsString(), answer.get("uid").getAsInt());
            }
            if (!answer.has("dm_error")) {
                answer.addProperty("dm_error", 0);
            }
            sendJson(exchange, 200, answer);
            return;
        }
        File file = new File(new File(dataDir, "api"), key + ".json");
        if (!file.isFile()) {
            sendJson(exchange, 404, envelope(404, "unknown url key " + key));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(query);
        params.putAll(form);
        sendJson(exchange, 200, answer(readJson(file).getAsJsonObject(), params));
    }

    /**
     * A key file is one spec, or {"cases":[spec...]} where the first case whose "ifParam" names are all present
     * (and whose "ifParamEquals" values match) is used; top-level fields are defaults for every case. A spec has:
     * "response" (the JSON answer), "session": "require" (answer dm_error 604 unless sid is a session this server
     * issued), "save": store name (the call's own params are
     * kept for this user), "load": store name (kept values are merged into the answer, at "loadInto" if given, e.g. "infos.0").
     */
    synchronized JsonObject answer(JsonObject file, Map<String, String> params) {
        JsonObject spec = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : file.entrySet()) {
            if (!entry.getKey().equals("cases")) {
                spec.add(entry.getKey(), entry.getValue());
            }
        }
        if (file.has("cases")) {
            for (JsonElement element : file.getAsJsonArray("cases")) {
                JsonObject candidate = element.getAsJsonObject();
                if (matches(candidate, params)) {
                    for (Map.Entry<String, JsonElement> entry : candidate.entrySet()) {
                        spec.add(entry.getKey(), entry.getValue());
                    }
                    break;
                }
            }
        }
        Integer uid = sessions.get(String.valueOf(params.get("sid")));
        String session = spec.has("session") ? spec.get("session").getAsString() : "";
        if (session.equals("require") && uid == null) {
            return envelope(604, "session expired");
        }
        JsonObject response = spec.has("response") ? spec.getAsJsonObject("response").deepCopy() : envelope(0, "");
        int user = uid == null ? 0 : uid;
        if (spec.has("save")) {
            JsonObject store = stores.computeIfAbsent(spec.get("save").getAsString() + ":" + user, k -> new JsonObject());
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!ATOM_PARAMS.contains(param.getKey())) {
                    store.addProperty(param.getKey(), param.getValue());
                }
            }
        }
        if (spec.has("load")) {
            JsonObject store = stores.get(spec.get("load").getAsString() + ":" + user);
            JsonObject target = spec.has("loadInto") ? navigate(response, spec.get("loadInto").getAsString()) : response;
            if (store != null && target != null) {
                for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
                    target.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!response.has("dm_error")) {
            response.addProperty("dm_error", 0);
        }
        return fill(response, user).getAsJsonObject();
    }

    private static boolean matches(JsonObject candidate, Map<String, String> params) {
        if (candidate.has("ifParam")) {
            JsonElement names = candidate.get("ifParam");
            JsonArray list = names.isJsonArray() ? names.getAsJsonArray() : new JsonArray();
            if (!names.isJsonArray()) {
                list.add(names);
            }
            for (JsonElement name : list) {
                if (!params.containsKey(name.getAsString())) {
                    return false;
                }
            }
        }
        if (candidate.has("ifParamEquals")) {
            for (Map.Entry<String, JsonElement> entry : candidate.getAsJsonObject("ifParamEquals").entrySet()) {
                if (!entry.getValue().getAsString().equals(params.get(entry.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject navigate(JsonObject root, String path) {
        JsonElement current = root;
        for (String part : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            if (current.isJsonArray()) {
                JsonArray array = current.getAsJsonArray();
                int index = Integer.parseInt(part);
                current = index < array.size() ? array.get(index) : null;
            } else if (current.isJsonObject()) {
                current = current.getAsJsonObject().get(part);
            } else {
                return null;
            }
        }
        return current != null && current.isJsonObject() ? current.getAsJsonObject() : null;
    }

    /** Replaces ${base} ${host} ${port} ${uid} in every string; a string that is exactly "${uid}" becomes a number. */
    private JsonElement fill(JsonElement element, int uid) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), fill(entry.getValue(), uid));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(fill(item, uid));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if (text.equals("${uid}")) {
                return new JsonPrimitive(uid);
            }
            return new JsonPrimitive(text.replace("${base}", baseUrl())
                    .replace("${host}", "127.0.0.1")
                    .replace("${port}", String.valueOf(server.getAddress().getPort()))
                    .replace("${uid}", String.valueOf(uid)));
        }
        return element;
    }

    private void upload(HttpExchange exchange, String path, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("PUT") || method.equals("POST")) {
            uploads.put(path, body);
            JsonObject answer = envelope(0, "");
            answer.addProperty("url", baseUrl() + path);
            sendJson(exchange, 200, answer);
        } else if (uploads.containsKey(path)) {
            send(exchange, 200, "application/octet-stream", uploads.get(path));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject envelope(int code, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("dm_error", code);
        object.addProperty("error_msg", message);
        return object;
    }

    private JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }

    /** Runs the server alone: prints its base url and serves until killed. */
    public static void main(String[] args) throws Exception {
        StubServer stub = start();
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }
}
