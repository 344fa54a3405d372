package cn.xiaoneng.stt;

import android.content.Context;

/**
 * Speech-to-text engine, supplied by an optional module (looked up by SttProxy).
 */
public interface ISttPresenter {

    void init(Context context, String appKey, ISttView view);

    void destroy();

    void setViewListener(ISttView view);

    void cancel();

    boolean isListening();

    void startListening();

    void stopListening();

    void notifyNetInvalid();
}
