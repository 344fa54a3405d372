/*
 * Runs one blocking HTTP GET when it is called directly or by an executor, with 5-second connect
 * and read timeouts, and disconnects in the finally block on every path.
 */
package com.huawei.cloudsec.hwhttpdns.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * HTTP-DNS 查询任务：GET 查询地址，HTTP 200 返回内容，其他状态返回 "2001-状态码"，连不上返回 null
 */
public class DnsQueryTask implements Callable<String> {

    private static final int TIMEOUT_MS = 5000;

    private final String url;

    public DnsQueryTask(String url) {
        this.url = url;
    }

    @Override
    public String call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A non-200 reply such as 404 gives the text 2001-404 instead of null, so callers
                // can tell server errors apart from connection failures.
                return "2001-" + code;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads until read returns -1 at end of stream; the body is decoded as UTF-8
                // whatever charset the response declares.
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Timeouts and malformed URLs are IOExceptions as well, so they also give null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
