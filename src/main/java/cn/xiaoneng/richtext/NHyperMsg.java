package cn.xiaoneng.richtext;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.xiaoneng.utils.entity.NMsg;

/**
 * Shows a hypermedia message: its html in the given WebView.
 */
public class NHyperMsg {

    public NHyperMsg(WebView webView, NMsg msg) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadDataWithBaseURL(msg.hyperurl, msg.hyperhtml, "text/html", "utf-8", null);
    }
}
