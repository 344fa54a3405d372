/*
 * Shows a dialog that slides in from the bottom, with a title, scrollable content, a close icon
 * and one or two buttons. The constructor inflates the layout, looks up the views, wires every
 * click and starts in single-button mode with the left button hidden. Each button handler calls
 * whichever listener was registered and then dismisses the dialog. When a double-button listener
 * is set, the right button reports to it, and the single confirm listener is never called.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class CommonButtonDialog extends CommonDialog{

    private ImageView closeIcon;
    private TextView reviveText;
    private TextView titleText;
    private TextView contentText;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout buttonLayout;

    /**
     * Both listeners start null and may stay null; the click handlers check for null before
     * calling either one.
     */
    private DoubleButtonListener doubleButtonListener;
    private ButtonClickListener buttonClickListener;

    /**
     * Used only for dp-to-pixel conversion. It must be assigned before the constructor calls
     * setLeftButtonVisible(false).
     */
    private Context context;

    public interface ButtonClickListener{
        void onConfirm();
    }

    public interface DoubleButtonListener{
        void onLeftClick();
        void onRightClick();
    }

    public CommonButtonDialog(Context context) {
        super(context);
        // The layout has to be inflated before initViews, because findViewById only finds views
        // that are already in the content view.
        setContentView(R.layout.common_button);
        initViews();
        this.context = context;


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(doubleButtonListener!=null) {
                    doubleButtonListener.onLeftClick();
                }
                // Dismisses whether or not a listener was called.
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The double-button listener takes precedence, so onConfirm runs only when no
                // double-button listener is set.
                if(doubleButtonListener!=null) {
                    doubleButtonListener.onRightClick();
                }else if(buttonClickListener!=null){
                    buttonClickListener.onConfirm();
                }
                dismiss();
            }
        });

        // Starts in single-button mode: the left button is GONE and the button row uses the wider
        // 25dp margins.
        setLeftButtonVisible(false);
        getWindow().setWindowAnimations(R.style.dialogBottomAnim);
    }

    private void initViews(){
        reviveText = (TextView) findViewById(R.id.tv_revive);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        rightButton = (Button) findViewById(R.id.btn_right);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonButtonDialog.this.dismiss();
            }
        });
        leftButton = (Button) findViewById(R.id.btn_left);
        buttonLayout = (LinearLayout) findViewById(R.id.li);

        // Lets text that is longer than the view scroll inside the TextView itself.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }



    /**
     * A null or empty title is ignored, so the text already in the layout stays.
     */
    public void setTitle(String title){
        if(!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }



    public void setContent(String content){
        if(!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    /**
     * The gravity is applied even when the content is empty, in which case only the alignment of
     * the existing text changes.
     */
    public void setContentWithGravity(String content,int gravity){

        if(!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        contentText.setGravity(gravity);
    }


    /**
     * Changes the margins on the button row's existing LayoutParams object in place: 22dp on each
     * side with two buttons, 25dp with one.
     */
    public void setLeftButtonVisible(boolean isVisible){

        if(isVisible) {
            leftButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            params.leftMargin = DimenUtil.dp2px(context, 22.0F);
            params.rightMargin = DimenUtil.dp2px(context, 22.0F);
        }
        else{
            leftButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            params.leftMargin = DimenUtil.dp2px(context, 25.0F);
            params.rightMargin = DimenUtil.dp2px(context, 25.0F);
        }
    }

    public void setRightButtonText(String string){

        rightButton.setText(string);
    }

    public void setLeftButtonText(String string){
        leftButton.setText(string);
    }


    /**
     * Does the same as setRightButtonText.
     */
    public void setRightButtonTitle(String string) {
        rightButton.setText(string);
    }

    /**
     * Once this is set, the right button calls onRightClick and no longer calls the confirm
     * listener.
     */
    public void setOnDoubleBtnClickListener(DoubleButtonListener listener){
        this.doubleButtonListener=listener;
    }

    public void setOnBtnClickListener(ButtonClickListener listener){
        this.buttonClickListener=listener;
    }




}
