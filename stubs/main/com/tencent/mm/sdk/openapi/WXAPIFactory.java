// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*), which is not served. The stand-in
// plays WeChat itself: a request sent with IWXAPI.sendReq is answered, as WeChat does, by starting
// the app's entry activity (<package>.wxapi.WXEntryActivity, or .wxapi.WXPayEntryActivity for pay)
// with the response in the Intent's extras; the activity's handleIntent then calls onResp.
// Answers: sign-in returns a fresh auth code, a share succeeds, pay is cancelled (unpaid) unless a
// test sets the next answer with setNextErrCodeForTest.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    /** The API level the stand-in WeChat reports (pay needs at least 0x22000001). */
    public static final int SUPPORTED_API = 0x22000001;

    private static Integer nextErrCode;
    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChatApi(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatApi(context, appId);
    }

    /** For tests: the errCode of the next answer (e.g. BaseResp.ErrCode.ERR_OK to pay). */
    public static synchronized void setNextErrCodeForTest(int errCode) {
        nextErrCode = errCode;
    }

    /** For tests: the last request WeChat accepted, or null. */
    public static synchronized BaseReq getLastRequestForTest() {
        return lastRequest;
    }

    public static synchronized void resetForTest() {
        nextErrCode = null;
        lastRequest = null;
    }

    /** Takes the answer code a test set, or the one WeChat gives by default. */
    private static synchronized int takeErrCode(int defaultCode) {
        Integer code = nextErrCode;
        nextErrCode = null;
        return code != null ? code : defaultCode;
    }

    private static synchronized void accept(BaseReq req) {
        lastRequest = req;
    }

    private static final class WeChatApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private String registeredAppId;

        WeChatApi(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (TextUtils.isEmpty(id) || (!TextUtils.isEmpty(appId) && !appId.equals(id))) {
                return false;
            }
            registeredAppId = id;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || registeredAppId == null || !req.checkArgs()) {
                return false;
            }
            BaseResp resp = answer(req);
            if (resp == null) {
                return false;
            }
            accept(req);
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // WeChat answers after the user has left the app, so the entry activity starts later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
            return true;
        }

        private BaseResp answer(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = takeErrCode(BaseResp.ErrCode.ERR_OK);
                resp.state = ((SendAuth.Req) req).state;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    resp.code = UUID.randomUUID().toString().replace("-", "");
                }
                return resp;
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = takeErrCode(BaseResp.ErrCode.ERR_OK);
                return resp;
            } else if (req instanceof PayReq) {
                PayResp resp = new PayResp();
                resp.errCode = takeErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.prepayId = ((PayReq) req).prepayId;
                return resp;
            }
            return null;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_COMMAND_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_COMMAND_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
