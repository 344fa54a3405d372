/*
 * Performs HTTP GET requests built from a base URL plus query parameters and wraps the outcome in
 * a NetResponse. The callback form submits the work to a thread pool and routes the result to
 * onSuccess or onFailed by status code, while the synchronous form returns the NetResponse
 * directly. Both build the URL with makeGetUrl, then the private get(String) opens the connection,
 * reads the body only on 200, and records any exception on the response instead of throwing.
 */
package cn.xiaoneng.inputguide.net;

import android.support.annotation.NonNull;

import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.utils.NtLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class NetUtil {
    public static void get(final String urlStr, final Map<String, String> params, @NonNull final NetCallback callback) {

        // The request and the callback both run inside this submitted task, not on the caller's
        // thread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                get(makeGetUrl(urlStr,params),callback);
            }
        });

    }

    /**
     * Blocks the calling thread for the whole request, up to the 60 second timeouts set below.
     */
    public static NetResponse get(String url,Map<String, String> params){
        return get(makeGetUrl(url,params));
    }

    private static void get(String urlStr, NetCallback callback) {

        NetResponse netResponse = get(urlStr);

        // Only HTTP 200 counts as success; any other stored code goes to onFailed.
        if (netResponse.code() == HttpURLConnection.HTTP_OK) {
            callback.onSuccess(netResponse);
        } else {
            callback.onFailed(netResponse);
        }
    }

    private static NetResponse get(String urlStr) {
        String result = "";
        HttpURLConnection conn = null;

        InputStream in = null;
        ByteArrayOutputStream baos = null;

        NtLog.i_logic("GetUrl : " + urlStr);

        NetResponse netResponse = new NetResponse();

        try {
            // A URL containing neither "https:" nor "http:" leaves conn null, so the next call
            // throws and the catch records that exception on the response.
            if (urlStr.contains("https:")) {
                conn = (HttpsURLConnection) new URL(urlStr).openConnection();
            } else if (urlStr.contains("http:")) {
                conn = (HttpURLConnection) new URL(urlStr).openConnection();
            }
            conn.setRequestMethod("GET");
            conn.setReadTimeout(60 * 1000);
            conn.setConnectTimeout(60 * 1000);

            int resultCode = conn.getResponseCode();
            // The code is stored before the body is read, so a failure while reading still leaves
            // the status on the response.
            netResponse.setResponseCode(resultCode);
            if (HttpURLConnection.HTTP_OK == resultCode) {

                in = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while ((len = in.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                netResponse.setOutputStream(baos);
                // Decodes with the platform default charset; the raw bytes remain available
                // through the stream stored just above.
                result = new String(baos.toByteArray());
                netResponse.setString(result);
            }
        } catch (Exception e) {
            netResponse.setException(e);
        } finally {
            // Close errors are only printed, so the response built above is still returned.
            try {
                if (in != null) {
                    in.close();
                }

                if (baos != null) {
                    baos.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return netResponse;

    }

    private static String makeGetUrl(String url, Map<String, String> params) {

        // Example: url "a" with params {x=1, y=2} builds "a?x=1&y=2&" and returns "a?x=1&y=2"; key
        // order follows the map's iteration order, and null or empty params yield just "a".
        StringBuilder builder = new StringBuilder(url);
        builder.append("?");
        if (params != null) {
            for (String k : params.keySet()
            ) {
                builder.append(k).append("=").append(params.get(k)).append("&");
            }
        }

        // drops the trailing "&" (or the lone "?" when there are no params)
        return builder.toString().substring(0, builder.length() - 1);
    }

    private static void addUA(HttpURLConnection conn, String ua) {
        conn.setRequestProperty("User-Agent", ua);
    }
}
