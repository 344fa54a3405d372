/*
 * Forwards each speech-to-text presenter call to an implementation loaded by reflection, so
 * callers can use ISttPresenter whether or not that class is on the classpath. When the class
 * cannot be loaded, every call does nothing and isListening reports false.
 */
package cn.xiaoneng.stt;

import android.content.Context;

public class SttProxy implements ISttPresenter {

    private static ISttPresenter sKernel;
    private static SttProxy sInstance;

    private SttProxy() { }

    public static ISttPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new SttProxy();
        }
        return sInstance;
    }

    /**
     * Loads the implementation through its static getInstance and caches it once that succeeds.
     * While loading fails the cache stays null, so each later call repeats the reflective lookup
     * and again returns null.
     */
    public static ISttPresenter kernal() {
        if (sKernel != null) {
            return sKernel;
        }

        try {
            sKernel = (ISttPresenter) Class.forName("cn.xiaoneng.xiaonengchatstt.SttPresenterImpl").getMethod("getInstance").invoke(null);
            return sKernel;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void init(Context context, String appKey, ISttView view) {
        if (kernal() != null) {
            kernal().init(context, appKey, view);
        }
    }

    @Override
    public void destroy() {
        if (kernal() != null) {
            kernal().destroy();
        }
    }

    @Override
    public void setViewListener(ISttView view) {
        if (kernal() != null) {
            kernal().setViewListener(view);
        }
    }


    @Override
    public void cancel() {
        if (kernal() != null) {
            kernal().cancel();
        }
    }

    @Override
    public boolean isListening() {
        // Falls back to false when no implementation could be loaded.
        if (kernal() != null) {
            return kernal().isListening();
        }
        return false;
    }

    @Override
    public void startListening() {
        if (kernal() != null) {
            kernal().startListening();
        }
    }

    @Override
    public void stopListening() {
        if (kernal() != null) {
            kernal().stopListening();
        }
    }

    @Override
    public void notifyNetInvalid() {
        if (kernal() != null) {
            kernal().notifyNetInvalid();
        }
    }
}
