/*
 * Resolves the configured server host ahead of the first request. warmup takes the root from
 * ServiceInfoManager, pulls out the host with Uri and looks it up with InetAddress, returning
 * false on any gap or error. finishWarmup logs the time elapsed since warmup stored startTime.
 */
package com.wellara.trivia.network.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.trivia.serviceinfo.ServiceInfoManager;

import java.net.InetAddress;

/**
 * 启动预热：提前解析服务器域名，之后的首个请求不用再等 DNS
 */
public class NetworkWarmup {
    private static final String TAG = "NetworkWarmup";
    /**
     * Volatile because warmup writes it on an io thread while finishWarmup may read it on another
     * thread.
     */
    private static volatile long startTime;

    /**
     * 解析服务器域名，成功返回 true；在 io 线程调用
     */
    public static boolean warmup() {
        startTime = System.currentTimeMillis();
        String root = ServiceInfoManager.getInstance().getServerRoot();
        // A root without a scheme part, for example a bare host name, gives a null host from
        // Uri.getHost, so warmup returns false without a lookup.
        String host = TextUtils.isEmpty(root) ? null : Uri.parse(root).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            // The address is discarded: the point is that InetAddress keeps successful lookups in
            // its cache for later connections.
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "resolve " + host + " failed", e);
            return false;
        }
    }

    public static void finishWarmup() {
        Log.i(TAG, "warmup done in " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
