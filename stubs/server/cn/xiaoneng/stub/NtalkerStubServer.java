// Stand-in for the customer-service chat servers the cn.xiaoneng SDK talks to: the gate
// (/api/gate/visitant/{siteId}), the guest account centre (/guest/ntid, /guest/token), the chat
// window settings (/webChat/{siteId}/sdk), file upload (/file/image|voice|smallVideo), leave
// messages (/leaveMsg/addLeaveMsg/{siteId}), the trail collector and the chat history storage
// (/evs/{siteId}/storage/conversationstorage), plus the MQTT broker (Moquette) the IM link
// connects to, with the IM protocol itself in NtalkerImServer. Everything listens on 127.0.0.1 on
// ports the OS picks; the sites and their settings come from the data files in data/ beside this
// file.
package cn.xiaoneng.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Start with {@link #start()}, point the SDK at it with {@link #applySettings()} (the system
 * properties ntalker.siteid and ntalker.server that Ntalker.initSDK reads), stop with close().
 * Run main() to keep one up by hand; it prints the two settings.
 */
public class NtalkerStubServer implements Closeable {

    /** Folder of gate.json and sites.json; a relative path is taken from the working directory. */
    public static final String DATA_PROPERTY = "ntalker.stub.data";
    private static final String DATA_DEFAULT = "stubs/server/cn/xiaoneng/stub/data";

    private final HttpServer http;
    private final Server broker;
    private final NtalkerImServer im;
    private boolean brokerStopped;
    private final File uploadDir;
    private final JSONObject sites;
    private final String gateTemplate;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> leaveMessages = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> uploads = Collections.synchronizedMap(new HashMap<String, String>());

    public static NtalkerStubServer start() throws IOException {
        return new NtalkerStubServer(dataDir());
    }

