// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served. A share to WeChat
// (WEIXIN, WEIXIN_CIRCLE) goes through the WeChat SDK stand-in and ends when WeChat's answer
// reaches the app's WXEntryActivity (its errCode decides the outcome, see WXAPIFactory). A share to
// Weibo or QQ ends on the main looper with success. A platform without keys in PlatformConfig ends
// in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;

    private static UMShareAPI instance;

    private final UMWXHandler weixinHandler = new UMWXHandler();
    private final UMSSOHandler otherHandler = new UMSSOHandler();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return weixinHandler;
        }
        return otherHandler;
    }

    /**
     * The platform apps of the stand-in answer without an activity result, so there is nothing to
     * finish here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        SHARE_MEDIA platform = action.getPlatform();
        if (platform == null || PlatformConfig.getAppId(platform) == null) {
            UMSSOHandler.deliver(listener, platform, RESULT_ERROR, "no keys set for " + platform);
            return;
        }
        getHandler(platform).share(activity, action, listener);
    }
}
