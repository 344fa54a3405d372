/*
 * Connects the withdraw view to the network calls in WithdrawPrefs. Each of the four actions
 * subscribes to its Observable and moves delivery onto the Android main thread. It then casts the
 * raw emitted object to the expected HttpResult and passes its data to the matching view method.
 * The view reference is the only shared state: call() clears it, and every callback checks it for
 * null first, so replies that arrive after teardown do nothing.
 */
package com.wellara.trivia.withdraw.model;

import com.wellara.trivia.R;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.withdraw.WithdrawContract;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.cast.CastUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WithdrawPresenter implements WithdrawContract.Presenter {

    private WithdrawContract.View2 view;

    /**
     * Registers itself with the view at once, so the view can call this presenter as soon as
     * construction finishes.
     */
    public WithdrawPresenter(WithdrawContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Subscriptions are not cancelled here. Their callbacks still fire, but they find the view
     * null and skip it.
     */
    @Override
    public void call() {
        this.view = null;
    }

    @Override
    public void loadAccountStatus() {
        // The Subscriber is raw, so onNext receives an Object and casts it. A failed request
        // reaches only the empty onError, and the view is not told.
        WithdrawPrefs.getInstance().fetchAccountStatus().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        accountStatusCallBack((HttpResult<AccountStatusModel>) o);
                    }

                    /**
                     * 提现账户状态
                     */
                    public void accountStatusCallBack(HttpResult<AccountStatusModel> result) {
                        // Both the result and the view must be present. CastUtils.cast then
                        // converts getData() to AccountStatusModel for display.
                        if (result != null && view != null) {
                            view.showAccountStatus(CastUtils.cast(result.getData(), AccountStatusModel.class));
                        }
                    }
                });
    }

    @Override
    public void loadWechatStatus() {
        // Mirrors loadAccountStatus for the WeChat binding state, and a failure is likewise
        // dropped.
        WithdrawPrefs.getInstance().fetchWechatStatus().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        fetchWechatCallBack((HttpResult<BindWechatStatusModel>) o);
                    }

                    /**
                     * 是否绑定微信
                     */
                    public void fetchWechatCallBack(HttpResult<BindWechatStatusModel> result) {
                        if (result != null && view != null) {
                            view.showWechatStatus(CastUtils.cast(result.getData(), BindWechatStatusModel.class));
                        }
                    }
                });
    }

    @Override
    public void withdraw(String channel, CharSequence account) {
        // The view is told through onNext. If the request fails, a network-error toast is shown
        // instead.
        WithdrawPrefs.getInstance().withdraw(channel, account).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is shown only while a view is attached, even though the toast
                        // call does not use the view.
                        if (view != null) {
                            ToastHelper.showText(ContextUtils.getString(R.string.global_default_network_error));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        withdrawCallBack((HttpResult<AccountStatusModel>) o);
                    }

                    /**
                     * 是否提现成功
                     */
                    public void withdrawCallBack(HttpResult<AccountStatusModel> result) {
                        // The outcome is shown through showWithdrawResult, which gets the same
                        // AccountStatusModel type as the status load.
                        if (result != null && view != null) {
                            view.showWithdrawResult(CastUtils.cast(result.getData(), AccountStatusModel.class));
                        }
                    }
                });
    }

    @Override
    public void bindWechat(String code) {
        // Follows the same flow as withdraw: an error becomes the generic network toast, and a
        // reply goes to showBindWechatResult.
        WithdrawPrefs.getInstance().bindWechat(code).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            ToastHelper.showText(ContextUtils.getString(R.string.global_default_network_error));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onWechatBound((HttpResult<BindWechatStatusModel>) o);
                    }

                    /**
                     * 是否绑定微信
                     */
                    public void onWechatBound(HttpResult<BindWechatStatusModel> result) {
                        if (result != null && view != null) {
                            view.showBindWechatResult(CastUtils.cast(result.getData(), BindWechatStatusModel.class));
                        }
                    }
                });
    }
}
