/*
 * Builds a one-button alert dialog in code: a vertical layout with a hidden title, a message that
 * scrolls within ten lines, and a full-width button. The title row appears only after setTitleText
 * gets non-empty text. A click goes to the OnConfirmListener when one is set, and that listener
 * then decides whether to dismiss; without one, the click closes the dialog. The listener is read
 * at click time, so it may be set after show().
 */
package com.quavatro.ingkee.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.util.DimenUtil;

/**
 * 一个按钮的提示框：标题、内容、确认按钮，视图在代码里搭建。
 * 按钮点击交给 OnConfirmListener；没有设置监听时直接关闭。
 */
public class InkeDialogOneButton extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final Button button;
    private OnConfirmListener confirmListener;

    public InkeDialogOneButton(Context context) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 20dp in pixels, e.g. 60 px at density 3; the bottom padding and both top margins
        // use half of it, 30 px.
        int padding = DimenUtil.dp2px(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setMaxLines(10);
        // Together with setMaxLines, this lets a message longer than ten lines scroll inside the
        // view instead of being cut off.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = padding / 2;
        root.addView(contentView, contentParams);

        button = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding / 2;
        root.addView(button, buttonParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog then stays open unless the listener dismisses the Dialog it receives.
                if (confirmListener != null) {
                    confirmListener.onConfirm(InkeDialogOneButton.this);
                } else {
                    dismiss();
                }
            }
        });

        setContentView(root);
    }

    /**
     * 标题为空时隐藏标题行。
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }
}
