package cn.xiaoneng.stt;

/**
 * Receives what the speech-to-text engine recognised.
 */
public interface ISttView {

    void onResult(String text, boolean isLast);

    void onError(String error);
}
