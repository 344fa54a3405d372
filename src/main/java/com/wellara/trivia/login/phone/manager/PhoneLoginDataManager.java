/*
 * Builds the phone-login network requests as Rx streams through one eagerly created singleton.
 * Each public method fills a private parameter class whose ApiPath annotation names the URL key
 * and the URL builder. The method then hands that object to RequestHelper.requestObservable,
 * together with an HttpResult template of the expected entity class. The class keeps no state
 * between calls.
 */
package com.wellara.trivia.login.phone.manager;

import com.wellara.trivia.login.phone.entity.ShortCodeModel;
import com.wellara.trivia.login.phone.entity.TokenGetEntity;
import com.wellara.trivia.login.phone.entity.UserCheckPasswordEntity;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.user.account.LoginResultModel;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

public class PhoneLoginDataManager {
    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final PhoneLoginDataManager instance = new PhoneLoginDataManager();

    public static PhoneLoginDataManager getInstance() {
        return instance;
    }

    private PhoneLoginDataManager() {
    }

    /**
     * The token request carries no fields; only its annotation selects the endpoint.
     */
    public Observable<HttpResult<TokenGetEntity>> getToken() {
        return RequestHelper.requestObservable(new ReqGetTokenParam(),
                new HttpResult<TokenGetEntity>(TokenGetEntity.class), (byte) 0);
    }

    /**
     * The result carries the has_password and is_registed flags for the given open_id.
     */
    public Observable<HttpResult<UserCheckPasswordEntity>> checkPassword(String open_id) {
        ReqCheckPasswordParam param = new ReqCheckPasswordParam();
        param.open_id = open_id;
        return RequestHelper.requestObservable(param,
                new HttpResult<UserCheckPasswordEntity>(UserCheckPasswordEntity.class), (byte) 0);
    }

    /**
     * Copies every argument unchanged; callers such as PhoneLoginApiImpl pass an already hashed
     * password.
     */
    public Observable<HttpResult<BaseModel>> updatePassword(String open_id, String token, String code, String request_id, String password,
                                                   String action, String dial_code) {
        ReqUpdatePasswordParam param = new ReqUpdatePasswordParam();
        param.open_id = open_id;
        param.token = token;
        param.code = code;
        param.request_id = request_id;
        param.password = password;
        param.action = action;
        param.dial_code = dial_code;

        return RequestHelper.requestObservable(param,
                new HttpResult<BaseModel>(BaseModel.class), (byte) 0);
    }

    /**
     * Same pattern as updatePassword, but the result is parsed as a LoginResultModel.
     */
    public Observable<HttpResult<LoginResultModel>> loginWithPassword(String open_id, String dial_code, String token, String password) {
        ReqPasswordLoginParam param = new ReqPasswordLoginParam();
        param.open_id = open_id;
        param.dial_code = dial_code;
        param.token = token;
        param.password = password;
        return RequestHelper.requestObservable(param, new HttpResult<LoginResultModel>(LoginResultModel.class), (byte) 0);
    }

    public Observable<HttpResult<ShortCodeModel>> sendSmsCode(String dial_code, String phone) {
        ReqSmsCodeParam param = new ReqSmsCodeParam();
        // The dial code goes into the region field, not into a dial_code field as in the other
        // requests.
        param.region = dial_code;
        param.phone = phone;
        return RequestHelper.requestObservable(param, new HttpResult<ShortCodeModel>(ShortCodeModel.class), (byte) 0);

    }

    /**
     * The code argument is stored as open_id, and the phone, code and request_id fields of
     * ReqLoginParam stay null here.
     */
    public Observable<HttpResult<LoginResultModel>> login(String platform, String code) {
        ReqLoginParam param = new ReqLoginParam();
        param.open_id = code;
        param.platform = platform;
        return RequestHelper.requestObservable(param, new HttpResult<LoginResultModel>(LoginResultModel.class), (byte) 0);
    }

    /**
     * Parameter classes hold only request fields and are built solely by the methods above.
     */
    @RequestAnnotations.ApiPath(urlKey = "USER_GET_TOKEN", builder = InkeDefaultURLBuilder.class)
    private static class ReqGetTokenParam implements IParamEntity {
    }

    @RequestAnnotations.ApiPath(urlKey = "USER_CHECK_PASSWORD", builder = InkeDefaultURLBuilder.class)
    private static class ReqCheckPasswordParam implements IParamEntity {
        public String open_id;
    }

    @RequestAnnotations.ApiPath(urlKey = "USER_UPDATE_LOGIN_PASSWORD", builder = InkeDefaultURLBuilder.class)
    private static class ReqUpdatePasswordParam implements IParamEntity {
        public String open_id;
        public String token;
        public String code;
        public String request_id;
        public String password;
        public String action;
        public String dial_code;
    }

    @RequestAnnotations.ApiPath(urlKey = "USER_PASSWORD_LOGIN", builder = InkeDefaultURLBuilder.class)
    private static class ReqPasswordLoginParam implements IParamEntity {
        public String open_id;
        public String dial_code;
        public String token;
        public String password;
    }


    /**
     * The SMS and plain login requests use MEDUSA_ URL keys rather than USER_ keys, with the same
     * builder.
     */
    @RequestAnnotations.ApiPath(urlKey = "MEDUSA_VERIFICATION_CODE", builder = InkeDefaultURLBuilder.class)
    private static class ReqSmsCodeParam implements IParamEntity {
        public String region;
        public String phone;
    }

    @RequestAnnotations.ApiPath(urlKey = "MEDUSA_LOGIN", builder = InkeDefaultURLBuilder.class)
    private static class ReqLoginParam implements IParamEntity {
        public String open_id;
        public String phone;
        public String code;
        public String platform;
        public String request_id;
    }
}
