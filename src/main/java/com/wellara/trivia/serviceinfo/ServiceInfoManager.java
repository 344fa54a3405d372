/*
 * Singleton holding the service info fetched from the configured server. init stores an
 * application context and starts refreshAsync. refresh downloads root + SERVICE_INFO_PATH with
 * OkHttp, parses it with Gson and, on success, apply stores the model, its root and the http_dns
 * switch. Readers go through currentModel, which ignores a model fetched from a different root.
 * getServerUrl refreshes synchronously off the main thread when nothing usable is loaded.
 * resolveHttpDnsIp builds on getServerUrl, trying HTTP DNS and then system DNS.
 */
package com.wellara.trivia.serviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.cloudsec.hwhttpdns.HttpDnsClient;
import com.huawei.cloudsec.hwhttpdns.common.StatusCode;
import com.wellara.trivia.serviceinfo.model.ServerUrlModel;
import com.wellara.trivia.serviceinfo.model.ServiceInfoModel;
import com.wellara.trivia.serviceinfo.model.SwitchModel;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.HttpClientProvider;

import org.json.JSONObject;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 服务信息：启动时从服务器拉取各业务 key 对应的地址、开关和 logid。
 * 服务器根地址只来自一个设置：系统属性 trivia.server，没有时读 manifest 的 meta-data TRIVIA_SERVER。
 */
public class ServiceInfoManager {
    private static final String TAG = "ServiceInfoManager";
    public static final String SERVER_PROPERTY = "trivia.server";
    public static final String SERVER_META_DATA = "TRIVIA_SERVER";
    /** 长连接默认地址的设置（系统属性）"host:uaPort:saPort"：有时替换 AddressPool、SaServerList 写死的默认地址 */
    public static final String LINK_PROPERTY = "trivia.link";
    static final String SERVICE_INFO_PATH = "/serviceinfo/info";
    /** 打开 HTTP DNS 的开关名 */
    static final String SWITCH_HTTP_DNS = "http_dns";
    /** HTTP DNS 的 appKey 只来自这个设置（系统属性）；没有时用系统 DNS。查询地址见 HttpDnsClient.SERVER_PROPERTY */
    public static final String HTTP_DNS_KEY_PROPERTY = "hwhttpdns.appkey";

    private static final ServiceInfoManager INSTANCE = new ServiceInfoManager();

    /** 服务信息里 http_dns 开关是否打开 */
    public volatile boolean httpDnsEnabled;

    /**
     * Null until a refresh succeeds; after that, it is only ever replaced by a newer successful
     * model.
     */
    private volatile ServiceInfoModel model;
    /** model 是从哪个服务器根地址拉到的；设置换了就要重拉 */
    private volatile String modelRoot;
    /**
     * Null before init, in which case getServerRoot can only use the system property.
     */
    private volatile Context context;

    public static ServiceInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * 启动时调用：记下 context（读 meta-data 用），在 io 线程拉取服务信息
     */
    public void init(Context context) {
        // The application context is preferred, so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refreshAsync();
    }

    public void refreshAsync() {
        // refresh runs on the io scheduler; its boolean result and any error go only to the
        // DefaultSubscriber.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refresh();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber<Boolean>("ServiceInfoManager.refresh"));
    }

    public boolean isLoaded() {
        return currentModel() != null;
    }

    private ServiceInfoModel currentModel() {
        ServiceInfoModel current = model;
        // If the model came from root A and the setting now says root B, this returns null, so
        // isLoaded is false and getServerUrl fetches again.
        return current != null && getServerRoot().equals(modelRoot) ? current : null;
    }

    /**
     * 服务器根地址（不以 / 结尾），未配置时为 ""
     */
    public String getServerRoot() {
        // Read on every call, so a changed property takes effect at once; it wins over the
        // meta-data value.
        String root = System.getProperty(SERVER_PROPERTY);
        Context ctx = context;
        if (TextUtils.isEmpty(root) && ctx != null) {
            try {
                // GET_META_DATA is needed, or ApplicationInfo.metaData is not filled.
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                root = metaData == null ? null : metaData.getString(SERVER_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                root = null;
            }
        }
        if (TextUtils.isEmpty(root)) {
            return "";
        }
        // Only one trailing slash is removed, so "root/" becomes "root" and "root//" becomes
        // "root/".
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }

    /**
     * 同步拉取一次服务信息，成功返回 true；不要在主线程调用
     */
    public synchronized boolean refresh() {
        String root = getServerRoot();
        if (TextUtils.isEmpty(root)) {
            Log.w(TAG, "no server configured: system property " + SERVER_PROPERTY + " or meta-data " + SERVER_META_DATA);
            return false;
        }
        try {
            // The root never ends with "/", so the path joins with a single slash; a malformed
            // root makes url() throw, which the outer catch turns into false.
            Request request = new Request.Builder().url(root + SERVICE_INFO_PATH).get().build();
            Response response = HttpClientProvider.getClient().newCall(request).execute();
            try {
                // A non-2xx status or missing body returns false and leaves the previously applied
                // model untouched.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.w(TAG, "service info: HTTP " + response.code());
                    return false;
                }
                ServiceInfoModel loaded = new Gson().fromJson(response.body().string(), ServiceInfoModel.class);
                if (loaded == null || !loaded.isSuccess()) {
                    Log.w(TAG, "service info rejected: " + loaded);
                    return false;
                }
                // apply runs only here, after a model passed isSuccess, so rejected replies never
                // replace state.
                apply(root, loaded);
                return true;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "service info failed", e);
            return false;
        }
    }

