/*
 * Shows short toasts from any thread through one shared instance. Calls with a null context or
 * null text do nothing; otherwise the toast is built from the application context and shown at
 * once on the main thread, or posted to it from other threads.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts from any thread: calls off the main thread are posted to it. showToast shows in the
 * middle of the screen, showNormalToast at the default position.
 */
public class ToastUtils {

    private static ToastUtils instance = null;

    /**
     * synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, int resId) {
        if (context != null) {
            // The string is looked up on the calling thread, before any switch to the main thread;
            // an unknown id throws here.
            showToast(context, context.getResources().getString(resId));
        }
    }

    public void showToast(Context context, String text) {
        show(context, text, true);
    }

    public void showNormalToast(Context context, String text) {
        show(context, text, false);
    }

    private void show(final Context context, final String text, final boolean center) {
        if (context == null || text == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Both positions use LENGTH_SHORT; only the centred variant changes the gravity.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler is made for each call; the toast appears after this method returns,
            // once the main looper runs the post.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
