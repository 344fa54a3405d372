/*
 * Presents a title, a message, one confirm button and a close icon. The text setters act on views
 * bound in the constructor, so they work at any time after construction. The confirm button
 * reports through OnConfirmListener and then closes the dialog, while the close icon closes it
 * without any callback.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class OneButtonDialog extends CommonDialog{

    private ImageView closeButton;
    private Button confirmButton;
    private TextView contentText;
    private TextView titleText;

    private OnConfirmListener listener;

    public OneButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_one_button);

        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional. The dismiss below runs whether or not a listener is
                // set, and only after the callback returns.
                if(listener!=null){

                    listener.onConfirm();
                }
                dismiss();
            }
        });

        Window window = getWindow();
        // The entry and exit animations come from the dialogBottomAnim style and apply whenever
        // this window is shown or dismissed.
        window.setWindowAnimations(R.style.dialogBottomAnim);
    }

    public void setTitleText(String text){
        titleText.setText(text);
    }

    public void setContentText(String text){
        contentText.setText(text);
    }

    public void setConfirmText(String text){
        confirmButton.setText(text);
    }

    public void setOnBtnClickListener(OnConfirmListener listener){
        this.listener = listener;
    }

    public interface OnConfirmListener{

        public void onConfirm();
    }
}
