/*
 * Generic dialog with a title, a message, left and right buttons and a close icon;
 * EliminationDialog and UnApplyDialog build on it. All views are bound in the constructor, so
 * subclasses can call the text setters right after super. Button clicks are forwarded to the
 * single OnButtonClickListener, while the close icon dismisses directly.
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

public class TwoButtonDialog extends CommonDialog{

    private ImageView closeButton;
    private Button leftButton;
    private Button rightButton;
    private TextView contentText;
    private TextView titleText;

    private OnButtonClickListener listener;

    public TwoButtonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_two_button);

        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left and right buttons dismiss only inside this check, after the callback
                // returns. Without a listener, a click leaves the dialog open.
                if(listener!=null){

                    listener.onLeftClick();
                    dismiss();
                }

            }
        });

        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){

                    listener.onRightClick();
                    dismiss();
                }
            }
        });


        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogBottomAnim);
    }

    public void setTitleText(String text){
        titleText.setText(text);
    }

    public void setContentText(String text){
        contentText.setText(text);
    }

    public void setLeftText(String text){
        leftButton.setText(text);
    }

    public void setRightText(String text){
        rightButton.setText(text);
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setOnBtnClickListener(OnButtonClickListener listener){
        this.listener = listener;
    }

    /**
     * Both callbacks run before the dialog is dismissed, so they can still read its views.
     */
    public interface OnButtonClickListener{

        public void onLeftClick();
        public void onRightClick();
    }
}
