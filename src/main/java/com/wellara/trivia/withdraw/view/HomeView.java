/*
 * Lets the user pick a withdrawal channel, showing the amount and one tappable container each for
 * WeChat and Alipay. setData applies the server's channel list. It enables or disables each
 * container together with all its descendants and shows that channel's limit text. A tap reports
 * "wechat" or "alipay" to the OnChannelListener, which are the same strings setData matches
 * against.
 */
package com.wellara.trivia.withdraw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

public class HomeView extends LinearLayout implements View.OnClickListener {

    private LinearLayout wechatContainer;
    private LinearLayout alipayContainer;
    private TextView wechatLimitView;
    private TextView alipayLimitView;
    private TextView amountView;

    private OnChannelListener channelListener;

    public HomeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_withdraw_main, this);
        amountView = (TextView) findViewById(R.id.tv_money);
        wechatContainer = (LinearLayout) findViewById(R.id.ll_wechat_container);
        alipayContainer = (LinearLayout) findViewById(R.id.ll_alipay_container);
        wechatLimitView = (TextView) findViewById(R.id.tv_wechat_pay_limit);
        alipayLimitView = (TextView) findViewById(R.id.tv_alipay_limit);

        wechatContainer.setOnClickListener(this);
        alipayContainer.setOnClickListener(this);
    }

    /**
     * The recursion makes every nested view follow the container's state. A container holding a
     * layout with two texts ends with all four views set. A disabled container no longer delivers
     * taps.
     */
    private void setChildrenEnabled(View root, boolean enable) {
        root.setEnabled(enable);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setChildrenEnabled(child, enable);
            }
        }
    }

    /**
     * A null model or an empty channel list changes nothing, and both containers keep their layout
     * state. Unknown channel names are skipped, and if a name appears twice, the later entry wins.
     */
    public void setData(AccountStatusModel accountStatusModel) {
        if (accountStatusModel != null) {
            if (!CollectionUtils.isEmpty(accountStatusModel.channels)) {
                for (AccountStatusModel.WithdrawChannelModel course : accountStatusModel.channels) {
                    // TextUtils.equals is null-tolerant, so an entry with a null channel matches
                    // neither branch.
                    if (TextUtils.equals("alipay", course.channel)) {
                        setChildrenEnabled(alipayContainer, course.is_valid);
                        alipayLimitView.setText(course.desc);
                    }
                    if (TextUtils.equals("wechat", course.channel)) {
                        setChildrenEnabled(wechatContainer, course.is_valid);
                        wechatLimitView.setText(course.desc);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat_container:
                onWechatClick();
                break;
            case R.id.ll_alipay_container:
                onAlipayClick();
                break;
        }
    }

    private void onWechatClick() {
        if (channelListener != null) {
            channelListener.onChannelSelected("wechat");
        }
    }

    private void onAlipayClick() {
        if (channelListener != null) {
            channelListener.onChannelSelected("alipay");
        }
    }

    public void setOnChannelListener(OnChannelListener l) {
        this.channelListener = l;
    }

    public void setAmount(CharSequence des, Typeface font) {
        amountView.setTypeface(font);
        amountView.setText(des);
    }

    public interface OnChannelListener {
        void onChannelSelected(String channel);
    }
}
