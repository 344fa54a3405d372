/*
 * Left-side GIF message row that renders the image in a WebView and opens a picture activity when
 * tapped. initView prepares the WebView with no URL, which loads a blank page, and setData later
 * reconfigures it with the message's source URL. The click handler reads the entity stored by
 * setData, so setData must run before the click target is tapped. The nickname row follows the
 * global isShowKFName flag and the message's userName.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.picture.ShowPictureActivity;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class LeftGifView extends BaseView {
    public WebView wv_l_gif_picture;
    public TextView tv_sendtime;
    public ImageView iv_l_gif_userhead;
    public RelativeLayout rl_l_gif_picture;
    private TextView l_gif_uname;
    private RelativeLayout l_rl_gif_name;

    public LeftGifView(Context context) {
        super(context);
    }

    public LeftGifView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public LeftGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_gif_left;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        l_gif_uname=(TextView)findViewById(R.id.l_gif_uname);
        l_rl_gif_name=(RelativeLayout)findViewById(R.id.l_rl_gif_name);
        iv_l_gif_userhead = (ImageView) findViewById(R.id.iv_l_gif_userhead);
        // The click target is a separate view with id onclick, not the WebView.
        View view = findViewById(R.id.onclick);

        rl_l_gif_picture = (RelativeLayout) findViewById(R.id.rl_l_gif_picture);
        wv_l_gif_picture = (WebView) findViewById(R.id.wv_l_gif_picture);
        //webview准备读取gif图片
        readyToShowGif(wv_l_gif_picture, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NtLog.i_logic("git 消息  跳转" + v.getId());
                // The extras pass the picture viewer the extension, the remote source and the
                // local thumbnail path of the message stored by setData.
                Intent intent = new Intent(context, ShowPictureActivity.class);
                intent.putExtra("pictureextension", "gif");
                intent.putExtra("picturesource", leftGifEntity.sourceUrl);
                intent.putExtra("picturelocal", leftGifEntity.thumbPath);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Assigned in setData. It has no initializer because onCreate runs before this class's field
     * initializers, and an initializer would reset it.
     */
    private NMsg leftGifEntity;

    public void setData(int uiType, int position, NMsg leftGifEntity) {
        try {
            this.leftGifEntity=leftGifEntity;
            //设置时间戳
            msgTools.initTimeStampShow(tv_sendtime, leftGifEntity, position);
            // Each call reapplies the WebView settings and installs a new WebViewClient before
            // loading the new page.
            readyToShowGif(wv_l_gif_picture, leftGifEntity.sourceUrl);

            //设置昵称
            if (GlobalUtilFactory.getGlobalUtil().isShowKFName) {
                l_rl_gif_name.setVisibility(VISIBLE);
                String name =leftGifEntity.userName;
                if (!TextUtils.isEmpty(name)) {
                    // Here the name text view itself is also made visible, in addition to its row.
                    l_gif_uname.setVisibility(VISIBLE);
                    l_gif_uname.setText(name);
                }
                else {
                    l_rl_gif_name.setVisibility(GONE);
                }

            } else {
                l_rl_gif_name.setVisibility(GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * webview准备读取gif图片
     */
    private void readyToShowGif(final WebView wv_picture, final String sourceUrl) {
        // A null WebView makes the whole method do nothing.
        if (null != wv_picture) {
            //支持viewport
            wv_picture.getSettings().setUseWideViewPort(true);
            //自适应
            wv_picture.getSettings().setLoadWithOverviewMode(true);
            wv_picture.getSettings().setAppCacheEnabled(true);
            //使用软件层绘制
            wv_picture.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            //webview 设置超过厂宽度显示自适应
            wv_picture.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv_picture.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Fully transparent ARGB background, so whatever lies behind the bubble shows through.
            wv_picture.setBackgroundColor(Color.parseColor("#00000000"));
            wv_picture.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once the page has loaded, network images are unblocked and automatic image
                    // loading is switched on if it was off.
                    wv_picture.getSettings().setBlockNetworkImage(false);
                    if (!wv_picture.getSettings().getLoadsImagesAutomatically()) {
                        wv_picture.getSettings().setLoadsImagesAutomatically(true);
                    }
                    super.onPageFinished(view, url);
                }

                // Navigations are loaded in this same WebView; returning true tells WebView the
                // app has handled the URL itself.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Any SSL certificate error cancels the load, so an HTTPS image behind a bad
                    // certificate is not shown.
                    handler.cancel();
                }
            });

            // A null or empty URL loads a blank page, which also replaces any GIF loaded earlier.
            if (TextUtils.isEmpty(sourceUrl)) {
                wv_picture.loadUrl("about:blank");
            } else {
                //显示gif图
                String data = "<html><body>" + "<div align=left>" + "<IMG style='width:" + "40%;'" + "src='" + TextUtils.htmlEncode(sourceUrl) + "'/></div></body></html>";
                NtLog.i_logic("git 消息  data = " + data + " source = " + sourceUrl);
                // The page puts the URL, HTML-escaped, into a single-quoted src attribute. For
                // example, a.gif?w=1&h=2 becomes a.gif?w=1&amp;h=2. The image is sized to 40% of
                // the page width, and the source URL also serves as the base URL for relative
                // references.
                wv_picture.loadDataWithBaseURL(sourceUrl, data, "text/html", "utf-8", null);
            }


        }
    }
}
