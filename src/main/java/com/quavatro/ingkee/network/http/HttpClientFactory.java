package com.quavatro.ingkee.network.http;

import okhttp3.OkHttpClient;

/**
 * 给 Fresco 等外部库的 OkHttpClient，与 HttpClientProvider 的是同一个
 */
public class HttpClientFactory {

    public static OkHttpClient getOkHttpClient() {
        return HttpClientProvider.getClient();
    }
}
