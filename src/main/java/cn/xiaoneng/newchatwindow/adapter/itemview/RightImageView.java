/*
 * Binds one outgoing picture message into a chat row. setData stores the message, fills the
 * timestamp, chooses between the sticker view and the thumbnail view, wires avatar and picture
 * clicks, and then shows the send status, all through the shared msgTools helper. onLayoutChange
 * later reads the stored message and posts code 1002 to the chat adapter observer while that
 * message is flagged new. The thumbnail view calls back into onLimit so msgTools can cap its size.
 * Nothing can be bound until onCreate has looked up the views.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.picture.ShowPictureActivity;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.RoundedImageView;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

public class RightImageView extends BaseView implements View.OnLayoutChangeListener, RoundedImageView.OnLimitListener {

    /**
     * 用户名字，图片缩略图，发送状态进度，发送图片时间
     **/
    public TextView tvUname;
    public RoundedImageView i_Imagecontent;
    public RoundedImageView chatemo_r;
    public XNCustomImageView iv_ri_userhead;
    public ProgressBar pB_imagei;
    public TextView i_tv_sendtime;

    /**
     * Set by setData and null until the first bind, which is why onLayoutChange checks it before
     * reading it.
     */
    private NMsg rightPictureEntity; //当前显示的图片消息
    private LinearLayout send_fail;

    public RightImageView(Context context) {
        super(context);
    }

    public RightImageView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public RightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_image_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        i_tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        i_Imagecontent = (RoundedImageView) findViewById(R.id.i_tv_chatimage);
        iv_ri_userhead = (XNCustomImageView) findViewById(R.id.iv_ri_userhead);
        chatemo_r = (RoundedImageView) findViewById(R.id.r_chatemo);
        pB_imagei = (ProgressBar) findViewById(R.id.pb_imagei);
        send_fail = (LinearLayout) findViewById(R.id.send_fail);
        // Registers onLimit, so the thumbnail's width and height limits come from
        // msgTools.limitWidthHeight.
        i_Imagecontent.setOnLimitListener(this);
        // Listens on the whole row, so every relayout of this item reaches onLayoutChange.
        this.addOnLayoutChangeListener(this);
    }

    public void setData(int type, final int position, final NMsg rightPictureEntity) {

        // Stored before anything else so layout callbacks see the message now shown, even if a
        // later step throws.
        this.rightPictureEntity = rightPictureEntity;
        try {
            msgTools.initTimeStampShow(i_tv_sendtime, rightPictureEntity, position);
            // An isemotion of 1 selects the sticker view, fed from filePath and sourceUrl; any
            // other value shows the thumbnail view, fed from thumbPath and thumbUrl.
            if (rightPictureEntity.isemotion == 1) {//是表情
                //是否是表情包
                chatemo_r.setVisibility(View.VISIBLE);
                chatemo_r.setImageResource(R.drawable.nt_pic_download_default);
                i_Imagecontent.setVisibility(View.GONE);
                msgTools.loadPicture(2, rightPictureEntity.filePath, rightPictureEntity.sourceUrl, chatemo_r, R.drawable.nt_pic_download_default);
            } else {//不是表情
                chatemo_r.setVisibility(View.GONE);
                // The hidden sticker view is still reset to the placeholder, clearing any image an
                // earlier bind left in it.
                chatemo_r.setImageResource(R.drawable.nt_pic_download_default);
                i_Imagecontent.setVisibility(View.VISIBLE);
                //没有缩略图地址时从本地缩略图加载
                if (TextUtils.isEmpty(rightPictureEntity.thumbUrl)) {
                    // With no remote thumbnail address, thumbPath is passed as both the local and
                    // the remote source.
                    msgTools.loadPicture(2, rightPictureEntity.thumbPath, rightPictureEntity.thumbPath, i_Imagecontent, R.drawable.nt_pic_download_default);
                } else {
                    msgTools.loadPicture(2, rightPictureEntity.thumbPath, rightPictureEntity.thumbUrl, i_Imagecontent, R.drawable.nt_pic_download_default);
                }

            }
            //头像点击
            msgTools.setUserIconClickListener(iv_ri_userhead);

            //图片查看
            if (rightPictureEntity.thumbPath != null && rightPictureEntity.thumbPath.endsWith(".gif")) {
                i_Imagecontent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer receives the extension, the picture name, the remote source
                        // and the local file path.
                        Intent intentHistorygif = new Intent(context, ShowPictureActivity.class);
                        intentHistorygif.putExtra("pictureextension", "gif");
                        intentHistorygif.putExtra("picName", rightPictureEntity.picName);
                        intentHistorygif.putExtra("picturesource", rightPictureEntity.sourceUrl);
                        intentHistorygif.putExtra("picturelocal", rightPictureEntity.filePath);
                        context.startActivity(intentHistorygif);
                    }
                });
            } else {
                msgTools.showBigPicture(i_Imagecontent, rightPictureEntity);
            }
            //显示进度条,显示发送状态
            pB_imagei.setVisibility(View.INVISIBLE);
            send_fail.setVisibility(View.INVISIBLE);
            msgTools.showSendStatus(rightPictureEntity, pB_imagei, send_fail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示图片时进行宽高限制
     */
    @Override
    public void onLimit(int msgWidth, int msgHeight, ViewGroup.LayoutParams params) {
        msgTools.limitWidthHeight(msgWidth, msgHeight, params);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only a message flagged as new triggers the notification, and a layout whose right edge
        // is 1 is ignored.
        if (rightPictureEntity != null) {
            if (rightPictureEntity.isNewMsg) {
                if (right != 1)
                    ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002);
            }
        }
    }
}
