/*
 * Shows a web page in a WebView, loading the address held in the WebKitParam intent extra. Links
 * with the inke scheme go to the system via ACTION_VIEW, and trivia links go to DeepLinkRouter;
 * all others load in the WebView. Page titles fill the title bar, and downloads are handed to
 * external apps. When logging is enabled and storage permission is granted, shake detection for
 * log upload runs between onResume and onStop. finish sends a dismissal deep link before closing,
 * and an OrderParams event calls the JavaScript function named in the static method field.
 */
package com.wellara.trivia.webkit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.util.link.UriSchemes;
import com.wellara.trivia.util.recorder.LogUploader;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

import de.greenrobot.event.EventBus;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the KEY_ISSUPPORTLOG extra in onCreate and checked in onResume.
     */
    private boolean logEnabled = false;
    /**
     * Static, so the JavaScript callback name is shared by every instance of this activity.
     */
    public static String method = null;

    private ProgressBar progressBar;
    private WebView webView;

    private View noContentView;
    private ImageButton backButton, rightButton;
    private TextView closeText, titleView, rightText, backText;
    private RelativeLayout titleBar, webContainer;

    /**
     * The extra keys must match those read in onCreate and loadInitialUrl.
     */
    public static void openLink(Context context, WebKitParam param, boolean logEnabled) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("KEY_PARAM", param);
        intent.putExtra("KEY_ISSUPPORTLOG", logEnabled);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web);
        Intent intent = getIntent();
        logEnabled = intent.getBooleanExtra("KEY_ISSUPPORTLOG", false);
        initViews();
        loadInitialUrl();
        // Registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /** 初始化 WebView 与标题栏控件。*/
    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // inke links are checked before trivia links. Both are consumed by returning true,
                // even if starting the activity fails.
                if (isInKeUrl(url)) {
                    // inke:// 链接交给系统打开
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (UriSchemes.isTriviaUrl(url)) {
                    DeepLinkRouter.getInstance().route(WebActivity.this, url);
                    return true;
                }
                // The default returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.setDownloadListener(new WebDownloadListener());

        progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
        // A max of 10000 gives fine-grained steps; this class never sets the progress.
        progressBar.setMax(10000);

        noContentView = findViewById(R.id.loading_nocontent);
        noContentView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("");

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        backText = (TextView) findViewById(R.id.back_tv);
        backText.setOnClickListener(this);

        rightText = (TextView) findViewById(R.id.right_txt);
        rightText.setOnClickListener(this);

        rightButton = (ImageButton) findViewById(R.id.rbtn);
        rightButton.setOnClickListener(this);

        closeText = (TextView) findViewById(R.id.close_tv);
        closeText.setOnClickListener(this);

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        webContainer = (RelativeLayout) findViewById(R.id.web_container);
    }

    public static boolean isInKeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme().equals("inke")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadInitialUrl() {
        Intent intent = getIntent();
        WebKitParam webKitParam = intent.getParcelableExtra("KEY_PARAM");
        // The token, not url, holds the page address; it is already expanded by
        // WebKitParam.setToken.
        if (webKitParam != null && !TextUtils.isEmpty(webKitParam.getToken())) {
            String newUrl = webKitParam.getToken();
            webView.loadUrl(newUrl);
        }
    }

    private class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri t = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, t);
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts here; other views registered in initViews fall through with no
        // action.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and closes only when there is nowhere left to
        // go.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the flag and the storage permission are needed before shake-to-upload starts.
        if (logEnabled && InkePermission.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUploader.getInstance().startShakeDetection(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping in onStop pairs with starting in onResume, so detection ends once the activity
        // is no longer visible.
        LogUploader.getInstance().stopShakeDetection();
    }

    @Override
    public void finish() {
        // The dismissal notification is routed on every close path (back button, back key, or a
        // direct finish) before the activity finishes.
        DeepLinkRouter.getInstance().route(WebActivity.this, "trivia://?pname=notification&noti_key=webview_dismissed&noti_payload={}");
        super.finish();
        // The WebView is destroyed only after super.finish.
        if (webView != null) {
            webView.destroy();
        }
    }

    /** 收到支付事件后调用页面中的 JS 方法。*/
    public void onEventMainThread(OrderParams mOrderParams) {
        // With method "payDone", this runs javascript:payDone(0,0). With no method set, the event
        // is ignored.
        if (method != null) {
            webView.loadUrl("javascript:" + method + "(0,0)");
        }
    }
}
