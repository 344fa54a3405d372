/*
 * Text view that, once setTime has given it a duration, starts a countdown when clicked and shows
 * the remaining seconds. It stays disabled during the countdown. It restores its idle label,
 * background and enabled state when the timer finishes or is reset. Detaching the view cancels the
 * timer.
 */
package com.wellara.trivia.login.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellara.trivia.R;

public class InkeCountDownTextView extends TextView {
    /**
     * Duration from the last setTime call, kept so resetCountDown can rebuild the timer.
     */
    private int seconds;
    private CountDownTimer countDownTimer;

    public InkeCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public InkeCountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InkeCountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setText("获取验证码");
        this.setEnabled(true);
        this.setBackgroundResource(R.drawable.bg_btn_sms_code);
    }

    public void setTime(final int second) {
        this.seconds = second;
        // Ticks every 1000 ms. For example, setTime(60) gives a 60000 ms timer, and integer
        // division truncates so a tick at 59980 ms shows "59s".
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                InkeCountDownTextView.this.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                InkeCountDownTextView.this.setEnabled(true);
                InkeCountDownTextView.this.setClickable(true);
                InkeCountDownTextView.this.setBackgroundResource(R.drawable.bg_btn_sms_code);
                InkeCountDownTextView.this.setText("获取验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // Without a prior setTime the click is handled normally, with no countdown.
        startCountDown();
        return super.performClick();
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        if (null != countDownTimer) {
            this.setEnabled(false);
            this.setClickable(false);
            this.setBackgroundResource(R.drawable.btn_sms_code_disable);
            countDownTimer.start();
        }
    }

    /**
     * 重置当前CountDownTimer
     */
    public void resetCountDown() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            InkeCountDownTextView.this.setText("获取验证码");
            InkeCountDownTextView.this.setEnabled(true);
            InkeCountDownTextView.this.setClickable(true);
            InkeCountDownTextView.this.setBackgroundResource(R.drawable.bg_btn_sms_code);
            // Rebuilds the timer from the stored duration so the next click starts a full
            // countdown.
            setTime(seconds);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further ticks from updating a view that is off screen.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
