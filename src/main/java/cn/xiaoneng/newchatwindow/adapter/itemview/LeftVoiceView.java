/*
 * Shows one incoming voice message by reusing the outgoing voice layout. initLayout names that
 * layout, and onCreate (after super.onCreate) looks up its views by the right-side ids, hides the
 * sending progress and failure marks, and hands the first child and the head view to
 * LeftRows.mirror, keeping the returned label as tvName. setData then fills the row from an NMsg
 * through msgTools: length, timestamp, name and tap-to-play, using the code LEFT_VOICE.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

/**
 * Incoming (agent) voice item, the mirror of RightVoiceView: tap to play.
 */
public class LeftVoiceView extends BaseView {
    private final static int LEFT_VOICE = 4;//对应是客服语音消息
    public ImageView iv_chatting_l;
    public RelativeLayout rlVoice;
    public TextView leftVoiceLegth, lSendTime, tvName;
    public XNCustomImageView iv_lv_userhead;

    public LeftVoiceView(Context context) {
        super(context);
    }

    public LeftVoiceView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public LeftVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        // onCreate looks its views up by this layout's ids, so a different layout needs the same
        // ids.
        return R.layout.nt_chatting_item_msg_voice_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        lSendTime = (TextView) findViewById(R.id.tv_sendtime);
        rlVoice = (RelativeLayout) findViewById(R.id.rl_voice_chatcc);
        iv_chatting_l = (ImageView) findViewById(R.id.iv_chatting_r);
        iv_lv_userhead = (XNCustomImageView) findViewById(R.id.iv_rv_userhead);
        leftVoiceLegth = (TextView) findViewById(R.id.tv_length_r);
        // Hidden once here; setData never shows them again.
        findViewById(R.id.pb_voice).setVisibility(View.GONE);
        findViewById(R.id.send_fail).setVisibility(View.GONE);
        tvName = LeftRows.mirror((LinearLayout) getChildAt(0), iv_lv_userhead);
    }

    public void setData(int type, final int position, final NMsg leftVoiceEntity) {
        // An exception from any of the four steps is printed and the remaining steps are skipped,
        // so a row can be left partly filled.
        try {
            msgTools.setVoiceLength2UI(rlVoice, leftVoiceLegth, leftVoiceEntity);
            msgTools.initTimeStampShow(lSendTime, leftVoiceEntity, position);
            LeftRows.showName(tvName, leftVoiceEntity);
            msgTools.clickToPlayVoice(LEFT_VOICE, rlVoice, iv_chatting_l, leftVoiceEntity, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
