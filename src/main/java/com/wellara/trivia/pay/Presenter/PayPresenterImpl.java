/*
 * Turns payment-screen requests into network calls and hands the results to a
 * PayContract.ViewCallback. Each load or order method subscribes to an observable from
 * PayNetManager or MainPageNetManager and moves delivery to the Android main thread. A filter step
 * then drops unusable responses and reacts to them with toasts, logout or a retry prompt, so only
 * responses that pass it reach onNext. setView must be called before any request, because the
 * callbacks use the view without a null check. A successful order puts its order number in a
 * static field and passes the payload to the Alipay or WeChat payment helper.
 */
package com.wellara.trivia.pay.Presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.mainpage.MainPageNetManager;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.pay.AliPayHandler;
import com.wellara.trivia.pay.PayContract;
import com.wellara.trivia.pay.PayManager;
import com.wellara.trivia.pay.PayNetManager;
import com.wellara.trivia.pay.WxPayManager;
import com.wellara.trivia.pay.model.PaymentCreateModel;
import com.wellara.trivia.pay.model.PaymentInfoListModel;
import com.wellara.trivia.pay.model.WxPaymentCreateModel;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.wxapi.WXPayEntryActivity;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Description : 支付界面数据、网络请求  ----  相关实现
 */
public class PayPresenterImpl implements PayPresenter {
    /**
     * Set through setView; it receives the loading-stop, balance, package and retry callbacks from
     * every request below.
     */
    private PayContract.ViewCallback view;

    /**
     * Created with the WeChat login app id; in this class it only checks that the WeChat client is
     * installed and new enough before an order is created.
     */
    public IWXAPI wxApi = null;


    protected Context context = null;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public PayPresenterImpl(Context context) {
        this.context = context;
        this.wxApi = WXAPIFactory.createWXAPI(context, WeChatLogin.APP_ID);
    }

    @Override
    public void setView(PayContract.ViewCallback viewCallback) {
        view = viewCallback;
    }

