package cn.xiaoneng.chatoperator.voice.wave;

/**
 * Told when a voice page starts and stops recording (the pager stays still meanwhile).
 */
public interface VoicePageScrollListener {
    void startRecorder();

    void stopRecorder();
}
