/*
 * Shows an outgoing GIF message row. onCreate finds the views and attaches a click handler that
 * opens ShowPictureActivity. setData stores the message in rightGifEntity for that handler, then
 * uses MsgTools to load the thumbnail, the timestamp, the avatar click and the send status. The
 * handler reads rightGifEntity at tap time, so a tap always opens the message most recently bound
 * to this view, and a tap before any setData call would throw.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.picture.ShowPictureActivity;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class RightGifView extends BaseView {

    public TextView tv_r_gif_sendtime;
    public ProgressBar pb_r_gif_sending;
    private LinearLayout send_fail;
    public XNCustomImageView iv_rg_userhead;
    public TextView tvUname;
    public ImageView im_r_gif_picture;
    public RelativeLayout rl_r_gif_picture;
    /**
     * Message last passed to setData; the picture click handler reads it, so it is null until
     * setData has run.
     */
    private NMsg rightGifEntity;



    public RightGifView(Context context) {
        super(context);
    }

    public RightGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RightGifView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_gif_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {

        tv_r_gif_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        pb_r_gif_sending = (ProgressBar) findViewById(R.id.pb_r_gif_sending);
        send_fail = (LinearLayout) findViewById(R.id.send_fail);
        findViewById(R.id.onclick);
        iv_rg_userhead = (XNCustomImageView) findViewById(R.id.iv_rg_userhead);
        im_r_gif_picture = (ImageView) findViewById(R.id.im_r_gif_picture);
        rl_r_gif_picture = (RelativeLayout) findViewById(R.id.rl_r_gif_picture);

        im_r_gif_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPicture = new Intent(context,
                        ShowPictureActivity.class);
                // The activity receives the extension "gif", the remote sourceUrl and the local
                // thumbPath, read from the stored message when the tap happens.
                intentPicture.putExtra("pictureextension", "gif");
                intentPicture.putExtra("picturesource",
                        rightGifEntity.sourceUrl);
                intentPicture.putExtra("picturelocal",
                        rightGifEntity.thumbPath);
                context.startActivity(intentPicture);
            }
        });
    }

    public void setData(int position, int positionType, NMsg msg) {
        try {
            rightGifEntity = msg;
            // When there is no thumbnail URL, thumbPath is passed in both path arguments;
            // otherwise thumbUrl is the second one. Example: an empty thumbUrl gives
            // loadPicture(2, thumbPath, thumbPath, ...).
            if (TextUtils.isEmpty(rightGifEntity.thumbUrl)) {
                msgTools.loadPicture(2, rightGifEntity.thumbPath, rightGifEntity.thumbPath, im_r_gif_picture, R.drawable.nt_pic_download_default);
            } else {
                msgTools.loadPicture(2, rightGifEntity.thumbPath, rightGifEntity.thumbUrl, im_r_gif_picture, R.drawable.nt_pic_download_default);
            }


            msgTools.initTimeStampShow(tv_r_gif_sendtime, msg, positionType);
            msgTools.setUserIconClickListener(iv_rg_userhead);
            // Both send indicators are hidden before showSendStatus gets them, so a reused view
            // starts from a blank state and not from the previous message's spinner or failure
            // marker.
            pb_r_gif_sending.setVisibility(View.INVISIBLE);
            send_fail.setVisibility(View.INVISIBLE);
            msgTools.showSendStatus(msg, pb_r_gif_sending, send_fail);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void readyToShowGif(WebView wv_content, String gifPicSource) {
        if (wv_content != null) {
            wv_content.getSettings().setUseWideViewPort(true);
            wv_content.getSettings().setLoadWithOverviewMode(true);
            wv_content.getSettings().setAppCacheEnabled(true);
            wv_content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            wv_content.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv_content.getSettings().setCacheMode(
                    WebSettings.LOAD_DEFAULT);
            wv_content.setBackgroundColor(Color.parseColor("#00000000"));
            if (TextUtils.isEmpty(gifPicSource)) {
                wv_content.loadUrl("about:blank");
            } else {
                wv_content.loadDataWithBaseURL(
                        gifPicSource,
                        "<html><body><div align=left><IMG style='width:60%;'"
                                + "src='"
                                + gifPicSource
                                + "'/></div></body></html>",
                        "text/html", "utf-8", null);
            }
        }
    }
}