    private void apply(String root, ServiceInfoModel loaded) {
        // When several switches are named http_dns, the last one wins; no such switch means false,
        // and any switch_ other than 1 means false.
        boolean httpDns = false;
        if (loaded.switchs != null) {
            for (SwitchModel item : loaded.switchs) {
                if (item != null && SWITCH_HTTP_DNS.equals(item.name)) {
                    httpDns = item.switch_ == 1;
                }
            }
        }
        httpDnsEnabled = httpDns;
        // modelRoot is written before model, so a reader that sees the new model through the
        // volatile read also sees its root.
        modelRoot = root;
        model = loaded;
    }

    /**
     * key 对应的地址，没有时为 ""。还没拉到服务信息时，在非主线程上会先同步拉取一次
     */
    public String getServerUrl(String key) {
        ServiceInfoModel current = currentModel();
        // On the main thread this never blocks on a network request and returns "" until the async
        // refresh finishes.
        if (current == null && Looper.myLooper() != Looper.getMainLooper()) {
            refresh();
            current = currentModel();
        }
        if (current == null || current.servers == null || key == null) {
            return "";
        }
        // The first server with a matching key wins, and a null url reads as "".
        for (ServerUrlModel server : current.servers) {
            if (server != null && key.equals(server.key)) {
                return server.url == null ? "" : server.url;
            }
        }
        return "";
    }

    public String getUrl(String key) {
        return getServerUrl(key);
    }

    /** 本次启动的 logid，未拉到时为 "" */
    public String getLogId() {
        // Unlike getServerUrl, this never triggers a refresh.
        ServiceInfoModel current = currentModel();
        return current == null || current.logId == null ? "" : current.logId;
    }

    /**
     * 解析 name 的 IP：name 是服务信息里的 key 时取其地址的主机名，否则当作主机名；失败返回 null。
     * http_dns 开关打开且设了 appKey 时先问 HTTP DNS，没有答案再用系统 DNS
     */
    public String resolveHttpDnsIp(String name) {
        // This may run a synchronous refresh when called off the main thread.
        String url = getServerUrl(name);
        // A key whose url has a host resolves that host; a name that is not a key gives "" and is
        // used as the host; a url with no parseable host is used as the host itself.
        String host = TextUtils.isEmpty(url) ? name : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            host = url;
        }
        // HTTP DNS is tried only when the switch is on; a null answer falls through to system DNS.
        String ip = httpDnsEnabled ? resolveByHttpDns(host) : null;
        if (ip != null) {
            return ip;
        }
        try {
            // getByName returns one address, whose text form is returned.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            Log.w(TAG, "resolve " + host + " failed", e);
            return null;
        }
    }

    /**
     * HttpDnsClient 的答案 {"ip":ip,"code":..,"msg":..}，code 不是成功或没有 ip 时返回 null
     */
    private String resolveByHttpDns(String host) {
        String appKey = System.getProperty(HTTP_DNS_KEY_PROPERTY);
        // The property is read on every call; a missing key, or one of 32 characters or fewer,
        // skips HTTP DNS.
        if (TextUtils.isEmpty(appKey) || appKey.length() <= 32) {
            return null;
        }
        HttpDnsClient client = HttpDnsClient.init(appKey);
        if (client == null) {
            return null;
        }
        try {
            // A reply that is not a JSON object throws and is caught below, giving null.
            JSONObject answer = new JSONObject(client.resolve(host, ""));
            // optString turns a JSON null ip into the text "null", which is why the check below
            // also rejects that string.
            String ip = answer.optString("ip", null);
            // A missing code reads as 0 through optInt, and the reply is accepted only when the
            // code equals StatusCode.SUCCESS.
            if (answer.optInt("code") != StatusCode.SUCCESS.getCode() || TextUtils.isEmpty(ip) || "null".equals(ip)) {
                Log.w(TAG, "http dns " + host + ": " + answer.optString("msg"));
                return null;
            }
            return ip;
        } catch (Exception e) {
            Log.w(TAG, "http dns " + host + " failed", e);
            return null;
        }
    }
}
