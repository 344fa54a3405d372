/*
 * Launches WeChat payment for an order the server created. getInstance keeps one shared instance
 * but recreates the static IWXAPI from the given context on every call, so sendPayment uses the
 * API from the latest getInstance call. sendPayment copies the server's signed fields into a
 * PayReq, registers the app id and sends the request to the WeChat client.
 */
package com.wellara.trivia.pay;

import android.content.Context;

import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.pay.model.WxPaymentCreateModel;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WxPayManager {

    private static WxPayManager instance = null;

    private static IWXAPI wxApi;

    public static WxPayManager getInstance(Context context) {

        if (instance == null) {
            instance = new WxPayManager();
        }

        wxApi = WXAPIFactory.createWXAPI(context, WeChatLogin.APP_ID);

        return instance;
    }

    /**
     * 微信支付
     */
    public void sendPayment(WxPaymentCreateModel model) {

        LogUtils.log(true, "wxPay:orderId:prepayid:" + model.prepayid + "noncestr:"
                + model.noncestr + "timestamp:" + model.timestamp + "sign:" + model.sign + "partnerid" + model.partnerid);
        wxApi.registerApp(WeChatLogin.APP_ID);
        PayReq payReq = new PayReq();
        payReq.appId = WeChatLogin.APP_ID;
        payReq.partnerId = model.partnerid;
        payReq.prepayId = model.prepayid;
        // The package field is a fixed literal, not a value taken from the server response.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = model.noncestr;
        payReq.timeStamp = model.timestamp;
        // The sign is passed through unchanged from the server; nothing is signed on the device.
        payReq.sign = model.sign;
        LogUtils.log(true, "genPayReq:payReq.sign:" + payReq.sign + "model.sign:" + model.sign);
        wxApi.registerApp(WeChatLogin.APP_ID);
        wxApi.sendReq(payReq);
    }

}
