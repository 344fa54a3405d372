/*
 * Shows short toasts through the application context held by ContextUtils, moving to the main
 * thread when needed.
 */
package com.quavatro.ingkee.base.ui.toast;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatro.ingkee.base.utils.ContextUtils;

/**
 * 短提示。可在任意线程调用，总在主线程显示；空文本不显示。
 */
public class CommonToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CommonToast() {
    }

    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ContextUtils.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Runs again on the main thread, where the looper check now passes and the
                    // toast is made.
                    show(text);
                }
            });
        }
    }
}
