/*
 * Builds a plain centered TextView as its page and drives speech recognition from touches on it.
 * Pressing starts listening on the SttProxy presenter; releasing or cancelling stops it, and each
 * step notifies the optional scroll listener. Recognised text arrives through onResult and is
 * appended to the controlled edit text.
 */
package cn.xiaoneng.chatoperator.voice.voicereco;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xiaoneng.chatoperator.BaseChatExtensionFragment;
import cn.xiaoneng.chatoperator.voice.wave.VoicePageScrollListener;
import cn.xiaoneng.stt.ISttPresenter;
import cn.xiaoneng.stt.ISttView;
import cn.xiaoneng.stt.SttProxy;

/**
 * Speech-to-text page: hold to speak, the recognised text goes into the input box. Shown only
 * when a speech-to-text module is present (SttProxy.kernal()).
 */
public class VoiceRecoFragment extends BaseChatExtensionFragment implements ISttView, View.OnTouchListener {

    private final VoicePageScrollListener voicePageScrollListener;

    /**
     * No-argument form, with no scroll listener to notify.
     */
    public VoiceRecoFragment() {
        this(null);
    }

    public VoiceRecoFragment(VoicePageScrollListener listener) {
        this.voicePageScrollListener = listener;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView hold = new TextView(mContext);
        hold.setGravity(Gravity.CENTER);
        hold.setText("按住 说话");
        hold.setOnTouchListener(this);
        return hold;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ISttPresenter stt = SttProxy.kernal();
        // Without a recognition module, the touch is not consumed and nothing starts.
        if (stt == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The view is attached again on every press so that results come back to this page.
            stt.setViewListener(this);
            stt.startListening();
            if (voicePageScrollListener != null) {
                voicePageScrollListener.startRecorder();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stt.stopListening();
            if (voicePageScrollListener != null) {
                voicePageScrollListener.stopRecorder();
            }
        }
        // Consuming the DOWN event keeps the later UP or CANCEL coming to this listener.
        return true;
    }

    @Override
    public void onResult(String text, boolean isLast) {
        // Results are appended whatever isLast is; a null text or a missing edit text is skipped.
        if (mEditTextToControl != null && text != null) {
            mEditTextToControl.append(text);
        }
    }

    @Override
    public void onError(String error) {
    }
}
