/*
 * Singleton that turns NetworkConfig's atom parameters into an encoded URL query, letting
 * Uri.Builder do the percent-encoding.
 */
package com.wellara.trivia.network.params;

import android.net.Uri;

import com.wellara.trivia.network.config.NetworkConfig;

import java.util.Map;

/**
 * 公共参数的 query 形式，给自己拼地址的调用方用
 */
public class CommonParams {
    private static final CommonParams INSTANCE = new CommonParams();

    public static CommonParams getInstance() {
        return INSTANCE;
    }

    /**
     * 如 uid=1&sid=..&cv=..，值已做 URL 编码
     */
    public String toQueryString() {
        Uri.Builder builder = new Uri.Builder();
        // The map is read again on each call, so the query reflects current values; pairs appear
        // in the map's iteration order.
        for (Map.Entry<String, String> entry : NetworkConfig.getInstance().getAtomParams().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // Example: {uid: "1", nick: "a b"} gives "uid=1&nick=a%20b". An empty map yields a null
        // query, returned as "".
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }
}