    @Override
    public void createAliPayOrder(int paymentID, String channelId) {
        LogUtils.log(true, "charge支付宝 支付创建订单发起");
        // observeOn sits before filter, so the filter also runs on the main thread and may show
        // toasts and touch the view directly.
        PayNetManager.createPayment(paymentID, channelId).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<HttpResult<PaymentCreateModel>, Boolean>() {
            @Override
            public Boolean call(HttpResult<PaymentCreateModel> result) {
                PaymentCreateModel response = result.getData();
                // An Alipay order is usable only when the call succeeded, data exists, its data
                // string is non-empty and dm_error is 0; anything else takes the error branch and
                // never reaches onNext.
                if (result.isSuccess && response != null && !TextUtils.isEmpty(response.data) && response.dm_error == 0) {
                    return true;
                } else {
                    int errorCode = result.getErrorCode();
                    String errorMsg = result.getErrorMessage();
                    // Error 2008 shows the server's message as is, 604 also logs the user out and
                    // opens the login screen, and every other code shows the generic failure text.
                    if (errorCode == 2008) {
                        ToastHelper.showText(errorMsg);
                    } else if (errorCode == 604) {
                        /**别的地方登录*/
                        /**您的账号已经在其他设备上登陆,请重新登陆*/
                        ToastHelper.showText(errorMsg);
                        UserManager.getInstance().logout();
                        if (context != null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    } else {
                        LogUtils.log(true, "charge支付宝 支付创建订单失败");
                        /**充值失败*/
                        ToastHelper.showText(ContextUtils.getString(R.string.charge_pay_failure));
                    }
                    // Each rejected response stops the loading indicator here, because onNext will
                    // not run for it.
                    view.stopLoadingPay();
                    return false;
                }
            }
        }).subscribe(new Subscriber<HttpResult<PaymentCreateModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network or parsing errors end up here and are only printed.
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<PaymentCreateModel> paymentCreateModelHttpResult) {
                view.stopLoadingPay();
                PaymentCreateModel modelCharge = paymentCreateModelHttpResult.getData();
                // The order number goes into AliPayHandler's static field before payWithAlipay is
                // called; the data string from the same response is what payWithAlipay receives.
                AliPayHandler.orderNo = modelCharge.order;
                PayManager.getInstance().payWithAlipay(modelCharge.data, context);
                LogUtils.log(true, "charge支付宝 支付创建订单成功，调支付宝");
            }
        });
    }

    @Override
    public void createWxOrder(int paymentID, String channelId, String coInOut, String productID) {
        // The checks run in order: client installed, supported API level, then context. Each
        // failure stops the loading indicator and returns before any request is made.
        if (!wxApi.isWXAppInstalled()) {
            /**你的手机未安装微信客户端*/
            ToastHelper.showText(ContextUtils.getString(R.string.share_not_install_tip));
            view.stopLoadingPay();
            return;
        }

        // The installed client's supported API level must reach this fixed threshold; otherwise
        // the user is told to pay with Alipay instead.
        boolean isSupport = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isSupport) {
            /**很抱歉，当前仅支持支付宝，请选择支付宝进行充值*/
            ToastHelper.showText(ContextUtils.getString(R.string.charge_unsupport_choose_another_paymethod));
            view.stopLoadingPay();
            return;
        }

        if (context == null) {
            view.stopLoadingPay();
            return;
        }

        LogUtils.log(true, "charge微信支付创建订单");

        PayNetManager.createWxPayment(paymentID, channelId, coInOut, productID).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<HttpResult<WxPaymentCreateModel>, Boolean>() {
            @Override
            public Boolean call(HttpResult<WxPaymentCreateModel> result) {
                WxPaymentCreateModel response = result.getData();
                // Unlike the Alipay path, no payload field is checked here; only success, non-null
                // data and dm_error 0 are required.
                if (result.isSuccess && response != null && response.dm_error == 0) {
                    return true;
                } else {
                    int errorCode = result.getErrorCode();
                    String errorMsg = result.getErrorMessage();
                    if (errorCode == 2008) {
                        ToastHelper.showText(errorMsg);
                    } else if (604 == result.getErrorCode()) {
                        /**别的地方登录*/
                        /**您的账号已经在其他设备上登陆,请重新登陆*/
                        ToastHelper.showText(errorMsg);
                        UserManager.getInstance().logout();
                        if (context != null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                        LogUtils.log(true, "charge微信支付重新登录");
                    } else {
                        /**充值失败*/
                        ToastHelper.showText(ContextUtils.getString(R.string.charge_pay_failure));
                        LogUtils.log(true, "charge微信支付创建订单失败");
                    }
                    view.stopLoadingPay();
                    return false;
                }
            }
        }).subscribe(new Subscriber<HttpResult<WxPaymentCreateModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult<WxPaymentCreateModel> modelHttpResult) {
                view.stopLoadingPay();
                WxPaymentCreateModel model = modelHttpResult.getData();

                // The order id is placed in WXPayEntryActivity's static field before the payment
                // request is sent.
                WXPayEntryActivity.currentOrderId = model.order;

                // A null context here skips launching WeChat, although the loading indicator was
                // already stopped above.
                if (context != null) {
                    LogUtils.log(true, "charge微信支付创建订单成功 唤起微信支付");
                    WxPayManager.getInstance(context).sendPayment(model);
                }
            }
        });

    }

    @Override
    public void clearSubscriptions() {
        // Clears the shared CompositeSubscription, unsubscribing whatever it holds at that moment.
        subscriptions.clear();
    }

    @Override
    public void loadUserAccount() {

        // Balance is requested for the current user's uid. A failed response is dropped quietly,
        // so setUserAccount is simply not called.
        MainPageNetManager.getBalance(UserManager.getInstance().getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<HttpResult<BalanceModel>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<BalanceModel> result) {
                        BalanceModel response = result.getData();
                        if (result.isSuccess && response != null && response.dm_error == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<HttpResult<BalanceModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<BalanceModel> modelHttpResult) {
                        BalanceModel model = modelHttpResult.getData();
                        view.setUserAccount(model);
                    }
                });
    }


    @Override
    public void loadDiamondPackages() {
        LogUtils.log(true, "开始请求钻石商品列表");
        // The package list passes only when the call succeeded and holds at least one payment; an
        // empty list counts as a failure and asks the view for its retry option.
        PayNetManager.fetchPaymentInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<HttpResult<PaymentInfoListModel>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<PaymentInfoListModel> result) {
                        PaymentInfoListModel response = result.getData();
                        if (result.isSuccess && response != null && !CollectionUtils.isEmpty(response.payments)) {
                            return true;
                        } else {
                            view.showRetryAfterNetRequestFail();
                            LogUtils.log(true, "请求钻石商品列表 失败");
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<HttpResult<PaymentInfoListModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<PaymentInfoListModel> paymentInfoListModelHttpResult) {
                        // Loading is stopped here only on success; the failure path in the filter
                        // shows the retry prompt instead.
                        view.stopLoadingDiamondPackage();
                        PaymentInfoListModel model = paymentInfoListModelHttpResult.getData();

                        view.setDiamondPackage(model);
                        LogUtils.log(true, "请求钻石商品列表 成功，刷新界面");
                    }
                });
    }

}
