/*
 * Binds one outgoing text message into a chat row and drives its bubble animation. setData sets up
 * copy support, the timestamp, the avatar click and the send status through msgTools, and it
 * chooses between the animated bubble and direct display. The RightBubble created in initView
 * calls back onNext, which displays the content and posts code 1002 to the chat adapter observer.
 * setRightBubble connects the layout changes of a row's content to the bubble animation, but only
 * when that row is the last item.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.newchatwindow.adapter.bubble.Bubble;
import cn.xiaoneng.newchatwindow.adapter.bubble.RightBubble;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

public class RightTextView extends BaseView implements View.OnLayoutChangeListener, Bubble.OnNextListener {
    private final int RIGHT_TEXT = 1;//对应的是客户消息
    public TextView tvUname;
    public TextView sdk_tvSendTime;
    public TextView sdk_tvContent;
    public ProgressBar pB_text;
    public XNCustomImageView iv_rt_userhead;
    public LinearLayout send_fail;
    public ImageView iv_child;
    /**
     * Created once per row in initView and reused across binds; this view receives its onNext
     * callbacks.
     */
    private RightBubble right_bubble; //内容加上气泡
    /**
     * The row whose content view starts the animation. It stays null until setRightBubble is
     * called and is passed unchanged to the bubble's setText.
     */
    private RightTextView rightBubble; //气泡
    private NMsg rightTextEntity;        //当前显示的文本消息

    public RightTextView(Context context) {
        super(context);
    }

    public RightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RightTextView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_text_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        sdk_tvSendTime = (TextView) findViewById(R.id.tv_sendtime);
        sdk_tvContent = (TextView) findViewById(R.id.sdk_tv_chatcontent);
        iv_rt_userhead = (XNCustomImageView) findViewById(R.id.iv_rt_userhead);
        send_fail = (LinearLayout) findViewById(R.id.send_fail);
        iv_child = (ImageView) findViewById(R.id.iv_child);
        pB_text = (ProgressBar) findViewById(R.id.pb_text);
        right_bubble = new RightBubble(context);
        right_bubble.setOnNextListener(this);
    }

    public void setData(XNListView listView, int type, final int position, final NMsg rightTextEntity) {
        // Stored so onNext can display the message the bubble was handling.
        this.rightTextEntity = rightTextEntity;
        pB_text.setVisibility(View.INVISIBLE);
        send_fail.setVisibility(View.INVISIBLE);
        //复制功能
        msgTools.initCopyFunction(listView, sdk_tvContent, RIGHT_TEXT, position, rightTextEntity);
        //时间
        msgTools.initTimeStampShow(sdk_tvSendTime, rightTextEntity, position);
        //用户头像点击
        msgTools.setUserIconClickListener(iv_rt_userhead);
        // A new message whose content mentions neither "imgUrl" nor "fileUrl" goes through the
        // bubble; any other message is shown at once by startAPPactivity.
        if (rightTextEntity.isNewMsg && !rightTextEntity.msgContent.contains("imgUrl") && !rightTextEntity.msgContent.contains("fileUrl")) {
            right_bubble.setText(msgTools, rightBubble, rightTextEntity, RIGHT_TEXT, sdk_tvContent);
        } else {
            msgTools.startAPPactivity(this, rightTextEntity, RIGHT_TEXT);
        }
        sdk_tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
        //显示发送状态
        msgTools.showSendStatus(rightTextEntity, pB_text, send_fail);
    }

    //更新发送状态
    public void refreshStatus(NMsg msgEntity) {
        // Reapplies only the send status, which updates the row without a full setData.
        msgTools.showSendStatus(msgEntity, pB_text, send_fail);
    }

    @Override
    public void onNext() {
        msgTools.startAPPactivity(this, rightTextEntity, RIGHT_TEXT);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002);
    }

    public void setRightBubble(RightTextView rightBubble, boolean isLastItem) {
        this.rightBubble = rightBubble;
        if (isLastItem) {
            // The listener is added only for the last item and removed otherwise, so other rows
            // stop starting the animation.
            this.rightBubble.sdk_tvContent.addOnLayoutChangeListener(this);
        } else {
            this.rightBubble.sdk_tvContent.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A layout whose right edge is 1 is ignored; any other change starts the bubble animation.
        if (right != 1) {
            right_bubble.startAnimal();
        }
    }
}
