/*
 * Singleton that runs RN HTTP calls through the shared OkHttp client. request builds a form from
 * the non-null params, with whole doubles written as integers by formValue. It resolves the url
 * through NetworkConfig and enqueues the call. The reply body must parse as a JSON object, which
 * toMap converts recursively into a WritableMap. Every failure path reaches callback.onError
 * exactly once, and success reaches onResult.
 */
package com.wellara.trivia.network.react;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.network.react.callback.ResponseCallback;
import com.quavatro.ingkee.network.http.HttpClientProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * RN 页面的 HTTP 请求：参数作为表单 POST 到 url（自家服务器的地址会拼上公共参数），
 * 响应的 JSON 转成 WritableMap 交给回调
 */
public class ReactHttpClient {
    private static final ReactHttpClient INSTANCE = new ReactHttpClient();

    public static ReactHttpClient getInstance() {
        return INSTANCE;
    }

    public void request(String url, Map<String, Object> params, final ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // A null params map simply sends an empty form.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with null values are left out of the form, not sent as empty strings.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), formValue(entry.getValue()));
                }
            }
        }
        Request request;
        // A malformed url makes OkHttp's Request.Builder.url throw IllegalArgumentException; that
        // error is reported synchronously on the caller's thread, before any network call.
        try {
            request = new Request.Builder().url(NetworkConfig.getInstance().resolveUrl(url)).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e);
            return;
        }
        // enqueue runs the request asynchronously, and both callbacks below run on OkHttp's worker
        // threads.
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try {
                    // An empty or missing body becomes "", which JSONObject rejects with
                    // JSONException, so it ends in onError like a non-object reply.
                    json = new JSONObject(response.body() == null ? "" : response.body().string());
                } catch (IOException | JSONException e) {
                    callback.onError(e);
                    return;
                } finally {
                    // The finally block closes the response on both paths, releasing the
                    // connection even when reading or parsing fails.
                    response.close();
                }
                // Missing dm_error defaults to 0 and missing error_msg to ""; data still holds
                // those keys alongside the rest of the reply.
                callback.onResult(json.optInt("dm_error", 0), json.optString("error_msg", ""), toMap(json));
            }
        });
    }

    /** JS 的数字都是 double，整数值按整数发 */
    private static String formValue(Object value) {
        // Example: 3.0 becomes "3" and 2.5 stays "2.5"; infinities are excluded explicitly, and
        // NaN fails the rint equality.
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /** 嵌套对象转嵌套 map；数组以 JSON 文本放入 */
    private static WritableMap toMap(JSONObject json) {
        // For {"a":1,"b":2.5,"c":[1,2]}: a fits Integer and goes in as int, b goes in as double,
        // and c, a JSONArray, reaches the string branch as "[1,2]". Longs from big numbers fall to
        // putDouble.
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}
