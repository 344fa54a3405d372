/*
 * A fragment with a press-to-talk button that drives a VoiceRecorder. Touch events from
 * BtnVoiceTouchStatusDispatcher start a recording after a permission check, and where the finger
 * is released decides whether the clip is sent or cancelled. Recorder callbacks can arrive from
 * the recorder's monitor thread, so UI work (guide text, button animation, elapsed-time label) is
 * posted to a main-looper Handler. That same Handler runs the once-per-second timer shared by
 * startTiming and stopTiming. initData creates the recorder and attaches the dispatcher, and
 * recycle later destroys the recorder.
 */
package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.chatoperator.BaseChatExtensionFragment;
import cn.xiaoneng.chatoperator.voice.wave.ShellWaveView;
import cn.xiaoneng.chatoperator.voice.wave.VoicePageScrollListener;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.common.XNThemeManager;

import com.xiaoneng.xnchatui.R;

/**
 * 语音消息Fragment
 */
public class VoiceMessageFragment extends BaseChatExtensionFragment implements
        BtnVoiceTouchStatusDispatcher.OnTouchStatusChangedListener,
        VoiceRecorder.RecordListener {

    private ImageView mBtnTalk;
    private TextView mTvTime;
    private TextView mTvGuide;
    private VoiceRecorder mRecorder;
    /**
     * Serves two roles: it moves recorder callbacks onto the UI thread, and it schedules
     * mVoiceTimer. stopTiming clears every pending message on it, not only the timer.
     */
    private Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private ShellWaveView mWv;

    /**
     * mOnTiming keeps startTiming from posting the timer twice, and mSecond is the elapsed count
     * shown in mTvTime.
     */
    private boolean mOnTiming;
    private int mSecond;
    private AnimationDrawable mAnim;
    private final VoicePageScrollListener voicePageScrollListener;

    /**
     * The first run happens as soon as startTiming posts it, so the label shows "0 : 01" at once
     * and then advances every 1000 ms.
     */
    private Runnable mVoiceTimer = new Runnable() {
        @Override
        public void run() {
            // At mSecond 59 the tick shows 60 and reschedules itself. The next run sees 60 and
            // stops rescheduling, so "0 : 60" is the last value shown.
            if (!mOnTiming || mSecond >= 60) {
                return;
            }
            updateTime(++mSecond);
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Set by checkPermission and cleared by onRecordError. The slide callbacks read it to decide
     * between showing a hint and cancelling.
     */
    private boolean mPermissionGranted;

    public VoiceMessageFragment() {
        // With no scroll listener, startRecord and stopRecord skip the startRecorder/stopRecorder
        // notifications.
        this(null);
    }

    public VoiceMessageFragment(VoicePageScrollListener voicePageVoiceScrollListener) {
        this.voicePageScrollListener = voicePageVoiceScrollListener;
    }

    @Override
    public int getContainerHeight() {
        return 210;
    }

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nt_chat_operator_fragment_voice, container, false);
        mBtnTalk = rootView.findViewById(R.id.btn_talk);
        mTvTime = rootView.findViewById(R.id.tv_voice_time);
        mTvGuide = rootView.findViewById(R.id.tv_voice_guide);
        mWv = rootView.findViewById(R.id.swv);
        return rootView;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Permissions are checked once here, which can already show the denied toast when the
        // result is 2 or more. Each first press checks them again.
        checkPermission();
        initBtnVoice();
        initAnim();

        mTvGuide.setText(R.string.xn_sdk_presstalk);

        // The recorder registers itself for call-state updates in its constructor, so recycle must
        // call destory to unregister it.
        mRecorder = new VoiceRecorder(mContext, this);
    }

    @Override
    public void onVisiabilityChanged(boolean visible) {
        // Becoming visible rebuilds the animation and resets the button to its static frame.
        // Hiding cancels any recording in progress, so nothing is sent.
        if (visible) {
            initAnim();
            showAnim(false);
        } else {
            stopRecord(true);
        }
    }

    @Override
    protected void recycle() {
        // mRecorder is nulled afterwards, so the null check in stopRecord makes later visibility
        // changes return early.
        mRecorder.destory();
        mRecorder = null;
    }

    @Override
    public void onRecordStart() {
        // Set here and cleared at the end of onRecordStop.
        NSDKMsgUtils.getInstance().getCurrenctConversationManager().isTouchVoice = true;
        // Paired with the false call in onRecordStop and onRecordError.
        requestInterceptStatusChange(true);
        mTimerHandler.post(new Runnable() {
            @Override
            public void run() {
                NtLog.i_logic("Record", "Record start");
                mTvGuide.setText(R.string.xn_sdk_loosestop);
                showAnim(true);
                startTiming();
            }
        });
    }

    @Override
    public void onRecordStop() {
        requestInterceptStatusChange(false);
        // onRecordStop can be called from the recorder's monitor thread when the 60 s limit hits,
        // so the UI work is posted. onVolumeChange(0) flattens the wave.
        mTimerHandler.post(new Runnable() {
            @Override
            public void run() {
                NtLog.i_logic("Record", "Record stop");
                mTvGuide.setText(R.string.xn_sdk_presstalk);
                showAnim(false);
                stopTiming();
                onVolumeChange(0);
            }
        });

        NSDKMsgUtils.getInstance().getCurrenctConversationManager().isTouchVoice = false;
    }

    @Override
    public void onRecordError() {
        requestInterceptStatusChange(false);
        // Marks permission as missing, so later slide callbacks cancel instead of updating the
        // hint. The next first press rechecks permissions.
        mPermissionGranted = false;
        showPermissionDeniedToast();
    }

    @Override
    public void onVolumeChange(int volume) {
        // Only levels 0 to 199 reach the wave view. For example, amplitude 1000 gives ln ≈ 6.91,
        // cubed ≈ 329.6, and 329 >> 3 = 41, which is accepted. Amplitude 0 yields a negative value
        // and is dropped.
        if (mWv != null && volume >= 0 && volume < 200) {
            mWv.input(volume);
        }
    }

    @Override
    public void onMaliciousContinualTouch() {
        showMediateToast();
    }

    @Override
    public void onFirstPress(MotionEvent event) {
        // Recording starts only if checkPermission passes at this moment.
        judgeStartRecordByPermission();
    }

    @Override
    public void onTouchBelowUpwardLimit(MotionEvent event) {
        // While a recording runs, sliding only changes the hint. Otherwise stopRecord(true) is
        // called, which returns early when nothing is recording.
        if (mPermissionGranted && mRecorder.isRecording()) {
            mTvGuide.setText(R.string.xn_fingerslip_totalk);
        } else {
            stopRecord(true);
        }
    }

    @Override
    public void onTouchAboveUpwardLimit(MotionEvent event) {
        if (mPermissionGranted && mRecorder.isRecording()) {
            mTvGuide.setText(R.string.xn_releasetotalk);
        } else {
            stopRecord(true);
        }
    }

    @Override
    public void onReleaseBelowUpwardLimit(MotionEvent event) {
        // Releasing below the upward limit sends the clip, while releasing above it cancels.
        stopRecord(false);
    }

    @Override
    public void onReleaseAboveUpwardLimit(MotionEvent event) {
        stopRecord(true);
    }

    private void initAnim() {
        // Three frames of 500 ms each, looping, give a 1.5 s cycle. The drawable is rebuilt in
        // initData and on every visibility gain.
        mAnim = new AnimationDrawable();
        mAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_voice_btn_talking1), 500);
        mAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_voice_btn_talking2), 500);
        mAnim.addFrame(XNThemeManager.getDrawable(R.drawable.nt_voice_btn_talking3), 500);
        mAnim.setOneShot(false);
    }

    /**
     * 权限检查
     */
    private boolean checkPermission() {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // A result of 0 means granted. A result of 2 or more also shows the denied toast, and any
        // other nonzero value denies silently.
        int result = PermissionUtil.checkPermission(getActivity(), permissions);
        if (result == 0) {
            mPermissionGranted = true;
        } else if (result >= 2) {
            showPermissionDeniedToast();
            mPermissionGranted = false;
        } else {
            mPermissionGranted = false;
        }
        return mPermissionGranted;
    }

    private void initBtnVoice() {
        new BtnVoiceTouchStatusDispatcher(mBtnTalk, this);
    }

    /**
     * 显示权限提示
     */
    private void showPermissionDeniedToast() {
        ToastUtils.getInstance().showToast(mContext, R.string.xn_toast_authority);
    }

    /**
     * 显示频繁提示
     */
    private void showMediateToast() {
        ToastUtils.getInstance().showToast(mContext, R.string.xn_toast_mediate);
    }

    /**
     * 尝试判断权限是否获取
     */
    private void judgeStartRecordByPermission() {
        if (checkPermission()) {
            startRecord();
        }
    }

    /**
     * 录音开始
     */
    private void startRecord() {
        mRecorder.startRecord();
        if (voicePageScrollListener != null) {
            voicePageScrollListener.startRecorder();
        }
    }

    /**
     * 录音结束
     *
     * @param cancel 是否为取消发送
     */
    private void stopRecord(boolean cancel) {
        // This guard makes repeated stops from hide, release or slide harmless. The scroll
        // listener hears only about stops of a recording that was actually running.
        if (mRecorder == null || !mRecorder.isRecording()) {
            return;
        }
        mRecorder.stopRecord(cancel);
        if (voicePageScrollListener != null) {
            voicePageScrollListener.stopRecorder();
        }
    }

    /**
     * 展示动画
     *
     * @param open 开始或停止
     */
    private void showAnim(boolean open) {
        if (open) {
            // Recording shows the looping AnimationDrawable, and idle shows the first frame as a
            // static image.
            mBtnTalk.setImageDrawable(mAnim);
        } else {
            mBtnTalk.setImageDrawable(XNThemeManager.getDrawable(R.drawable.nt_voice_btn_talking1));
        }
        toggleAnim(open);
    }

    /**
     * 切换录音动画
     */
    private void toggleAnim(boolean show) {
        if (mAnim != null) {
            // Checking isRunning avoids restarting a running animation or stopping an idle one.
            if (show && !mAnim.isRunning()) {
                mAnim.start();
            } else if (!show && mAnim.isRunning()) {
                mAnim.stop();
            }
        }
    }

    /**
     * 开始计时
     */
    private synchronized void startTiming() {
        // Synchronized with stopTiming, so only the first start posts the timer.
        if (!mOnTiming) {
            mOnTiming = true;
            mTimerHandler.post(mVoiceTimer);
        }
    }

    /**
     * 停止计时
     */
    private synchronized void stopTiming() {
        // Besides dropping the pending tick, this resets the counter so the next recording starts
        // at 01, and it clears the label.
        mTimerHandler.removeCallbacksAndMessages(null);
        mOnTiming = false;
        mSecond = 0;

        mTvTime.setText("");
    }

    /**
     * 更新计时器
     *
     * @param second 计时秒数
     */
    private void updateTime(int second) {
        String timerString;
        // Minutes are never shown. For example, 7 becomes "0 : 07", 42 becomes "0 : 42", and 60
        // becomes "0 : 60".
        if (second < 10) {
            timerString = "0 : 0" + second;
        } else {
            timerString = "0 : " + second;
        }
        mTvTime.setText(timerString);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the frame loop so the drawable does not keep animating after detach.
        if (mAnim != null) {
            mAnim.stop();
        }
    }
}
