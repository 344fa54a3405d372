/*
 * Turns the two-button dialog into a pair of share actions. Each button is forwarded to the
 * matching ShareListener callback with the fixed tag fail.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;

public class EliminationDialog extends TwoButtonDialog {
    private ShareListener listener2;//按钮点击事件
    private String resultTag = "fail";//分享按钮标识

    public EliminationDialog(Context context) {
        super(context);

        setLeftText("分享到微信");
        setRightText("分享朋友圈");

        setOnBtnClickListener(new OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // If no share listener is set, the click still arrives here but nothing is
                // forwarded. The base dialog then dismisses anyway, because its own button
                // listener is always set in this constructor.
                if (listener2 != null) {
                    listener2.onWeChatShare(resultTag);
                }
            }

            @Override
            public void onRightClick() {
                if (listener2 != null) {
                    listener2.onWeChatCircleShare(resultTag);
                }
            }

        });
    }

    public void setOnShareListener(ShareListener listener) {
        //分享点击事件
        this.listener2 = listener;
    }
}
