/*
 * Shows short text toasts from any thread by posting them to a main-looper handler, which
 * debounces requests and builds each toast with ToastBuilder.
 */
package com.wellara.trivia.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.utils.ContextUtils;

public class ToastHelper {

    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    // Runs on the main thread; any failure while building or showing is caught, so
                    // the handler keeps working.
                    showToast(ContextUtils.getContext(), msg.obj.toString(), 2000);
                } catch (final Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void showText(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Dropping the pending message means calls within 200 ms of each other show only the
            // last text: "a" followed by "b" 100 ms later shows only "b".
            if (mainHandler.hasMessages(0)) {
                mainHandler.removeMessages(0);
            }

            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(0, msg), 200);
        }
    }

    public static void showToast(Context context, String text, int duration) {
        ToastBuilder.make(context, text, duration).setAnimation(R.style.toast).show();
    }
}
