/*
 * Receives WeChat SDK callbacks for login authorization and sharing, and turns them into app
 * events. onCreate builds and registers an IWXAPI, then passes the launching intent to
 * handleIntent with this activity as handler, which leads to onResp; onNewIntent does the same for
 * later intents. Auth responses are posted on the default EventBus as a PageArgs keyed
 * "get_weixin_code" and reported as a tracking record. Share responses are passed on to UMeng's
 * WeChat handler.
 */
package com.wellara.trivia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.mainpage.PageArgs;
import com.wellara.trivia.track.Trackers;
import com.wellara.trivia.track.codegen.TrackCrLoginAuthThird;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent depends on it already being set.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(ContextUtils.getContext(), WeChatLogin.APP_ID, true);
        wxApi.registerApp(WeChatLogin.APP_ID);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // finish is called right after the intent is handed off, so this activity never stays on
        // screen.
        wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信授权与分享回调
     */
    @Override
    public void onResp(BaseResp resp) {

        // One tracking record is built per response, but only auth responses send it.
        TrackCrLoginAuthThird authThird = new TrackCrLoginAuthThird();
        authThird.platform = "weixin";

        Log.d("WXEntryActivity", "onResp: resp:type " + resp.getType());
        if (ConstantsAPI.COMMAND_SENDAUTH == resp.getType()) {
            LogUtils.log("onresp::COMMAND_SENDAUTH::resp.errCode" + resp.errCode + " " + resp.errStr);
            // Every listed failure posts the same event with a null Bundle, so listeners tell
            // failure from success by the missing data. Any other errCode posts nothing, but the
            // record is still sent with errcode and errmsg unset.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                    EventBus.getDefault().post(new PageArgs("get_weixin_code", null));
                    authThird.errcode = (resp.errCode + "");
                    authThird.errmsg = resp.errStr;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Bundle bData = new Bundle();
                    // toBundle copies the response's fields into the Bundle that event listeners
                    // read.
                    resp.toBundle(bData);
                    EventBus.getDefault().post(new PageArgs("get_weixin_code", bData));
                    authThird.errcode = (resp.errCode + "");
                    authThird.errmsg = resp.errStr;
                    break;
                default:
                    break;

            }
            Trackers.sendTrackData(authThird);

        } else if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {

            // Share results go to UMeng's WeChat handler so that its share listeners receive them.
            UMWXHandler wxHandler = (UMWXHandler) UMShareAPI.get(getApplicationContext()).getHandler(SHARE_MEDIA.WEIXIN);

            try {
                // An exception thrown while forwarding is printed and dropped.
                wxHandler.getWXEventHandler().onResp(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
