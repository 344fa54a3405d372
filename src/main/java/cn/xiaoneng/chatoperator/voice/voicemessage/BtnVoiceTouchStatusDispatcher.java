package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.utils.NtLog;

/**
 * Turns touches on the voice button into listener callbacks. It reports the first press, moves and
 * releases above or below a 200 px upward slide, and presses that come too soon.
 */
public class BtnVoiceTouchStatusDispatcher implements View.OnTouchListener {

    private static final int UPWARD_LIMIT_PX = 200; // in pixel

    private float mStartY;
    private float mEndY;
    private OnTouchStatusChangedListener mListener;

    private static final int MIN_INTERVAL_MILLIS = 1000;
    private long mLastPressMillis;

    public BtnVoiceTouchStatusDispatcher(View voiceViewBase, OnTouchStatusChangedListener listener) {
        voiceViewBase.setOnTouchListener(this);
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every non-DOWN event refreshes this time. The 1000 ms gap is therefore measured from the
        // last move, release or cancel of the previous gesture, not from the previous press.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            mLastPressMillis = System.currentTimeMillis();
        }

        // Updated before dispatch so belowLimit() compares against the current position.
        mEndY = event.getY();
        // Without a listener, returning false leaves the events unconsumed.
        if (mListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();

                // mStartY is recorded even for a rejected press, so later moves still compare
                // against it.
                if (checkFrequency(System.currentTimeMillis())) {
                    NtLog.i_logic("FirstPress");
                    mListener.onFirstPress(event);
                } else {
                    mListener.onMaliciousContinualTouch();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (belowLimit()) {
                    NtLog.i_logic("on release touch below upward limit");
                    mListener.onReleaseBelowUpwardLimit(event);

                } else {
                    NtLog.i_logic("on release touch above upward limit");
                    mListener.onReleaseAboveUpwardLimit(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (belowLimit()) {
                    NtLog.i_logic("on move touch below upward limit");
                    mListener.onTouchBelowUpwardLimit(event);
                } else {
                    NtLog.i_logic("on move touch above upward limit");
                    mListener.onTouchAboveUpwardLimit(event);
                }
                break;

            // A cancel is reported through the same release callbacks as ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
                if (belowLimit()) {
                    NtLog.i_logic("on cancel touch below upward limit");
                    mListener.onReleaseBelowUpwardLimit(event);

                } else {
                    NtLog.i_logic("on cancel touch above upward limit");
                    mListener.onReleaseAboveUpwardLimit(event);
                }
                break;
            default:
                break;
        }
        // Consuming DOWN is what makes the view keep delivering MOVE and UP.
        return true;
    }

    /**
     * Y grows downward, so this is the upward distance. For example, start 500 and end 250 give
     * 250, which is at or above the limit. Sliding down gives a negative value, which counts as
     * below.
     */
    private boolean belowLimit() {
        return mStartY - mEndY < UPWARD_LIMIT_PX;
    }

    private boolean checkFrequency(long curr) {
        // mLastPressMillis starts at 0, so the first press always passes. A press 800 ms after the
        // last release is rejected.
        return Math.abs(curr - mLastPressMillis) > MIN_INTERVAL_MILLIS;
    }

    public interface OnTouchStatusChangedListener {
        /**
         * the first press, when you should prepare voice recorder.
         *
         * @param event the motion event.
         */
        void onFirstPress(MotionEvent event);

        /**
         * release touch event when finger slide above the upward limit.
         *
         * @param event the motion event.
         */
        void onReleaseAboveUpwardLimit(MotionEvent event);

        /**
         * release touch event when finger slide below the upward limit.
         *
         * @param event the motion event.
         */
        void onReleaseBelowUpwardLimit(MotionEvent event);

        /**
         * touch event when finger slide above the upward limit.
         *
         * @param event the motion event.
         */
        void onTouchAboveUpwardLimit(MotionEvent event);

        /**
         * touch event when finger slide below the upward limit.
         *
         * @param event the motion event.
         */
        void onTouchBelowUpwardLimit(MotionEvent event);

        /**
         * 恶意连续触摸的情况.
         */
        void onMaliciousContinualTouch();
    }
}
