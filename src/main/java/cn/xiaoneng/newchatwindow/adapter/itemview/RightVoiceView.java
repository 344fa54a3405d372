/*
 * Binds one outgoing voice message into a chat row. setData sizes the voice bubble from the
 * message length, fills the timestamp, wires avatar clicks and tap-to-play, and then shows the
 * send status, each step going through the shared msgTools helper. Views are looked up in onCreate
 * and must exist before setData runs.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

public class RightVoiceView extends BaseView {
   /** 用户名字，发送状态，进度条，发送语音时间**/
   public ImageView iv_chatting_r;
   public RelativeLayout rlVoice;
   public TextView rightVoiceLegth,rSendTime;
   public ProgressBar pB_voice;
    public XNCustomImageView iv_rv_userhead;
   /**
    * Type code handed to clickToPlayVoice for this kind of row.
    */
   private final static int RIGHT_VOICE=5;//对应是客户语音消息

   private LinearLayout send_fail;

    public RightVoiceView(Context context) {
        super(context);
    }

    public RightVoiceView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public RightVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_voice_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        rSendTime = (TextView) findViewById(R.id.tv_sendtime);
        rlVoice = (RelativeLayout) findViewById(R.id.rl_voice_chatcc);
        iv_chatting_r = (ImageView) findViewById(R.id.iv_chatting_r);
        iv_rv_userhead = (XNCustomImageView) findViewById(R.id.iv_rv_userhead);
        rightVoiceLegth = (TextView) findViewById(R.id.tv_length_r);
        pB_voice = (ProgressBar) findViewById(R.id.pb_voice);
        send_fail = (LinearLayout)findViewById(R.id.send_fail);
    }

    public void setData(int type, final int position, final NMsg rightVoiceEntity) {
        try {
            // msgTools sets the length text and the bubble size from the message.
            msgTools.setVoiceLength2UI(rlVoice, rightVoiceLegth, rightVoiceEntity);
            //时间
            msgTools.initTimeStampShow(rSendTime,rightVoiceEntity,position);
            msgTools.setUserIconClickListener(iv_rv_userhead);
           //点击播放语音
            msgTools.clickToPlayVoice(RIGHT_VOICE,rlVoice, iv_chatting_r, rightVoiceEntity, position);
            // Status views are hidden first, so showSendStatus turns on only what the current
            // status needs.
            pB_voice.setVisibility(View.INVISIBLE);
            send_fail.setVisibility(View.INVISIBLE);
            //显示发送状态
            msgTools.showSendStatus(rightVoiceEntity,pB_voice,send_fail);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
