/*
 * Chat-list item for a picture sent by the agent. It is built on the outgoing picture layout,
 * which LeftRows mirrors so the head portrait comes first with a name line above. setData shows
 * either the emotion image or a thumbnail that opens the full picture, and onLimit passes size
 * limits from the rounded image to MsgTools. onCreate hides the layout's sending-progress and
 * failure views once.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.common.RoundedImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

/**
 * Incoming (agent) picture item, the mirror of RightImageView: a thumbnail that opens the
 * full-screen picture.
 */
public class LeftImageView extends BaseView implements RoundedImageView.OnLimitListener {
    public TextView i_tv_sendtime, tvName;
    public RoundedImageView i_Imagecontent;
    public RoundedImageView chatemo_l;
    public XNCustomImageView iv_li_userhead;

    public LeftImageView(Context context) {
        super(context);
    }

    public LeftImageView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public LeftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        // The right-side layout is reused; onCreate hides its send-state views and mirrors its
        // head row.
        return R.layout.nt_chatting_item_msg_image_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        i_tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        i_Imagecontent = (RoundedImageView) findViewById(R.id.i_tv_chatimage);
        iv_li_userhead = (XNCustomImageView) findViewById(R.id.iv_ri_userhead);
        chatemo_l = (RoundedImageView) findViewById(R.id.r_chatemo);
        findViewById(R.id.pb_imagei).setVisibility(View.GONE);
        findViewById(R.id.send_fail).setVisibility(View.GONE);
        i_Imagecontent.setOnLimitListener(this);
        // Runs after the findViewById calls. The layout's first child receives the name line; if
        // the head's row is not a direct child of it, the name is appended at its end.
        tvName = LeftRows.mirror((LinearLayout) getChildAt(0), iv_li_userhead);
    }

    public void setData(int type, final int position, final NMsg leftPictureEntity) {
        try {
            msgTools.initTimeStampShow(i_tv_sendtime, leftPictureEntity, position);
            LeftRows.showName(tvName, leftPictureEntity);
            // An isemotion of 1 loads the image from filePath or sourceUrl into the emoticon view;
            // any other value shows the thumbnail.
            if (leftPictureEntity.isemotion == 1) {
                chatemo_l.setVisibility(View.VISIBLE);
                i_Imagecontent.setVisibility(View.GONE);
                msgTools.loadPicture(2, leftPictureEntity.filePath, leftPictureEntity.sourceUrl, chatemo_l, R.drawable.nt_pic_download_default);
            } else {
                chatemo_l.setVisibility(View.GONE);
                i_Imagecontent.setVisibility(View.VISIBLE);
                // Falls back to the source URL when there is no thumbnail URL; for example, an
                // empty thumbUrl with a set sourceUrl loads the full image into the thumbnail
                // view.
                String url = TextUtils.isEmpty(leftPictureEntity.thumbUrl) ? leftPictureEntity.sourceUrl : leftPictureEntity.thumbUrl;
                msgTools.loadPicture(2, leftPictureEntity.thumbPath, url, i_Imagecontent, R.drawable.nt_pic_download_default);
                // Only the thumbnail path gets the handler that opens the full-screen picture.
                msgTools.showBigPicture(i_Imagecontent, leftPictureEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLimit(int msgWidth, int msgHeight, ViewGroup.LayoutParams params) {
        msgTools.limitWidthHeight(msgWidth, msgHeight, params);
    }
}
