/*
 * Shows the confirmation screen for a payout to the chosen channel. setWechatInfo or setAlipayInfo
 * sets the channel field and swaps which info block is visible. One of them must run before the
 * take or modify buttons report a channel. Taps on the channel label, the modify button and the
 * take button go to the OnActionListener, and take also passes the channel and the Alipay account
 * text.
 */
package com.wellara.trivia.withdraw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;

public class PayConfirmView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds "wechat" or "alipay" once a setter has run and null before that, and it is passed
     * as-is to onModify and onTake.
     */
    private String channel;

    private TextView amountView;
    private TextView channelView;
    private TextView modifyView;
    private LinearLayout wechatInfoContainer;
    private SimpleDraweeView avatarView;//微信头像
    private TextView nameView;//微信昵称
    private LinearLayout alipayInfoContainer;
    private Button takeButton;
    private TextView alipayAccountView;

    private OnActionListener actionListener;

    public PayConfirmView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_confirm, this);
        amountView = (TextView) findViewById(R.id.tv_money);
        channelView = (TextView) findViewById(R.id.tv_channel);
        channelView.setOnClickListener(this);
        modifyView = (TextView) findViewById(R.id.btn_modify);
        modifyView.setOnClickListener(this);
        takeButton = (Button) findViewById(R.id.btn_take);
        takeButton.setOnClickListener(this);
        wechatInfoContainer = (LinearLayout) findViewById(R.id.ll_wechat_info_container);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        alipayInfoContainer = (LinearLayout) findViewById(R.id.ll_alipay_info_container);
        alipayAccountView = (TextView) findViewById(R.id.tv_alipay_account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_channel:
                onChannelClick();
                break;
            case R.id.btn_modify:
                onModifyClick();
                break;
            case R.id.btn_take:
                onTakeClick();
                break;
        }
    }

    private void onChannelClick() {
        //显示渠道选择界面
        if (actionListener != null) {
            actionListener.onChannelSwitch();
        }
    }

    private void onModifyClick() {
        if (actionListener != null) {
            actionListener.onModify(channel);
        }
    }

    /**
     * Reads the Alipay account view whatever the channel. Under WeChat it holds whatever text that
     * view last had.
     */
    private void onTakeClick() {
        if (actionListener != null) {
            actionListener.onTake(channel, alipayAccountView.getText());
        }
    }

    public void setWechatInfo(BindWechatStatusModel.WechatInfoModel info) {
        channel = "wechat";
        // A null info still switches to WeChat and only leaves the avatar and name as they were.
        if (info != null) {
            ImageLoadUtils.loadImage(info.portrait, avatarView, R.drawable.default_avatar);
            nameView.setText(info.nick);
        }
        channelView.setText("微信账户");
        // INVISIBLE rather than GONE keeps the hidden block's space, so the layout does not shift
        // when the channel changes.
        alipayInfoContainer.setVisibility(INVISIBLE);
        wechatInfoContainer.setVisibility(VISIBLE);
    }

    public void setAlipayInfo(String account) {
        channel = "alipay";
        alipayAccountView.setText(account);
        channelView.setText("支付宝账户");
        wechatInfoContainer.setVisibility(INVISIBLE);
        alipayInfoContainer.setVisibility(VISIBLE);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns the same text onTake passes as the account, converted to a String.
     */
    public String getAccount() {
        return alipayAccountView.getText().toString();
    }

    public void setAmount(CharSequence des, Typeface font) {
        amountView.setTypeface(font);
        amountView.setText(des);
    }

    public void setOnActionListener(OnActionListener l) {
        this.actionListener = l;
    }

    public interface OnActionListener {
        void onChannelSwitch();

        void onTake(String channel, CharSequence account);

        void onModify(String channel);
    }
}
