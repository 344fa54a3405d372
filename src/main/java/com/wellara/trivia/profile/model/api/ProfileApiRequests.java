/*
 * Builds the request parameter objects for profile calls and hands them to RequestHelper, which
 * returns an observable of the typed HttpResult. The current user's id is read from UserManager at
 * the moment each update or current-profile request is built.
 */
package com.wellara.trivia.profile.model.api;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.profile.entity.UserProfileModel;
import com.wellara.trivia.profile.model.param.UserProfileParam;
import com.wellara.trivia.profile.model.param.UserProfileUpdateParam;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;

public class ProfileApiRequests {
    public static Observable<HttpResult<BaseModel>> updateProfile(String nickValue, int sex, String portrait) {
        UserProfileUpdateParam param = new UserProfileUpdateParam();
        param.nick = nickValue;
        param.sex = sex;
        param.uid = UserManager.getInstance().getUid();
        param.portrait = portrait;
        return RequestHelper.requestObservable(param, new HttpResult(BaseModel.class), (byte) 0);
    }

    /**
     * Sends the same parameter type as updateProfile but sets only uid and sex, leaving nick and
     * portrait null.
     */
    public static Observable<HttpResult<BaseModel>> updateSex(int sex) {
        UserProfileUpdateParam param = new UserProfileUpdateParam();
        param.uid = UserManager.getInstance().getUid();
        param.sex = sex;
        return RequestHelper.requestObservable(param, new HttpResult(BaseModel.class), (byte) 0);
    }

    /**
     * Takes a single int id and copies it into the uids field of the lookup parameter.
     */
    public static Observable<HttpResult<UserProfileModel>> fetchProfile(int uids) {
        UserProfileParam param = new UserProfileParam();
        param.uids = uids;
        return RequestHelper.requestObservable(param, new HttpResult(UserProfileModel.class), (byte) 0);
    }

    public static Observable<HttpResult<UserProfileModel>> fetchCurrentProfile() {
        return fetchProfile(UserManager.getInstance().getUid());
    }
}
