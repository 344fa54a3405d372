/*
 * Builds one row of the payment-channel picker from a PaymentMoreShowModel. The constructor
 * inflates the item layout into this view, fills the icon and title from the model and sets the
 * selection marker. Afterwards, setChoice toggles the marker's selected state and setViewWidth
 * resizes the inner row.
 */
package com.wellara.trivia.pay.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.pay.model.PaymentMoreShowModel;

/**
 * 自定义 选择支付  选项Item VIEW
 */
public class PayChannelView extends RelativeLayout {
    private static final String TAG = PayChannelView.class.getSimpleName();
    private RelativeLayout channelLayout;
    private ImageView payIcon;
    private TextView payText;
    private ImageView choiceFlag;

    private Context context = null;

    private PaymentMoreShowModel model;

    public PayChannelView(Context cx, PaymentMoreShowModel modelSelect, boolean isSelect) {
        super(cx);
        // With a null context the view stays empty: nothing is inflated and the model is not
        // stored.
        if (cx != null) {
            context = cx;
            model = modelSelect;

            // initViews reads model, so model must be assigned first; setChoice uses choiceFlag,
            // so it must follow initViews.
            initViews(context);
            setChoice(isSelect);
        }
    }

    private void initViews(Context cxt) {
        LayoutInflater inflater = LayoutInflater.from(cxt);
        // Passing this view as the root attaches the inflated layout as its children, which is why
        // the findViewById calls below find the items.
        inflater.inflate(R.layout.charge_view_channel_item, PayChannelView.this);

        channelLayout = (RelativeLayout) findViewById(R.id.rl_channel_item);
        payIcon = (ImageView) findViewById(R.id.iv_charge_view_pay_icon);
        payText = (TextView) findViewById(R.id.tv_charge_view_pay_text);

        payIcon.setBackgroundResource(model.drawable_icon);
        payText.setText(model.title);

        choiceFlag = (ImageView) findViewById(R.id.img_charge_flag);
    }

    /**
     * 设置我的选择项
     *
     * @param isChoice
     */
    public void setChoice(boolean isChoice) {
        if (isChoice) {
            //我的选择
            choiceFlag.setSelected(true);
        } else {
            choiceFlag.setSelected(false);
        }
    }

    public void setViewWidth(int width) {
        // The inner row's params come from inflating into this RelativeLayout, hence the cast.
        // Only that row's width changes, not this view's.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) channelLayout.getLayoutParams();
        layoutParams.width = width;
        channelLayout.setLayoutParams(layoutParams);
    }
}
