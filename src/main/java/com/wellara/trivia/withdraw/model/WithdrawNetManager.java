/*
 * Builds the withdrawal HTTP requests and hands each to RequestHelper.requestObservable, returning
 * an Rx Observable of an HttpResult built for the expected model class. Each public method fills
 * one private parameter class. The ApiPath annotation on that class picks the URL key and the URL
 * builder. The status and bind calls share one WeChat parameter class and differ only in whether
 * auth_code is set.
 */
package com.wellara.trivia.withdraw.model;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.withdraw.entity.AccountStatusModel;
import com.wellara.trivia.withdraw.entity.BindWechatStatusModel;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;

import rx.Observable;

public class WithdrawNetManager {

    /**
     * Leaves auth_code null, so by the field's rule the WeChat endpoint returns the current
     * account info instead of binding.
     */
    public static Observable<HttpResult<BindWechatStatusModel>> fetchWechatStatus() {
        ReqWechatParam req = new ReqWechatParam();
        return RequestHelper.requestObservable(req,
                new HttpResult(BindWechatStatusModel.class), (byte) 0);
    }

    /**
     * Uses the same endpoint as fetchWechatStatus, and setting auth_code turns it into a bind. A
     * null or empty code would make it a status query instead.
     */
    public static Observable<HttpResult<BindWechatStatusModel>> bindWechat(String code) {
        ReqWechatParam req = new ReqWechatParam();
        req.auth_code = code;
        return RequestHelper.requestObservable(req,
                new HttpResult(BindWechatStatusModel.class), (byte) 0);
    }

    public static Observable<HttpResult<AccountStatusModel>> fetchAccountStatus() {
        ReqConversionParam req = new ReqConversionParam();
        return RequestHelper.requestObservable(req,
                new HttpResult(AccountStatusModel.class), (byte) 0);
    }

    /**
     * The uid is read from UserManager at call time, so the request goes out for whoever is logged
     * in then. The reply is parsed as AccountStatusModel, the same model the status query uses.
     */
    public static Observable<HttpResult<AccountStatusModel>> withdraw(String channel, CharSequence account) {
        ReqWithdrawParam req = new ReqWithdrawParam();
        req.uid = UserManager.getInstance().getUid();
        req.channel = channel;
        // account may be any CharSequence; it is converted to a String here.
        req.channel_account = account == null ? null : account.toString();
        return RequestHelper.requestObservable(req,
                new HttpResult(AccountStatusModel.class), (byte) 0);
    }

    /**
     * The three fields filled in withdraw are this request's values, sent to the endpoint named by
     * this URL key.
     */
    @ApiPath(urlKey = "MEDUSA_CASH_WITHDRAW", builder = InkeDefaultURLBuilder.class)
    private static class ReqWithdrawParam extends ParamEntity {
        public int uid;
        public String channel;
        public String channel_account;
    }

    @ApiPath(urlKey = "MEDUSA_CASH_WECHAT", builder = InkeDefaultURLBuilder.class)
    private static class ReqWechatParam extends ParamEntity {
        public String auth_code;// 微信获取的授权码，auth_code为空时返回微信账号信息，不为空时执行绑定
    }

    /**
     * Declares no fields, so the status request adds no values of its own.
     */
    @ApiPath(urlKey = "MEDUSA_CASH_CONVERSION", builder = InkeDefaultURLBuilder.class)
    private static class ReqConversionParam extends ParamEntity {
    }
}
