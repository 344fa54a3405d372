/*
 * Keeps one broadcaster per string key in a static map, created on first request and never
 * removed. Listeners register with addXNObserver, and setMsg delivers a code and values to each of
 * them on the main thread, at once when already there and by a post otherwise. Listeners are
 * called in registration order.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One named channel per key (see ObMsgBean). setMsg hands the code and its values to every
 * registered listener on the main thread.
 */
public class ObserverTools {

    public interface OnObserverToolListener {
        void onNext(int key, Object... params);
    }

    /**
     * A ConcurrentHashMap lets the unlocked first get run beside puts from other threads.
     */
    private static final Map<String, ObserverTools> channels = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so a listener can add or remove listeners during dispatch; the running loop
     * keeps the list as it was when the loop began.
     */
    private final List<OnObserverToolListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ObserverTools getInstance(String key) {
        ObserverTools tools = channels.get(key);
        if (tools == null) {
            // Checked again under the lock, so two threads asking for a new key get the same
            // instance.
            synchronized (channels) {
                tools = channels.get(key);
                if (tools == null) {
                    tools = new ObserverTools();
                    channels.put(key, tools);
                }
            }
        }
        return tools;
    }

    private ObserverTools() {
    }

    /**
     * A listener is registered once, however often it is added.
     */
    public void addXNObserver(Context context, OnObserverToolListener listener) {
        // contains uses equals, so a listener equal to one already registered is skipped; null is
        // ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void disposeObserver(Context context, OnObserverToolListener listener) {
        listeners.remove(listener);
    }

    public void deleteObservers() {
        listeners.clear();
    }

    public void setMsg(final int key, final Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(key, params);
        } else {
            // Off the main thread, setMsg returns before any listener runs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(key, params);
                }
            });
        }
    }

    private void dispatch(int key, Object... params) {
        for (OnObserverToolListener listener : listeners) {
            listener.onNext(key, params);
        }
    }
}
