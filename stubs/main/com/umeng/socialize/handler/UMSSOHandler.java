// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served: the handler of a
// share platform. This one plays Weibo and QQ: the share ends on the main looper with success.
package com.umeng.socialize.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSSOHandler {

    public void share(Activity activity, ShareAction action, UMShareListener listener) {
        deliver(listener, action.getPlatform(), UMShareAPI.RESULT_SUCCESS, "share failed");
    }

    /** Calls the listener on the main looper, as the SDK does. */
    public static void deliver(final UMShareListener listener, final SHARE_MEDIA platform, final int result,
                               final String error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == UMShareAPI.RESULT_SUCCESS) {
                    listener.onResult(platform);
                } else if (result == UMShareAPI.RESULT_CANCEL) {
                    listener.onCancel(platform);
                } else {
                    listener.onError(platform, new Throwable(error));
                }
            }
        });
    }
}
