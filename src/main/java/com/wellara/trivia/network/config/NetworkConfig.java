/*
 * Gathers the common request parameters from the user, channel and service-info singletons, and
 * uses them to tag URLs pointing at the app's own server. getAtomParams builds a new map on each
 * call, so it reflects the login and network type at that moment. getTag, buildUrl and resolveUrl
 * all build on it. The static fields hold shared network state that other classes write.
 */
package com.wellara.trivia.network.config;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.wellara.trivia.network.Network;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ChannelConfig;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的公共参数（atom）和服务器地址
 */
public class NetworkConfig {
    private static final NetworkConfig INSTANCE = new NetworkConfig();

    /** Network.getNetworkType 最近一次算出的网络类型（1 无网络，6 wifi ...） */
    public static int netType = 1;
    /** 网络变化时由 NetworkChangeReceiver 更新 */
    public static int networkType = 1;
    /** true 时移动网络的 APN 直接取 NetworkInfo.getExtraInfo */
    public static boolean preferExtraInfo;
    /** SIM 卡运营商代码（MCC+MNC），由 NetworkChangeMonitor.init 读取 */
    public static String simOperator = "";
    /** NetworkWarmup.warmup 的结果：服务器域名是否解析成功 */
    public static boolean warmupResult;
    /** 打点校验用的密钥，未配置 */
    public static String cryptoKey = "";

    public static NetworkConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 服务器根地址（同 ServiceInfoManager.getServerRoot），未配置时为 ""
     */
    public String getServerAddress() {
        return ServiceInfoManager.getInstance().getServerRoot();
    }

    /**
     * 每个请求都带的公共参数：uid、sid（会话）、客户端版本、渠道、网络类型、系统版本、logid
     */
    public Map<String, String> getAtomParams() {
        Map<String, String> params = new LinkedHashMap<>();
        // uid is turned to text with String.valueOf; sid falls back to "" when there is no
        // session.
        params.put("uid", String.valueOf(UserManager.getInstance().getUid()));
        params.put("sid", getToken());
        params.put("cv", nonNull(ChannelConfig.getClientVersion()));
        params.put("cc", nonNull(ChannelConfig.getChannelCode()));
        // conn is the label for networkType, not netType.
        params.put("conn", Network.getNetworkLabel(NetworkConfig.networkType));
        // Example: on API 23 this is android_23.
        params.put("osversion", "android_" + Build.VERSION.SDK_INT);
        params.put("logid", ServiceInfoManager.getInstance().getLogId());
        return params;
    }

    /**
     * 长连接登录时带的用户标识：公共参数的 JSON 文本
     */
    public String getTag() {
        // Built fresh per call, so the tag carries the session as it is at call time.
        return new JSONObject(getAtomParams()).toString();
    }

    /** 当前登录会话，未登录为 "" */
    public String getToken() {
        return nonNull(UserManager.getInstance().getSession());
    }

    /**
     * 给自家网页地址拼上公共参数，让页面知道是谁；地址里已有的参数不再拼；空地址原样返回
     */
    public String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : getAtomParams().entrySet()) {
            // getQueryParameter returns null only when the key is absent. A key already present,
            // even with an empty value, keeps the URL's own value and is not appended.
            if (uri.getQueryParameter(entry.getKey()) == null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * 外部链接：指向自家服务器的拼上公共参数（同 buildUrl），其他主机原样返回
     */
    public String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Only hosts are compared, case-insensitively; scheme, port and path don't matter. With no
        // server root configured, the server host is empty and every URL comes back unchanged, as
        // does a URL that has no host.
        String serverHost = Uri.parse(getServerAddress()).getHost();
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(serverHost) && serverHost.equalsIgnoreCase(host)) {
            return buildUrl(url);
        }
        return url;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
