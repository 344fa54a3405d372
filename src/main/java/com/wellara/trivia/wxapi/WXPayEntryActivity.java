/*
 * Receives WeChat Pay results and reports them to the user and to the app. onCreate and
 * onNewIntent pass the result intent to handleIntent, which calls onResp. A successful payment
 * posts an OrderParams carrying currentOrderId on the default EventBus, so currentOrderId must be
 * set before the payment is started.
 */
package com.wellara.trivia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellara.trivia.R;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    public static final String TAG = "WXPayEntryActivity";

    /**
     * Static and shared by all instances: the code that starts a payment writes the order number
     * here, and the success path reads it. This class never clears it, so the old value stays
     * until it is overwritten.
     */
    public static String currentOrderId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WeChatLogin.APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is success and -2 gets the cancel message. Every other code falls through
            // to the generic failure toast.
            if (resp.errCode == 0) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_success));
                OrderParams params = new OrderParams();
                params.orderNo = currentOrderId;
                EventBus.getDefault().post(params);
                LogUtils.logFlagged(true, "charge微信支付成功，收到回调", new Object[0]);
            } else if (resp.errCode == -2) {
                ToastHelper.showText(ContextUtils.getString(R.string.charge_user_cancel_pay));
                LogUtils.logFlagged(true, "charge微信支付中途取消", new Object[0]);
            } else {
                LogUtils.logFlagged(true, "charge微信支付失败", new Object[0]);
                ToastHelper.showText(ContextUtils.getString(R.string.charge_failure_retry));
                switch (resp.errCode) {
                    default:
                        break;
                }
            }
        }
        // finish runs for every response, including non-payment types, so the activity closes
        // after any callback.
        finish();
    }

}
