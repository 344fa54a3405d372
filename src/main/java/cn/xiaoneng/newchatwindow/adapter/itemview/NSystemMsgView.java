/*
 * Draws one system-message row of the chat list and picks its content from the message's msgID: a
 * plain text notice, a logo image scaled to the screen width, an offline or failed-transfer notice
 * that opens LeaveMsgActivity, a queue notice with clickable give-up and leave-message words, a
 * history divider, or a goods card. onCreate calls the base onCreate and then looks up the child
 * views, and setData dereferences those fields, so setData needs onCreate to have run first.
 * setData first resets the views that branches share, and each branch then turns on only its own
 * views. Each branch and the whole method catch Exception and print it, so a malformed message
 * leaves the row partly filled instead of throwing.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.leavemsg.LeaveMsgActivity;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.newchatwindow.ChatActivity;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.imageutil.ImageShow;

import com.xiaoneng.xnchatui.R;

import java.util.Calendar;

import org.json.JSONObject;

public class NSystemMsgView extends BaseView {

    private static final int MIN_CLICK_DELAY_TIME = 2000;

    /**
     * Child views found in initView; each stays null until onCreate runs, and setData switches
     * their visibility for each message type.
     */
    public TextView tv_systemmsg;
    public RelativeLayout rl_system;
    public ImageView iv_logo2;
    /**
     * Goods card container, made visible only in the goodsinfo branch and hidden again there when
     * the content is empty.
     */
    public RelativeLayout showgoodslayout;
    /**
     * Divider shown only for the historytip message; setData hides it at the start of every call.
     */
    private LinearLayout new_msg;
    public ImageView iv_goods;
    public TextView tv_goodsname;
    public TextView tv_goodsprice;
    public TextView tv_goodsInfo_send;


    public NSystemMsgView(Context context) {
        super(context);
    }

    public NSystemMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSystemMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hands the MsgTools helper to the base class; nothing in this class calls msgTools itself.
     */
    public NSystemMsgView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    @Override
    protected int initLayout() {
        // The logo view is looked up under the id iv_logo but stored in the field iv_logo2.
        return R.layout.nt_chatting_item_msg_system;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // The lookup comes after super.onCreate; until it runs, every view field is null and
        // setData would throw on its first line.
        initView();
    }

    private void initView() {
        tv_systemmsg = (TextView) findViewById(R.id.tv_systemmsg);
        rl_system = (RelativeLayout) findViewById(R.id.rl_system);
        iv_logo2 = (ImageView) findViewById(R.id.iv_logo);
        //客户自定义
        showgoodslayout = (RelativeLayout) findViewById(R.id.showgoodslayout);
        new_msg = (LinearLayout) findViewById(R.id.new_msg);
        iv_goods = (ImageView) findViewById(R.id.iv_goods);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_goodsprice = (TextView) findViewById(R.id.tv_goodsprice);
        tv_goodsInfo_send = (TextView) findViewById(R.id.tv_goodsInfo_send);
    }

    /**
     * Fills the row for one message and returns the view the list should show: normally this view,
     * but the goods branch can return a view from the custom goods callback instead. position and
     * positionType are not read here.
     */
    public View setData(int position, int positionType, NMsg msg) {

        try {
            // Resets shared state first, because several branches never touch new_msg or the click
            // listener; without this, a view reused for another message could still show the
            // history divider or open the leave-message screen on tap.
            new_msg.setVisibility(View.GONE);
            rl_system.setVisibility(View.GONE);
            tv_systemmsg.setOnClickListener(null);
            // The equals tests put the literal first, so a null msgID just fails them; the later
            // contains tests would then throw and the outer catch leaves only the reset above
            // applied.
            if ("serverfailed".equals(msg.msgID)) {

                try {
                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);


                    tv_systemmsg.setText(msg.msgContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("logo".equals(msg.msgID)) {//LOGO
                try {

                    showgoodslayout.setVisibility(View.GONE);
                    rl_system.setVisibility(View.GONE);
                    tv_systemmsg.setVisibility(View.GONE);

                    iv_logo2.setVisibility(View.VISIBLE);
                    //获取屏幕的宽度
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) iv_logo2.getLayoutParams();
                    //高度为宽度的150/260
                    layout.height = width * 150 / 260;
                    iv_logo2.setLayoutParams(layout);
                    // msgContent is used as the image address here, and the same download
                    // placeholder drawable is passed in both drawable slots.
                    ImageShow.getInstance(context).DisplayImage(4, null, msg.msgContent, iv_logo2, null,
                            R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("offline".equals(msg.msgID)) {

                //客服不在线
                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    String msgLeave = context.getResources()
                            .getString(R.string.xn_leave_message);
                    // Only content that contains the localized leave-message string gets the blue
                    // text and click action; empty or other content is shown as plain text with no
                    // listener.
                    if (!TextUtils.isEmpty(msg.msgContent)
                            && msg.msgContent.contains(msgLeave)) {
                        SpannableString spanStr = new SpannableString(msg.msgContent);
                        // Colours the last two characters of the trimmed text, so the
                        // leave-message word is taken to sit at the end; for a trimmed length of
                        // 20 the span covers indices 18 and 19.
                        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), msg.msgContent.trim().length() - 2, msg.msgContent.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());
                        tv_systemmsg.setText(spanStr);
                        // The listener is on the whole TextView, not on the coloured span, so a
                        // tap anywhere on the notice opens the leave-message screen.
                        tv_systemmsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentLeave = new Intent(context,
                                        LeaveMsgActivity.class);
                                context.startActivity(intentLeave);
                            }
                        });
                    } else {
                        tv_systemmsg.setText(msg.msgContent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("queen".equals(msg.msgID)) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    // Content is a record split on "@@": field 0 is the queue value and field 4 is
                    // the tip template, so fewer than five fields throws and is caught below.
                    // Example: "3@@a@@b@@c@@Queue position {$queue}" gives the tip "Queue position
                    // 3".
                    String[] queueStartMsgLabels = msg.msgContent.split("@@");
                    String msgTip = queueStartMsgLabels[4];
                    tv_systemmsg.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tv_systemmsg.setMovementMethod(LinkMovementClickMethod.getInstance());

                    int tempLeaveMsgIndex = -1;
                    int tempStopQueueIndex = -1;

                    if (msgTip.contains("{$queue}")) {
                        msgTip = queueStartMsgLabels[4].replace("{$queue}",
                                queueStartMsgLabels[0]);
                    }
                    // The placeholders become fixed two-character words, which is why each span
                    // below covers exactly index to index + 2.
                    String giveUpMsg = "放弃";
                    if (msgTip.contains("{$giveUp}")) {
                        msgTip = msgTip.replace("{$giveUp}", giveUpMsg);
                    }
                    String leaveMsg = "留言";
                    if (msgTip.contains("{$leaveMessage}")) {
                        msgTip = msgTip.replace("{$leaveMessage}",
                                leaveMsg);
                    }

                    // Only the first occurrence of each word becomes clickable; when a word is
                    // absent its index stays -1 and no span is added for it.
                    if (msgTip.contains(giveUpMsg)) {
                        tempStopQueueIndex = msgTip.indexOf(giveUpMsg);
                    }
                    if (msgTip.contains(leaveMsg)) {
                        tempLeaveMsgIndex = msgTip.indexOf(leaveMsg);
                    }

                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            msgTip);
                    final int stopQueueIndex = tempStopQueueIndex;
                    final int leaveMsgIndex = tempLeaveMsgIndex;
                    if (stopQueueIndex >= 0) {
                        // Tapping the give-up word leaves the queue and closes the chat window;
                        // the view's context is cast to ChatActivity for this.
                        ClickableSpan stopQueueSpan = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false); // 去掉下划线
                            }

                            @Override
                            public void onClick(View widget) {
                                SDKCoreManager.getInstance().exitQueue(0);
                                ((ChatActivity) context).closeChatWindow();
                            }
                        };
                        builder.setSpan(stopQueueSpan, stopQueueIndex,
                                stopQueueIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (leaveMsgIndex >= 0) {
                        // Tapping the leave-message word also leaves the queue first, then tells
                        // the ChatActivity to go to leave-message handling.
                        ClickableSpan leaveMsgSpan = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(false); // 去掉下划线
                            }

                            @Override
                            public void onClick(View widget) {
                                SDKCoreManager.getInstance().exitQueue(0);
                                ((ChatActivity) context)
                                        .vNotifyEnterLeavmsg();

                            }
                        };
                        builder.setSpan(leaveMsgSpan, leaveMsgIndex,
                                leaveMsgIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_systemmsg.setText(builder);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("evaluate".equals(msg.msgID)) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    // With empty content nothing is set on the TextView; a short toast is shown
                    // instead.
                    if (!TextUtils.isEmpty(msg.msgContent)) {

                        tv_systemmsg.setText(msg.msgContent);
                    } else {

                        Toast.makeText(context,
                                context.getResources().getString(R.string.xn_valuation_submit),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if ("evaluate".equals(msg.msgID)) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(msg.msgContent)) {

                        tv_systemmsg.setText(msg.msgContent);
                    } else {

                        Toast.makeText(context,
                                context.getResources().getString(R.string.xn_valuation_submit),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (msg.msgID.contains("swiftToRobot")) {

                NtLog.i_logic("转人工显示，01");

                long curMsgTime = Calendar.getInstance().getTimeInMillis();

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    tv_systemmsg.setText(msg.msgContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.msgID.contains("swiftTRobotFailed")) {

                NtLog.i_logic("转人工显示，02");

                long curMsgTime = Calendar.getInstance().getTimeInMillis();
                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);
                    String msgLeave = context.getResources()
                            .getString(R.string.xn_leave_message);
                    // With no empty check, null content throws and is caught. Content lacking the
                    // leave-message string is shown as plain text.
                    if (msg.msgContent.contains(msgLeave)) {
                        SpannableString spanStr = new SpannableString(msg.msgContent);
                        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), msg.msgContent.trim().length() - 2, msg.msgContent.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Same blue-tail styling and whole-view click as the offline branch, here
                        // with the standard LinkMovementMethod.
                        tv_systemmsg.setMovementMethod(LinkMovementMethod.getInstance());
                        tv_systemmsg.setText(spanStr);
                        tv_systemmsg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentLeave = new Intent(context, LeaveMsgActivity.class);
                                context.startActivity(intentLeave);
                            }
                        });
                    } else {
                        tv_systemmsg.setText(msg.msgContent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("historytip".equals(msg.msgID)) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    // Shows rl_system and the new_msg divider with the text hidden; msgContent is
                    // not read for this type.
                    tv_systemmsg.setVisibility(View.GONE);
                    new_msg.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("evaluate".equals(msg.msgID)) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    tv_systemmsg.setText(msg.msgContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.msgID.contains("conversationsum")) {

                try {

                    showgoodslayout.setVisibility(View.GONE);
                    iv_logo2.setVisibility(View.GONE);
                    rl_system.setVisibility(View.VISIBLE);
                    tv_systemmsg.setVisibility(View.VISIBLE);

                    tv_systemmsg.setText(msg.msgContent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("goodsinfo".equals(msg.msgID)) {

                // A custom view from the registered callback replaces this row only when it has no
                // parent, because an Android view can belong to only one parent; a view already
                // attached elsewhere falls through to the built-in card.
                View customView = null;

                //客户自定义了UI
                //自定义UI，需要实现接口
                if (NSDKMsgUtils.getInstance()._customGoodsUICallback != null) {
                    customView = NSDKMsgUtils.getInstance()._customGoodsUICallback.setCustomUI();
                }
                if (customView != null && customView.getParent() == null) {
                    // Returning early skips the built-in card, so the reset at the top is the only
                    // change made to this view.
                    return customView;
                } else {
                    try {

                        //自定义布局  商品信息
                        showgoodslayout.setVisibility(View.VISIBLE);
                        iv_logo2.setVisibility(View.GONE);
                        rl_system.setVisibility(View.GONE);
                        tv_systemmsg.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(msg.msgContent)) {
                            // A malformed string or a missing params object throws JSONException,
                            // and the catch below leaves the card visible with the fields it held
                            // before. A missing id falls back to "unknow".
                            JSONObject msgContent = new JSONObject(msg.msgContent);
                            final String goodsId = msgContent.optString("id", "unknow");
                            JSONObject msgParmas = msgContent.getJSONObject("params");
                            String goodsPrice = msgParmas.optString("mp");
                            // 没有市场价时改用特价
                            if (TextUtils.isEmpty(goodsPrice.trim())) {
                                goodsPrice = msgParmas.optString("sp");
                            }
                            final String goodsName = msgParmas.optString("pn");
                            final String goodsImgUrl = msgParmas.optString("iu");
                            if (!TextUtils.isEmpty(goodsPrice)) {
                                tv_goodsprice.setVisibility(View.VISIBLE);
                                tv_goodsprice.setText(goodsPrice);
                            } else {
                                tv_goodsprice.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(goodsName)) {
                                tv_goodsname.setVisibility(View.VISIBLE);
                                tv_goodsname.setText(goodsName);
                            } else {
                                tv_goodsname.setVisibility(View.GONE);
                            }
                            // The send button is wired only when an image URL is present; tapping
                            // it sends the goods id as a text message. Without an image the
                            // listener is cleared so a reused row cannot send an older id.
                            if (!TextUtils.isEmpty(goodsImgUrl)) {
                                iv_goods.setVisibility(View.VISIBLE);
                                ImageShow.getInstance(context).DisplayImage(4, null, goodsImgUrl, iv_goods, null, R.drawable.nt_chat_item_linkcard_pic_default, R.drawable.nt_chat_item_linkcard_pic_default,
                                        null);
                                tv_goodsInfo_send.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NSDKMsgUtils.getInstance().sendTextMsg(goodsId);
                                    }
                                });
                            } else {
                                iv_goods.setVisibility(View.GONE);
                                tv_goodsInfo_send.setOnClickListener(null);
                            }


                            // The optional goods listener gets the card container and the parsed
                            // values after the built-in fields are filled, so it can add or change
                            // UI on top of them.
                            if (NSDKMsgUtils.getInstance()._xnGoodsListener != null) {
                                NSDKMsgUtils.getInstance()._xnGoodsListener.setGoodsExtraUIListener(showgoodslayout, goodsName, goodsPrice, goodsImgUrl);
                            }

                        } else {
                            // Empty content hides the card that was made visible just above.
                            showgoodslayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every path except the custom goods view returns this view, including after a caught
        // exception.
        return this;
    }
}
