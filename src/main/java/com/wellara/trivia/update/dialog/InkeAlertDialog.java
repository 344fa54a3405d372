/*
 * A two-button dialog inflated from dialog_alert, with an optional title, a scrollable body and a
 * close icon. The dialog itself handles every click: the close icon dismisses it, while the two
 * buttons only forward to the ButtonListener, which must dismiss the dialog if it should close.
 */
package com.wellara.trivia.update.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

/**
 * 两个按钮的弹出框
 */
public class InkeAlertDialog extends CommonDialog {
    protected TextView titleView;
    protected ImageView closeView;
    protected TextView contentView;
    protected Button leftButton;
    protected Button rightButton;
    protected ButtonListener listener;

    public InkeAlertDialog(Context context) {
        // The style and layout resources fix the look; every view lookup below assumes
        // dialog_alert contains these ids.
        super(context, R.style.InkeAlertDialog);
        setContentView(R.layout.dialog_alert);
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        closeView = (ImageView) findViewById(R.id.iv_dialog_close);
        contentView = (TextView) findViewById(R.id.tv_dialog_content);
        leftButton = (Button) findViewById(R.id.btn_dialog_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_right);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance()); //滚动条
        // Routed to onClick, which has no case for the body, so tapping the text does nothing.
        contentView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            // An empty or null title hides the view, and nothing here makes it visible again, so a
            // dialog should get its title once.
            titleView.setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setOnBtnClickListener(ButtonListener l) {
        listener = l;
    }

    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons are inert and the dialog stays open.
        switch (v.getId()) {
            case R.id.iv_dialog_close:
                dismiss();
                break;
            case R.id.btn_dialog_left:
                if (listener != null) {
                    listener.onLeftClick(this);
                }
                break;
            case R.id.btn_dialog_right:
                if (listener != null) {
                    listener.onRightClick(this);
                }
                break;
        }
    }

    /**
     * Receives the dialog so the handler can dismiss it after acting.
     */
    public interface ButtonListener {
        public void onLeftClick(InkeAlertDialog dialog);

        public void onRightClick(InkeAlertDialog dialog);
    }
}
