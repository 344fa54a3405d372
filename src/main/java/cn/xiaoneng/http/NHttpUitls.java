/*
 * Sends blocking HTTP requests through HttpURLConnection and reports each outcome in a map instead
 * of throwing. Every request goes through open, which sets method, timeouts and headers, and then
 * through read, which stores the UTF-8 body under KEY_BODY only for a 2xx status. Exceptions are
 * logged and swallowed, and the connection is disconnected in every case. GET and the multipart
 * upload put their params in the query string through appendQuery, while form POSTs send the
 * output of encode as the body. Callers detect failure by the absence of KEY_BODY.
 */
package cn.xiaoneng.http;

import android.text.TextUtils;

import cn.xiaoneng.utils.NtLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * SDK 的 HTTP 工具。返回的 Map 中, 服务端 2xx 应答的正文放在键 "10" 下;
 * 失败 (网络错误, 非 2xx) 时没有 "10"。GET 的参数拼在查询串里, POST 用表单编码。
 */
public class NHttpUitls {

    /**
     * 应答正文所在的键
     */
    public static final String KEY_BODY = "10";

    /**
     * Connect timeout in milliseconds (10 s); the read timeout below is 20 s, and open applies
     * both to every connection.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Lazily created singleton; getInstance is synchronized, so two threads cannot each create an
     * instance.
     */
    private static NHttpUitls instance = null;

    public static synchronized NHttpUitls getInstance() {
        if (instance == null) {
            instance = new NHttpUitls();
        }
        return instance;
    }

    private NHttpUitls() {
    }

    public Map<String, String> doGet(String url) {
        return doGet(url, null);
    }

    /**
     * Returns an empty map on an exception or a non-2xx status. Null or empty params leave the URL
     * unchanged; for example, url a?x=1 with {k: v} becomes a?x=1&k=v.
     */
    public Map<String, String> doGet(String url, Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        HttpURLConnection conn = null;
        try {
            conn = open(appendQuery(url, params), "GET", null);
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "GET " + url + " : " + e);
        } finally {
            if (conn != null) {
                // Runs after success or failure; conn is still null only if parsing or opening the
                // URL threw.
                conn.disconnect();
            }
        }
        return result;
    }

    public Map<String, String> doPost(String url, Map<String, ?> params) {
        return doPost(url, params, null);
    }

    /**
     * Headers are set in open, before the body stream is requested, because HttpURLConnection
     * rejects request properties once it is connected.
     */
    public Map<String, String> doPost(String url, Map<String, ?> params, Map<String, String> headers) {
        Map<String, String> result = new HashMap<>();
        HttpURLConnection conn = null;
        try {
            conn = open(url, "POST", headers);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Null or empty params give an empty body; values go through String.valueOf, so
            // non-string values are sent as their text.
            byte[] body = encode(params).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            // Closing the stream completes the body before read asks for the response code.
            out.close();
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "POST " + url + " : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * multipart/form-data 上传: files 中每项为一个文件块, urlParams 拼在查询串里。
     */
    public Map<String, String> doPostFile(String url, Map<String, File> files, Map<String, String> urlParams) {
        Map<String, String> result = new HashMap<>();
        HttpURLConnection conn = null;
        // The random boundary adds the UUID's 32 hex digits to the prefix, which makes it unlikely
        // to occur inside the file bytes.
        String boundary = "----ntalker" + UUID.randomUUID().toString().replace("-", "");
        try {
            conn = open(appendQuery(url, urlParams), "POST", null);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // A null files map still sends a well-formed body made only of the closing boundary.
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    // Each part is written as a boundary line, a disposition naming the form field
                    // (the map key) and the file name, a generic content type, a blank line, the
                    // raw bytes, and finally CRLF.
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                    out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        // Each file is closed in its own finally, so a read error closes that file
                        // before the outer catch logs the error.
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The trailing -- marks the final boundary, after which the server expects no more
            // parts.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            read(conn, result);
        } catch (Exception e) {
            NtLog.e_logic("NHttpUitls", "POST file " + url + " : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Only configures the connection; no traffic happens until the body stream or the response
     * code is requested. Headers with an empty key or a null value are skipped.
     */
    private HttpURLConnection open(String url, String method, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return conn;
    }

    /**
     * On a non-2xx code it returns without touching result, so callers find no KEY_BODY.
     * getResponseCode can itself throw, and the caller's catch handles that.
     */
    private void read(HttpURLConnection conn, Map<String, String> result) throws Exception {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            NtLog.e_logic("NHttpUitls", conn.getURL() + " -> " + code);
            return;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            result.put(KEY_BODY, bytes.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    /**
     * Appends with & when the URL already has a query and with ? otherwise. If no pair survives
     * encode, the URL is returned as is.
     */
    private static String appendQuery(String url, Map<String, String> params) throws Exception {
        String query = encode(params);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Joins key=value pairs with &, URL-encoding both sides in UTF-8 and dropping entries with an
     * empty key or a null value. For example, {a: "1 2", b: null} gives a=1+2. Pair order follows
     * the map's iteration order.
     */
    private static String encode(Map<String, ?> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
