/*
 * Declares what the payment screen asks of its presenter: bind the view callback, create Alipay or
 * WeChat orders, load balance and diamond packages, and drop pending requests.
 */
package com.wellara.trivia.pay.Presenter;

import com.wellara.trivia.pay.PayContract;

/**
 * Description : 支付界面
 */
public interface PayPresenter {


    void setView(PayContract.ViewCallback viewCallback);

    void createAliPayOrder(int paymentID, String channelId);

    void createWxOrder(int paymentID, String channelId, String coInOut, String productID);

    /**
     * 销毁相关请求，主要是服务器请求
     */
    void clearSubscriptions();

    void loadUserAccount();

    void loadDiamondPackages();
}
