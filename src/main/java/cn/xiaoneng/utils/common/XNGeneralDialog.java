/*
 * Builds a two-button dialog in code: builder makes a white vertical layout with the centred
 * message above a row of two equal-width buttons, cancel on the left and confirm on the right.
 * Each button dismisses this dialog, then calls back or confirm with its own label. builder sets
 * the layout on the dialog passed in and returns that dialog for the caller to show.
 */
package cn.xiaoneng.utils.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-button dialog of the chat window: a message, a confirm and a cancel button, both closing it
 * and reporting to an OnCustomDialogListener.
 */
public class XNGeneralDialog extends Dialog {

    public interface OnCustomDialogListener {
        void back(String cancel);

        void confirm(String confirm);
    }

    public XNGeneralDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Pass this same instance as dialog: the views use this dialog's context and the buttons
     * dismiss this dialog, while the layout goes to dialog.
     */
    public XNGeneralDialog builder(XNGeneralDialog dialog, String message, final String confirm, final String cancel,
                                   final OnCustomDialogListener listener) {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView tv = new TextView(c);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        // Padding is in pixels, so its size on screen varies with density.
        tv.setPadding(40, 40, 40, 40);
        root.addView(tv);
        LinearLayout buttons = new LinearLayout(c);
        Button no = new Button(c);
        no.setText(cancel);
        Button ok = new Button(c);
        ok.setText(confirm);
        // Width 0 with weight 1 on both buttons splits the row evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(no, lp);
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog is already closing when the
                // listener runs; with a null listener the button only closes it.
                dismiss();
                if (listener != null) {
                    listener.back(cancel);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.confirm(confirm);
                }
            }
        });
        dialog.setContentView(root);
        return dialog;
    }
}
