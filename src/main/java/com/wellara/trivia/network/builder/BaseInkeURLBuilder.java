/*
 * Turns a URL key into a full request URL for the network library. It looks the key up in two
 * registries in turn, then appends the subclass's common parameters and any HTTPS extras as query
 * parameters. The same parameters and headers are also exposed to the library.
 */
package com.wellara.trivia.network.builder;

import android.net.Uri;
import android.text.TextUtils;

import com.wellara.trivia.network.keylink.KeyLinkManager;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.network.http.UrlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ApiPath 里 builder 的基类：urlKey 先查关键业务路径（KeyLinkManager 轮询到的 newserver），再查 ServiceInfoManager，
 * 再拼上 getAtomParamsMap() 的公共参数（https 地址另加 ast=1）。
 */
public abstract class BaseInkeURLBuilder implements UrlBuilder {

    /** 拼进地址的公共参数，可为 null */
    protected abstract Map<String, String> getAtomParamsMap();

    /** 附加请求头，可为 null */
    protected abstract LinkedHashMap<String, String> getAtomHeaderMap(String contentType);

    @Override
    public abstract byte getReqType();

    @Override
    public String buildUrl(String urlKey) {
        // The key-link address takes precedence over the service-info one; if both are empty, null
        // is returned.
        String url = KeyLinkManager.findNewServerUrl(urlKey);
        if (TextUtils.isEmpty(url)) {
            url = ServiceInfoManager.getInstance().getUrl(urlKey);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The LinkedHashMap keeps the atom parameters first, in their own order. An HTTPS entry
        // with the same key replaces that value in place.
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> atom = getAtomParamsMap();
        if (atom != null) {
            params.putAll(atom);
        }
        Map<String, String> https = HttpsParamsHelper.buildHttpsParams(url);
        if (https != null) {
            params.putAll(https);
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter encodes each value and leaves parameters already in the URL
            // alone, so a key present in both appears twice.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders(String contentType) {
        return getAtomHeaderMap(contentType);
    }

    @Override
    public Map<String, String> getCommonParams() {
        return getAtomParamsMap();
    }
}
