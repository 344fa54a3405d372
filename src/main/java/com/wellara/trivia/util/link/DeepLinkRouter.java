/*
 * Routes app links: route sends http and https addresses to the in-app web page and trivia-scheme
 * links to dispatch. dispatch picks a registered handler by the link's "pname" query parameter.
 * Handlers live in one map on a process-wide singleton, keyed by name and by each alias.
 */
package com.wellara.trivia.util.link;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkRouter {

    private static final DeepLinkRouter instance = new DeepLinkRouter();
    private volatile Map<String, DeepLinkHandler> handlers = new HashMap<>();

    private DeepLinkRouter() {
    }

    public static DeepLinkRouter getInstance() {
        return instance;
    }

    /**
     * The first handler registered under a key keeps it; a later handler with the same name or
     * alias is skipped for that key, and null or empty keys are never stored.
     */
    public void registerHandler(DeepLinkHandler handler) {
        if (handler != null) {
            if (!TextUtils.isEmpty(handler.getName()) && !handlers.containsKey(handler.getName())) {
                handlers.put(handler.getName(), handler);
            }

            if (handler.getAliases() != null && handler.getAliases().length > 0) {
                for (String aliase : handler.getAliases()) {
                    if (!TextUtils.isEmpty(aliase) && !handlers.containsKey(aliase)) {
                        handlers.put(aliase, handler);
                    }
                }
            }
        }
    }

    public void dispatch(Activity activity, String uri) {
        if (activity == null || TextUtils.isEmpty(uri)) return;

        Uri triviaUri = Uri.parse(uri);
        if (triviaUri == null) return;

        String routeHostName = triviaUri.getQueryParameter("pname");
        if (handlers.containsKey(routeHostName)) {
            DeepLinkHandler handler = handlers.get(routeHostName);
            if (handler != null) {
                handler.handle(activity, triviaUri);
            }
        }
    }

    public void openWebPage(Activity activity, String uri) {
        WebKitParam param = new WebKitParam();
        param.setUrl("活动");
        // The uri goes through NetworkConfig.resolveUrl before WebActivity opens it.
        String url = NetworkConfig.getInstance().resolveUrl(uri);
        param.setToken(url);
        WebActivity.openLink(activity, param, false);
    }

    public void route(Activity activity, String uri) {
        if (activity == null || TextUtils.isEmpty(uri)) return;
        // A uri with any other scheme, or none, is ignored.
        if (UriSchemes.isHttpUrl(uri)) {
            getInstance().openWebPage(activity, uri);
        } else if (UriSchemes.isTriviaUrl(uri)) {
            getInstance().dispatch(activity, uri);
        }
    }
}
