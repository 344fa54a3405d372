/*
 * Chat-list item for a text message from the agent. It reuses the outgoing text layout, hides its
 * send-state views and mirrors its row through LeftRows. setData sets up copy and timestamp
 * handling. It then passes the text to the LeftBubble when the message is new and a bubble row has
 * been set; otherwise it shows the text at once with startAPPactivity. When the bubble finishes,
 * onNext shows the text the same way and posts 1002 to the chat adapter's observer. setLeftBubble
 * must run before setData for the bubble path to be taken.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.newchatwindow.adapter.bubble.Bubble;
import cn.xiaoneng.newchatwindow.adapter.bubble.LeftBubble;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

/**
 * Incoming (agent) text item, the mirror of RightTextView. New messages are revealed through a
 * LeftBubble; others are shown at once through startAPPactivity.
 */
public class LeftTextView extends BaseView implements View.OnLayoutChangeListener, Bubble.OnNextListener {
    /**
     * Item kind that MsgTools receives for agent text.
     */
    private final int LEFT_TEXT = 0;//对应的是客服消息
    public TextView tvName;
    public TextView tvSendTime;
    public TextView tvContent;
    public XNCustomImageView iv_userhead;
    public LinearLayout ll_child;
    public ImageView iv_child;
    private LeftBubble left_bubble;
    /**
     * Row whose content view the bubble animation tracks, set through setLeftBubble; while it is
     * null, new messages skip the bubble.
     */
    private LeftTextView leftBubble;
    /**
     * Kept for onNext and refreshKFName, which run after setData returns.
     */
    private NMsg leftTextEntity;

    public LeftTextView(Context context) {
        super(context);
    }

    public LeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LeftTextView(Context context, MsgTools msgTools) {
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
        tvSendTime = (TextView) findViewById(R.id.tv_sendtime);
        tvContent = (TextView) findViewById(R.id.sdk_tv_chatcontent);
        iv_userhead = (XNCustomImageView) findViewById(R.id.iv_rt_userhead);
        ll_child = (LinearLayout) findViewById(R.id.send_fail);
        iv_child = (ImageView) findViewById(R.id.iv_child);
        ll_child.setVisibility(View.GONE);
        iv_child.setVisibility(View.GONE);
        findViewById(R.id.pb_text).setVisibility(View.GONE);
        tvName = LeftRows.mirror((LinearLayout) getChildAt(0), iv_userhead);
        // One bubble per row, created once and reused across setData calls.
        left_bubble = new LeftBubble(context);
        left_bubble.setOnNextListener(this);
    }

    public void setData(XNListView listView, int type, final int position, final NMsg leftTextEntity) {
        this.leftTextEntity = leftTextEntity;
        msgTools.initCopyFunction(listView, tvContent, LEFT_TEXT, position, leftTextEntity);
        msgTools.initTimeStampShow(tvSendTime, leftTextEntity, position);
        // Both conditions are needed: a new message with no bubble row is shown at once.
        if (leftTextEntity.isNewMsg && leftBubble != null) {
            left_bubble.setText(msgTools, leftBubble, leftTextEntity, LEFT_TEXT, tvContent);
        } else {
            msgTools.startAPPactivity(this, leftTextEntity, LEFT_TEXT);
        }
        tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * Uses the entity from the last setData; before any setData it passes null, which showName
     * treats as hidden.
     */
    public void refreshKFName() {
        LeftRows.showName(tvName, leftTextEntity);
    }

    @Override
    public void onNext() {
        msgTools.startAPPactivity(this, leftTextEntity, LEFT_TEXT);
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002);
    }

    /**
     * Only the last item keeps listening to the bubble's layout, as in RightTextView.
     */
    public void setLeftBubble(LeftTextView leftBubble, boolean isLastItem) {
        this.leftBubble = leftBubble;
        if (leftBubble == null) {
            return;
        }
        // Items that are not last detach the listener, so only the last item's listener starts the
        // animation.
        if (isLastItem) {
            this.leftBubble.tvContent.addOnLayoutChangeListener(this);
        } else {
            this.leftBubble.tvContent.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout change whose right edge is not 1 starts the bubble animation, so ordinary
        // layout passes of the tracked content view trigger it.
        if (right != 1) {
            left_bubble.startAnimal();
        }
    }
}
