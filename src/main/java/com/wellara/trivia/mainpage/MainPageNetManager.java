/*
 * Request layer for the main page: each nested param class carries an ApiPath whose urlKey names
 * the server endpoint and whose builder forms the URL, and each public method fills a param, pairs
 * it with an HttpResult typed to the expected model and returns an rx Observable for the caller to
 * subscribe to. Hall and balance requests go through HttpClient with the application context,
 * while invite requests go through RequestHelper.
 */
package com.wellara.trivia.mainpage;

import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.HallDataModel;
import com.wellara.trivia.mainpage.model.InviteBindModel;
import com.wellara.trivia.mainpage.model.InviteCodeEntity;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.HttpClient;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import org.json.JSONArray;

import rx.Observable;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MainPageNetManager {

    @ApiPath(urlKey = "MEDUSA_HOMEPAGE", builder = InkeDefaultURLBuilder.class)
    private static class ReqMainPageDataParam extends ParamEntity {

    }

    // 提现
    @ApiPath(urlKey = "MEDUSA_CASH_CONVERSION", builder = InkeDefaultURLBuilder.class)
    private static class ReqWithdrawParam implements IParamEntity {
        public String alipay_no;
        public int uid;

        {
            // Instance initializer: uid is read from UserManager when the object is constructed,
            // so it reflects whoever is logged in at that moment.
            uid = UserManager.getInstance().getUid();
        }
    }

    @ApiPath(urlKey = "MEDUSA_V2_HOMEPAGE", builder = InkeDefaultURLBuilder.class)
    private static class ReqHallDataParam extends ParamEntity {

    }

    @ApiPath(urlKey = "MEDUSA_CASH_ACCOUNT", builder = InkeDefaultURLBuilder.class)
    private static class ReqBalanceParam extends ParamEntity {

    }

    @ApiPath(urlKey = "REWARD_GET_TOTAL", builder = InkeDefaultURLBuilder.class)
    private static class ReqShareBounsParam extends ParamEntity {

    }

    @ApiPath(urlKey = "MEDUSA_CASH_CONVERSION", builder = InkeDefaultURLBuilder.class)
    private static class ReqConversionParam extends ParamEntity {

    }

    // ReqSuccessShareInfo, ReqFailShareInfoParam and ReqShareInfoParam share the MEDUSA_SHARE key
    // and differ only in their fields.
    @ApiPath(urlKey = "MEDUSA_SHARE", builder = InkeDefaultURLBuilder.class)
    private static class ReqSuccessShareInfo extends ParamEntity {
        public int version;
        public String scene;
        public float win_money;
    }

    @ApiPath(urlKey = "MEDUSA_SHARE", builder = InkeDefaultURLBuilder.class)
    private static class ReqFailShareInfoParam extends ParamEntity {
        //场次
        public String game_id;
        public String serial_num;
        public String scene;
        public int version;
        public String question;
        public JSONArray answer;
        public String fail_type;
    }

    @ApiPath(urlKey = "MEDUSA_SHARE", builder = InkeDefaultURLBuilder.class)
    private static class ReqShareInfoParam extends ParamEntity {

        public int version;
        public String scene;
    }

    @ApiPath(urlKey = "MEDUSA_STREAM_ADDR", builder = InkeDefaultURLBuilder.class)
    private static class PlayerAddressParam extends ParamEntity {

    }

    // Built by getInviteStatus, which fills uid and first_login.
    @ApiPath(urlKey = "INVITE_CODE_STATUS", builder = InkeDefaultURLBuilder.class)
    private static class InviteStatusParam extends ParamEntity {
        public int uid;
        /**
         * 1-首次登录
         */
        public int first_login;
    }

    @ApiPath(urlKey = "BIND_INVITE_CODE", builder = InkeDefaultURLBuilder.class)
    private static class InviteCodeBindParam extends ParamEntity {
        public String code;
    }

    @ApiPath(urlKey = "QUERY_INVITE_CODE", builder = InkeDefaultURLBuilder.class)
    private static class ReqInviteCodeParam extends ParamEntity {

    }


    public static Observable<HttpResult<HallDataModel>> getHallData(int version) {
        ReqHallDataParam param = new ReqHallDataParam();
        // The result is created with HallDataModel.class, matching the Observable's type
        // parameter; the param holds no fields, so only its ApiPath decides the request.
        HttpResult result = new HttpResult<>(HallDataModel.class);
        return HttpClient.getInstance(ContextUtils.getAppContext())
                .request(param, result, null, (byte) 0);
    }

    public static Observable<HttpResult<BalanceModel>> getBalance(int version) {
        ReqBalanceParam param = new ReqBalanceParam();
        // Same shape as getHallData, typed to BalanceModel against the MEDUSA_CASH_ACCOUNT
        // endpoint.
        HttpResult result = new HttpResult<>(BalanceModel.class);
        return HttpClient.getInstance(ContextUtils.getAppContext())
                .request(param, result, null, (byte) 0);
    }

    public static Observable<HttpResult<InviteStatusModel>> getInviteStatus() {
        InviteStatusParam param = new InviteStatusParam();
        // uid is read at call time, so it matches the user logged in when the request is built.
        param.uid = UserManager.getInstance().getUid();
        LoginResultModel model = UserManager.getInstance().getLoginResult();
        // With no stored login result first_login keeps its default 0; otherwise true maps to 1
        // and false to 0, e.g. a fresh first login gives first_login=1.
        if (model != null) {
            param.first_login = model.first_login ? 1 : 0;
        }
        // Unlike the hall and balance calls, invite requests go through
        // RequestHelper.requestObservable with the same trailing byte argument 0.
        return RequestHelper.requestObservable(param, new HttpResult(InviteStatusModel.class), (byte) 0);
    }

    public static Observable<HttpResult<InviteBindModel>> bindInviteCode(String code) {
        InviteCodeBindParam param = new InviteCodeBindParam();
        // The code is stored as given; no trimming or empty check happens here.
        param.code = code;
        return RequestHelper.requestObservable(param, new HttpResult(InviteBindModel.class), (byte) 0);
    }

    public static Observable<HttpResult<InviteCodeEntity>> getInviteCode() {
        // Takes no input; the ApiPath on ReqInviteCodeParam alone selects the query.
        return RequestHelper.requestObservable(new ReqInviteCodeParam(), new HttpResult(InviteCodeEntity.class), (byte) 0);
    }
}
