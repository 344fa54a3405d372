/*
 * Holder of the one OkHttpClient used across the process.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.OkHttpClient;

/**
 * 全进程共用的 OkHttpClient；HttpClient、下载、上传和图片加载都从这里取
 */
public class HttpClientProvider {
    private static volatile OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * null is ignored. Callers that already fetched the old client keep using it, and later
     * getClient() calls see the new one.
     */
    public static void setClient(OkHttpClient newClient) {
        if (newClient != null) {
            client = newClient;
        }
    }
}
