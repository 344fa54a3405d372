// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served: the WeChat share
// handler. It sends the share to WeChat through the WeChat SDK stand-in; WeChat's answer comes
// back through the app's WXEntryActivity, which hands it to getWXEventHandler().onResp.
package com.umeng.socialize.handler;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMWXHandler extends UMSSOHandler {

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;
    private String pendingTransaction;

    private final IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            UMShareListener listener;
            SHARE_MEDIA platform;
            synchronized (UMWXHandler.this) {
                if (pendingTransaction == null || !pendingTransaction.equals(resp.transaction)) {
                    return;
                }
                listener = pendingListener;
                platform = pendingPlatform;
                pendingTransaction = null;
                pendingListener = null;
                pendingPlatform = null;
            }
            int result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = UMShareAPI.RESULT_SUCCESS;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = UMShareAPI.RESULT_CANCEL;
            } else {
                result = UMShareAPI.RESULT_ERROR;
            }
            deliver(listener, platform, result, "WeChat error " + resp.errCode
                    + (resp.errStr != null ? ": " + resp.errStr : ""));
        }
    };

    public IWXAPIEventHandler getWXEventHandler() {
        return eventHandler;
    }

    @Override
    public void share(Activity activity, ShareAction action, UMShareListener listener) {
        SHARE_MEDIA platform = action.getPlatform();
        String appId = PlatformConfig.getAppId(platform);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            deliver(listener, platform, UMShareAPI.RESULT_ERROR, "WeChat is not installed");
            return;
        }
        api.registerApp(appId);

        WXMediaMessage message = new WXMediaMessage();
        message.title = action.getTitle();
        message.webpageUrl = action.getTargetUrl();
        if (action.getMedia() != null) {
            message.imageData = action.getMedia().toByte();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.transaction = "umshare" + System.nanoTime();

        synchronized (this) {
            pendingPlatform = platform;
            pendingListener = listener;
            pendingTransaction = req.transaction;
        }
        if (!api.sendReq(req)) {
            synchronized (this) {
                pendingTransaction = null;
                pendingListener = null;
                pendingPlatform = null;
            }
            deliver(listener, platform, UMShareAPI.RESULT_ERROR, "WeChat refused the share");
        }
    }
}
