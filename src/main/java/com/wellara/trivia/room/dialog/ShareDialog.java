/*
 * Share prompt that shows two caller-supplied strings, set once in the constructor, and offers two
 * share targets plus a close icon. The dialog itself is the click listener for all three views,
 * and onClick dispatches on the view id. Either share target reports to the ShareListener with the
 * tag normal and then closes the dialog, with or without a listener.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class ShareDialog extends CommonDialog {

    private TextView titleText = null;
    private ImageView closeButton = null;
    private TextView renascenceText = null;
    private TextView descText = null;
    private TextView wxButton = null;
    private TextView wxCircleButton = null;

    private String shareStyle = "normal";

    private ShareListener listener; //按钮点击事件

    public ShareDialog(Context context,String num,String desc) {
        super(context);
        setContentView(R.layout.dialog_share);

        bindViews(num,desc);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogBottomAnim);
    }

    private void bindViews(String num,String desc) {
        titleText = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // Passing this sends the click to the onClick override below, which chooses the action by
        // the clicked view's id.
        closeButton.setOnClickListener(this);

        renascenceText = (TextView) findViewById(R.id.tv_renascence);
        renascenceText.setText(num);

        descText = (TextView) findViewById(R.id.tv_desc);
        descText.setText(desc);

        wxButton = (TextView) findViewById(R.id.tv_wx);
        wxButton.setOnClickListener(this);

        wxCircleButton = (TextView) findViewById(R.id.tv_wxcircle);
        wxCircleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through the switch and are ignored.
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.tv_wx:
                // shareStyle is never changed in this class, so both callbacks receive normal.
                if(listener!=null) listener.onWeChatShare(shareStyle);
                dismiss();

                break;

            case R.id.tv_wxcircle:
                if(listener!=null) listener.onWeChatCircleShare(shareStyle);
                dismiss();
                break;
        }
    }
    public void setOnShareListener(ShareListener listener){
        //分享点击事件
        this.listener = listener;
    }
}
