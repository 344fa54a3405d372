/*
 * Full-screen viewer for a chat picture, taking its remote URL, local path, name and extension
 * from the Intent. onCreate hands loading to ImageShow together with picHandler. When that handler
 * gets a message with what 100, it attaches PhotoViewAttacher for zooming and sets up the tap and
 * long-press handling. A long press or the menu key shows the bottom bar, and a tap hides it or
 * closes the screen. The save button runs downloadImage, which fetches the original through Glide
 * on a worker thread and copies it into the public pictures directory. webViewPicture instead
 * shows the picture inside a WebView page and applies the same tap and long-press handling there.
 */
package cn.xiaoneng.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.filecenter.FileUtil;
import cn.xiaoneng.utils.imageutil.ImageShow;
import cn.xiaoneng.utils.photoview.PhotoViewAttacher;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * 大图显示界面
 */

public class ShowPictureActivity extends NBaseActivity {

    /**
     * Stays null until picHandler receives message 100.
     */
    private PhotoViewAttacher pva;
    private ImageView iv_bigpicture;//图片view
    private WebView wv_biggif;
    private LinearLayout ll_Bottom;
    private String sourceurl;
    private String extension;//图片名称后缀
    private String picName;//图片名称(用于保存使用)
    private String localdir;//图片本地地址
    /**
     * Times of the last touch down and up on the WebView, used to tell a tap from a long press.
     */
    private long start = 0, end = 0;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_show_bigimg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ll_Bottom = (LinearLayout) findViewById(R.id.ll_pic_bottom);
        wv_biggif = (WebView) findViewById(R.id.wv_biggif);

        iv_bigpicture = (ImageView) findViewById(R.id.iv_show_image_item);
        iv_bigpicture.setDrawingCacheEnabled(true);

        TextView tv_text_back = (TextView) this.findViewById(R.id.tv_pic_back);
        TextView tv_save = (TextView) this.findViewById(R.id.tv_stolocal);
        Intent intent = getIntent();
        sourceurl = intent.getStringExtra("picturesource");
        picName = intent.getStringExtra("picName");
        extension = intent.getStringExtra("pictureextension");
        localdir = intent.getStringExtra("picturelocal");
        // An empty or null source skips both checks. The literal "unknown" means there is no
        // remote address, so the local path is used as the source.
        if (!TextUtils.isEmpty(sourceurl)) {//获取图片地址
            if (sourceurl.equals("unknown")) {
                sourceurl = localdir;
            }
            // Any source ending in "gif", such as "a.gif", forces the extension to "gif" whatever
            // the Intent carried.
            if (sourceurl.endsWith("gif")) {//获取文件后缀名
                extension = "gif";
            }
        }
        tv_text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    downloadImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The static image view is the default display; the WebView starts hidden.
        wv_biggif.setVisibility(View.GONE);
        iv_bigpicture.setVisibility(View.VISIBLE);

        // Assigned before DisplayImage below so the loader has a handler to post to.
        picHandler = new Handler() {
            @Override
            public void handleMessage(Message arg0) {
                if (arg0.what == 100) {
                    //此操作的作用在于设置等比例放大或伸缩图片
                    pva = new PhotoViewAttacher(iv_bigpicture);
                    // 监听图片被点击监听事件
                    pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            // The first tap only dismisses a visible bottom bar; a tap with the
                            // bar already hidden closes the screen.
                            if (ll_Bottom.getVisibility() == View.VISIBLE) {
                                ll_Bottom.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        }
                    });
                    // 监听图片被长按监听事件
                    pva.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ll_Bottom.setVisibility(View.VISIBLE);
                            // Returning false leaves the long press unconsumed by this listener.
                            return false;
                        }
                    });
                }
            }
        };

        // A plain click closes the screen; this also covers the time before the attacher's tap
        // handling is set up.
        iv_bigpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // picHandler is the last argument; the zoom setup above depends on it getting message 100.
        ImageShow.getInstance(ShowPictureActivity.this).DisplayImage(3, localdir, sourceurl, iv_bigpicture, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, false, picHandler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu shows the bottom bar and still passes the key on; back closes the screen and
        // consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ll_Bottom.setVisibility(View.VISIBLE);
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void webViewPicture(String picUrl) {
        wv_biggif.setDrawingCacheEnabled(true);
        wv_biggif.getSettings().setUseWideViewPort(true);
        wv_biggif.getSettings().setLoadWithOverviewMode(true);
        wv_biggif.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // A fully transparent background lets the activity's own background show around the
        // picture.
        wv_biggif.setBackgroundColor(Color.parseColor("#00000000"));

        wv_biggif.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView instead of leaving the viewer.
                view.loadUrl(url);//在当前的webview中跳转到新的url
                return true;
            }
        });

        wv_biggif.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ll_Bottom.getVisibility() == View.GONE) {
                    ll_Bottom.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Example: down at time 1000 ms and up at 1300 ms gives 300 ms, under 500, so it counts as
        // a tap. Returning false leaves the events to the WebView, so the long-press listener
        // still fires.
        wv_biggif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        end = System.currentTimeMillis();
                        if (end - start < 500) {
                            if (ll_Bottom.getVisibility() == View.VISIBLE) {
                                ll_Bottom.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        String bldir = "file://" + localdir;
        // The picture is centred at 100% of the page width, and the wide viewport settings above
        // make that width the screen width.
        String imgstr = "<html><body>" + "<div align=center><IMG style='width:100%;'" + "src='" + sourceurl + "'/>" + "</div></body></html>";
        wv_biggif.loadDataWithBaseURL(bldir, imgstr, "text/html", "UTF-8", null);
    }

    public void downloadImage() {//在后台线程将原图保存到公共图片目录
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread; the success toast is posted back with
                    // runOnUiThread. Any failure is printed and shows a failure toast.
                    FutureTarget<File> futureTarget = Glide.with(getApplicationContext()).load(sourceurl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    // Created when missing; the path check below compares against its canonical
                    // form.
                    File dirs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/");
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    File target = new File(dirs + "/" + picName);
                    // The resolved file must lie strictly inside the pictures directory. A picName
                    // such as "../a.jpg" resolves outside it and throws, which the catch below
                    // reports.
                    if (!target.getCanonicalPath().startsWith(dirs.getCanonicalPath() + File.separator)) {
                        throw new IllegalArgumentException("Invalid picture name: " + picName);
                    }
                    // futureTarget.get() blocks the worker thread until Glide has the file, and
                    // any failure in it reaches the catch below.
                    FileUtil.copyFile((File) futureTarget.get(), dirs + "/" + picName);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toast("保存成功");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toast("保存失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Inserts the bitmap into the media store under a name made of the current time in
     * milliseconds plus ".jpg"; exceptions are printed and not reported to the user.
     */
    private void saveFile(Bitmap bm, String picName) {
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), bm,
                    System.currentTimeMillis() + ".jpg", "nt保存图片");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls destoryHandler on the ImageShow instance once the activity is destroyed.
        ImageShow.getInstance(ShowPictureActivity.this).destoryHandler();
    }

    /**
     * Built in onCreate and passed to ImageShow; it holds the zoom and gesture setup for the
     * static image.
     */
    public Handler picHandler;

}
