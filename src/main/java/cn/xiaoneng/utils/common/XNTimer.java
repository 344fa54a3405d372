package cn.xiaoneng.utils.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread timers of the chat UI: a one-shot delay, a fixed number of steps at an interval,
 * and a guard against taps that come too quickly.
 */
public class XNTimer {

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

    public interface OnIntervalTimeEndListener {
        void OnIntervalTimeEnd(int num);
    }

    private static XNTimer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastOnceTime;
    private int intervalTime;
    private int intervalMilliSecond;

    public static synchronized XNTimer getInstance() {
        if (instance == null) {
            instance = new XNTimer();
        }
        return instance;
    }

    /**
     * True when at least interval ms passed since the last true answer; otherwise shows tip.
     */
    public boolean doOnceTime(Context context, int interval, String tip) {
        long now = System.currentTimeMillis();
        if (now - lastOnceTime < interval) {
            ToastUtils.getInstance().showToast(context, tip);
            return false;
        }
        lastOnceTime = now;
        return true;
    }

    public void doLastTimeEnd(int delay, final OnTimeEndListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onTimeEnd();
            }
        }, delay);
    }

    /**
     * Calls listener count times, every interval ms, with 1..count.
     */
    public void intervalTimeEnd(final int interval, final int count, final OnIntervalTimeEndListener listener) {
        handler.post(new Runnable() {
            int num = 0;

            @Override
            public void run() {
                num++;
                listener.OnIntervalTimeEnd(num);
                if (num < count) {
                    handler.postDelayed(this, interval);
                }
            }
        });
    }

    public void setIntervaTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setIntervalMilliSecond(int intervalMilliSecond) {
        this.intervalMilliSecond = intervalMilliSecond;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
