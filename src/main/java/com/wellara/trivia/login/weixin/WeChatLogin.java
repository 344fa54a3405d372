/*
 * Wraps the WeChat SDK for sign-in: the constructor creates an IWXAPI bound to APP_ID from the
 * given activity, and login() registers the app and sends an authorization request, showing a
 * toast when the SDK refuses to send it. getInstance keeps one shared object, so the activity
 * passed on the first call is the one it holds.
 */
package com.wellara.trivia.login.weixin;

import android.app.Activity;

import com.wellara.trivia.R;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

public class WeChatLogin {

    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private SoftReference<Activity> activityRef;
    private static WeChatLogin instance = null;

    public WeChatLogin(Activity activity) {
        activityRef = new SoftReference<>(activity);
        if (activityRef != null && activityRef.get() != null) {
            api = WXAPIFactory.createWXAPI(activityRef.get(), APP_ID, false);
        }
    }

    /**
     * Later calls return the first object and ignore their activity argument.
     */
    public static synchronized WeChatLogin getInstance(Activity activity) {
        if (instance == null) {
            instance = new WeChatLogin(activity);
        }
        return instance;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    public void login() {
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        if (!api.sendReq(req)) {
            ToastHelper.showText(ContextUtils.getString(R.string.login_goto_checkwx));
        }
    }
}
