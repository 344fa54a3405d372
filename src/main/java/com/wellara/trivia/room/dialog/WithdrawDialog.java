/*
 * Two-step withdrawal dialog. The input panel is where the user types an account, and the
 * confirmation panel shows that account with edit and submit buttons. Confirm slides the input
 * panel out and the confirmation panel in; edit does the reverse and refills the input. The four
 * slide animations are loaded once and reused, so each switch cancels them first. Submit passes
 * the shown account to OnWithdrawListener and closes the dialog, while the close icon closes it
 * without a callback.
 */
package com.wellara.trivia.room.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

import java.text.DecimalFormat;

public class WithdrawDialog extends CommonDialog{

    private ImageView closeButton;
    private Button    confirmButton;

    RelativeLayout inputContainer;
    RelativeLayout processContainer;

    private TextView subtitleView;
    private TextView withdrawNumberText;

    private EditText accountInput;

    private Animation slideRightInAnim;
    private Animation slideLeftOutAnim;
    private Animation slideRightOutAnim;
	private Animation slideLeftInAnim;
    private Button leftButton;
    private Button rightButton;
    private OnWithdrawListener listener;

    public WithdrawDialog (Context context){
        super(context);
        setContentView(R.layout.dialog_withdraw);

        subtitleView = (TextView) findViewById(R.id.tv_subtitle);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        inputContainer = (RelativeLayout) findViewById(R.id.rl_content_container_input);
        accountInput = (EditText) findViewById(R.id.et_account);
        confirmButton = (Button) findViewById(R.id.btn_big_one);

        // bindInputListener uses confirmButton and accountInput, so it must run after both are
        // looked up above.
        bindInputListener();

        processContainer = (RelativeLayout) findViewById(R.id.rl_content_container_process);
        withdrawNumberText = (TextView) findViewById(R.id.tv_withdraw_number);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button)findViewById(R.id.btn_right);
        bindButtons();


        loadAnimations();
        applyWindowAnimations();
    }

    public void applyWindowAnimations(){
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogBottomAnim);
    }

    /**
     * Each Animation is one shared instance, reused for every transition in its direction.
     */
    private void loadAnimations(){
        slideRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.layout_right_in);
        slideRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.layout_right_out);
        slideLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.layout_left_in);
        slideLeftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.layout_left_out);
    }

    /**
     * The pattern 0.0 gives exactly one decimal digit with rounding, using the default locale's
     * symbols. For example, 5 shows as ¥ 5.0 and 12.34 as ¥ 12.3.
     */
    public void setAmount(float amount){
        String result = "0.0";
        result = new DecimalFormat(result).format(amount);

        String subtitle = "¥ ";
        subtitle += result;

        subtitleView.setText(subtitle);
    }

    private void bindInputListener(){
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only while the input holds at least one character.
                // Whitespace counts, and text set from code also passes through here.
                if(s.toString().length()>0){
					confirmButton.setEnabled(true);
                }else{
					confirmButton.setEnabled(false);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String account = accountInput.getEditableText().toString();

                showResult(account);
            }
        });
    }

    /**
     * 展示提现账号
     * @param account
     */
    private void showResult(String account){
        withdrawNumberText.setText(account);

        // Cancelling first matters. A running animation that is cancelled can fire its end
        // listener, which hides a panel, so the cancel must happen before the new visibility is
        // set.
        cancelAnimations();
        
        inputContainer.setAnimation(slideRightOutAnim);
        // This replaces any earlier listener on the shared animation. The input panel is hidden
        // only when the slide ends, so it stays visible while it moves out.
        slideRightOutAnim.setAnimationListener(
            new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    inputContainer.setVisibility(View.INVISIBLE);

                }
            }
        );
        slideRightOutAnim.start();
        
        processContainer.setAnimation(slideLeftInAnim);
        processContainer.setVisibility(View.VISIBLE);
        slideLeftInAnim.start();
    }

    public void bindButtons(){
        leftButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The account is read back from the confirmation text, so the input is
                    // refilled with exactly what was shown.
                    String account = withdrawNumberText.getText().toString();
                    showInput(account);
                }
            }
        );

        rightButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelAnimations();

                    if(listener!=null){
                        // The callback receives the confirmed account as displayed, not the live
                        // input text. dismiss follows whether or not a listener is set.
                        listener.onWithdraw(withdrawNumberText.getText().toString());
                    }

                    dismiss();
                }
            }
        );
    }

    /**
     * 修改提现账户，恢复输入
     * @param account
     */
    private void showInput(String account){
        // Setting the text re-runs the watcher, so the confirm button is enabled again when the
        // account is not empty.
        accountInput.setText(account);

        cancelAnimations();

        // Mirror of showResult: the confirmation panel slides out and is hidden at the end, while
        // the input panel appears at once and slides in.
        processContainer.setAnimation(slideLeftOutAnim);
        slideLeftOutAnim.setAnimationListener(
            new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    processContainer.setVisibility(View.INVISIBLE);
                }
            }
        );
        slideLeftOutAnim.start();

        inputContainer.setAnimation(slideRightInAnim);
        inputContainer.setVisibility(View.VISIBLE);
        slideRightInAnim.start();

    }

    private void cancelAnimations(){
        slideLeftInAnim.cancel();
        slideRightOutAnim.cancel();
        slideLeftOutAnim.cancel();
        slideRightInAnim.cancel();
    }

    public void setOnWithDrawCash(OnWithdrawListener onWithdrawCashListener){
        this.listener = onWithdrawCashListener;
    }

    /**
     * A null or empty account is ignored and the current input is kept. Otherwise the watcher
     * updates the confirm button's enabled state.
     */
    public void setAccount(String account){
        if(!TextUtils.isEmpty(account)){
            accountInput.setText(account);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelAnimations();
    }

    public interface OnWithdrawListener{
        public void onWithdraw(String account);
    }

    /**
     * Supplies empty start and repeat callbacks, so each use only has to write onAnimationEnd.
     */
    abstract class AnimationAdapter implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
