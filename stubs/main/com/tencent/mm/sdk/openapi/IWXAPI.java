// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*), which is not served: the app's
// handle on WeChat (see WXAPIFactory for how the stand-in answers).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    /** False when the app is not registered or the request is incomplete. */
    boolean sendReq(BaseReq req);

    /** Hands the response carried by an entry-activity Intent to handler.onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