    private NtalkerStubServer(File dataDir) throws IOException {
        try {
            sites = new JSONObject(read(new File(dataDir, "sites.json")));
        } catch (org.json.JSONException e) {
            throw new IOException("bad sites.json", e);
        }
        gateTemplate = read(new File(dataDir, "gate.json"));
        uploadDir = Files.createTempDirectory("ntalker-stub-files").toFile();

        File brokerDir = Files.createTempDirectory("ntalker-stub-broker").toFile();
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(IConfig.PORT_PROPERTY_NAME, "0");
        props.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, "disabled");
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.DATA_PATH_PROPERTY_NAME, brokerDir.getAbsolutePath());
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        im = new NtalkerImServer(tokens);
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(im));
        im.attach(broker);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** For example "http://127.0.0.1:41234"; the SDK's serverHeader. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** For example "tcp://127.0.0.1:41235". */
    public String brokerUrl() {
        return "tcp://127.0.0.1:" + broker.getPort();
    }

    /** The first site of sites.json. */
    public String siteId() {
        return sites.keys().next();
    }

    /** Sets ntalker.siteid and ntalker.server so Ntalker.initSDK uses this stand-in. */
    public void applySettings() {
        System.setProperty("ntalker.siteid", siteId());
        System.setProperty("ntalker.server", baseUrl());
    }

    /** "METHOD path" of every request so far, e.g. "GET /guest/token". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Client ids connected to the broker now. */
    public synchronized List<String> brokerClients() {
        List<String> ids = new ArrayList<>();
        if (brokerStopped) {
            return ids;
        }
        for (io.moquette.broker.ClientDescriptor client : broker.listConnectedClients()) {
            ids.add(client.getClientID());
        }
        return ids;
    }

    /** The "param" of each leave message received. */
    public List<String> leaveMessages() {
        synchronized (leaveMessages) {
            return new ArrayList<>(leaveMessages);
        }
    }

    /** The latest conversation the visitor ntid opened by request-chat, or null. */
    public String conversationOf(String ntid) {
        return im.conversationOf(ntid);
    }

    /** The conversation's agent sends text to the visitor; returns the message id. */
    public String agentSay(String converid, String text) throws Exception {
        return im.agentSay(converid, text);
    }

    /** Every chat message of the conversation (body JSON: messageid, message, fromuser...), oldest first. */
    public List<JSONObject> messages(String converid) {
        return im.messages(converid);
    }

    /** Every evaluation the visitor sent for the conversation (body JSON: type, remark, evaluation). */
    public List<JSONObject> evaluations(String converid) {
        return im.evaluations(converid);
    }

    /** Stops the MQTT broker (its port then refuses connections); HTTP keeps running. */
    public synchronized void stopBroker() {
        if (!brokerStopped) {
            brokerStopped = true;
            im.attach(null);
            broker.stopServer();
        }
    }

    @Override
    public void close() {
        http.stop(0);
        stopBroker();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            requests.add(method + " " + path);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.startsWith("/api/gate/visitant/") && parts.length == 5) {
                gate(ex, parts[4]);
            } else if (path.equals("/guest/ntid") && method.equals("POST")) {
                ntid(ex, parseForm(body(ex)));
            } else if (path.equals("/guest/token")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                send(ex, 200, new JSONObject().put("success", true)
                        .put("data", new JSONObject().put("token", token)).toString());
            } else if (path.startsWith("/webChat/") && path.endsWith("/sdk") && parts.length == 4) {
                settings(ex, parts[2], query.get("action"));
            } else if (path.startsWith("/file/") && method.equals("POST")) {
                upload(ex, parts[2]);
            } else if (path.startsWith("/files/") && parts.length == 3 && uploads.containsKey(parts[2])) {
                sendBytes(ex, Files.readAllBytes(new File(uploadDir, parts[2]).toPath()));
            } else if (path.startsWith("/leaveMsg/addLeaveMsg/") && method.equals("POST")) {
                leaveMessages.add(parseForm(body(ex)).get("param"));
                send(ex, 200, new JSONObject().put("success", true).put("code", 200).toString());
            } else if (path.startsWith("/app/") && parts.length == 4 && method.equals("POST")) {
                Map<String, String> form = parseForm(body(ex));
                String answer = sites.has(parts[2]) ? im.http(parts[2], parts[3],
                        ex.getRequestHeaders().getFirst("token"), new JSONObject(form.containsKey("param")
                                ? form.get("param") : "{}")) : null;
                send(ex, answer != null ? 200 : 404, answer != null ? answer : "{}");
            } else if (path.startsWith("/evs/") && path.endsWith("/storage/conversationstorage")
                    && parts.length == 5 && sites.has(parts[2])) {
                String answer = im.storage(parts[2], query, query.get("action"));
                send(ex, answer != null ? 200 : 404, answer != null ? answer : "{}");
            } else if (path.startsWith("/enterprises/") && path.endsWith("/collector")) {
                send(ex, 200, new JSONObject().put("status", 1).toString());
            } else if (path.startsWith("/enterprises/") && path.endsWith("/collector/handler")) {
                body(ex);
                send(ex, 200, new JSONObject().put("success", true).toString());
            } else {
                send(ex, 404, "{}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /**
     * A known site gets the server map (every HTTP service here, the IM socket on the broker);
     * an unknown one a short error body, which the SDK treats as a bad siteId.
     */
    private void gate(HttpExchange ex, String siteId) throws Exception {
        if (!sites.has(siteId)) {
            send(ex, 200, "{\"code\":404,\"msg\":\"unknown siteid\"}");
            return;
        }
        String gate = gateTemplate.replace("${http}", baseUrl()).replace("${tcp}", brokerUrl());
        JSONObject json = new JSONObject(gate);
        json.put("serverTime", System.currentTimeMillis());
        send(ex, 200, json.toString());
    }

    /**
     * The same site and login id always get the same ntid; an unknown site fails.
     */
    private void ntid(HttpExchange ex, Map<String, String> form) throws Exception {
        JSONObject param = new JSONObject(form.containsKey("param") ? form.get("param") : "{}");
        String siteId = param.optString("siteid");
        String loginId = param.optString("loginid");
        if (!sites.has(siteId) || loginId.isEmpty()) {
            send(ex, 200, new JSONObject().put("success", false).put("msg", "bad siteid or loginid").toString());
            return;
        }
        String ntid = siteId + "_ISME9754_" + (param.optInt("type") == 0 ? "guest" : "user")
                + hash(siteId + "|" + loginId).substring(0, 16);
        String username = param.optString("username", loginId);
        send(ex, 200, new JSONObject().put("success", true)
                .put("data", new JSONObject().put("ntid", ntid).put("username", username)).toString());
    }

    /**
     * Needs a token this stand-in issued (sent as "action").
     */
    private void settings(HttpExchange ex, String siteId, String token) throws Exception {
        if (!sites.has(siteId) || token == null || !tokens.contains(token)) {
            send(ex, 200, new JSONObject().put("success", false).put("code", 401).toString());
            return;
        }
        send(ex, 200, new JSONObject().put("success", true).put("code", 200)
                .put("data", sites.getJSONObject(siteId)).toString());
    }

    private void upload(HttpExchange ex, String kind) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = readAll(ex.getRequestBody());
        byte[] file = MultipartFile.extract(type, data, "file");
        if (file == null) {
            send(ex, 400, new JSONObject().put("success", false).toString());
            return;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + (kind.equals("voice") ? ".amr"
                : kind.equals("smallVideo") ? ".mp4" : ".jpg");
        Files.write(new File(uploadDir, name).toPath(), file);
        uploads.put(name, kind);
        String url = baseUrl() + "/files/" + name;
        JSONObject item = new JSONObject().put("url", url).put("fileName", name)
                .put("fileSize", String.valueOf(file.length));
        JSONObject result = new JSONObject();
        if (kind.equals("image")) {
            result.put("thumbnailImage", item).put("srcFile", item);
        } else if (kind.equals("voice")) {
            result.put("srcFile", item).put("targetFile", item);
        } else {
            result.put("screenshotProperties", item).put("srcFileProperties", item);
        }
        send(ex, 200, new JSONObject().put("success", true).put("data", result).toString());
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataDir() {
        File dir = new File(System.getProperty(DATA_PROPERTY, DATA_DEFAULT));
        return dir.isAbsolute() ? dir : new File(System.getProperty("user.dir"), dir.getPath());
    }

    public static void main(String[] args) throws Exception {
        NtalkerStubServer server = start();
        System.out.println("-Dntalker.siteid=" + server.siteId() + " -Dntalker.server=" + server.baseUrl()
                + "  (broker " + server.brokerUrl() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        Thread.currentThread().join();
    }

    /**
     * Reads one file part out of a multipart/form-data body.
     */
    static final class MultipartFile {

        static byte[] extract(String contentType, byte[] body, String field) {
            if (contentType == null || !contentType.contains("boundary=")) {
                return null;
            }
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int pos = 0;
            while ((pos = text.indexOf(boundary, pos)) >= 0) {
                int headerEnd = text.indexOf("\r\n\r\n", pos);
                if (headerEnd < 0) {
                    return null;
                }
                String headers = text.substring(pos, headerEnd);
                int next = text.indexOf("\r\n" + boundary, headerEnd + 4);
                if (next < 0) {
                    return null;
                }
                if (headers.contains("name=\"" + field + "\"")) {
                    return text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                }
                pos = next + 2;
            }
            return null;
        }
    }
}
