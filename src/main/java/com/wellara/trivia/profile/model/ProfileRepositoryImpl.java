/*
 * Implements the profile contract on top of RxJava requests. Each call goes through the
 * ProfileRequester singleton, moves delivery to the Android main thread, and turns the single
 * HttpResult into one onSuccess or onFail call on the caller's LoginCallback. A transport error
 * and a null result both become the app's generic network-error string. A server-side failure
 * passes the server's own error message on. updateSex returns its observable instead of
 * subscribing, and when the server reports success it writes the new sex into UserManager's
 * current user.
 */
package com.wellara.trivia.profile.model;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.profile.entity.UserProfileModel;
import com.wellara.trivia.profile.model.api.ProfileApiRequests;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProfileRepositoryImpl implements ProfileRepository {

    @Override
    public void updateProfile(String nickValue, int sex, String portrait, final LoginCallback<BaseModel> callback) {
        // Results are observed on the main thread, so the callback runs there. onCompleted does
        // nothing because every outcome is already reported from onNext or onError.
        ProfileRequester.getInstance().updateProfile(nickValue, sex, portrait)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BaseModel>) o);
                    }

                    private void handleResult(HttpResult<BaseModel> result) {
                        if (result != null) {
                            // Success needs both the isSuccess flag and a non-null entity. A
                            // success flag with no entity still goes to onFail with the result's
                            // error message.
                            if (result.isSuccess && result.getResultEntity() != null) {
                                callback.onSuccess(result.getResultEntity());
                            } else {
                                callback.onFail(result.getErrorMessage());
                            }
                        } else {
                            callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                        }
                    }
                });
    }

    /**
     * Not part of the interface, and it does not subscribe itself. The side effect in doOnNext
     * runs for each emitted result, on whatever thread emits it, before the caller's subscriber
     * sees the item.
     */
    public Observable<HttpResult<BaseModel>> updateSex(final int sex) {
        return ProfileApiRequests.updateSex(sex).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handleResult((HttpResult<BaseModel>) o);
            }

            private void handleResult(HttpResult<BaseModel> result) {
                // Only a successful result changes local state. The current user's sex is set to
                // the value that was sent, not a value read back from the response.
                if (result != null && result.isSuccess) {
                    UserModel model = UserManager.getInstance().getCurrentUser();
                    if (model != null) {
                        model.sex = sex;
                    }
                    UserManager.getInstance().updateUser(model);
                }
            }
        });
    }

    @Override
    public void getUserInfo(final LoginCallback<UserModel> callback) {
        ProfileRequester.getInstance().fetchCurrentProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<UserProfileModel>) o);
                    }

                    private void handleResult(HttpResult<UserProfileModel> result) {
                        if (result != null && result.isSuccess && result.getResultEntity() != null) {
                            UserProfileModel model = result.getResultEntity();
                            // Only the first entry of infos is used. An empty list falls through
                            // to onFail with the result's error message, even though the request
                            // itself succeeded.
                            if (!CollectionUtils.isEmpty(model.infos)) {
                                UserModel userModel = model.infos.get(0).getUserModel();
                                if (userModel != null) {
                                    callback.onSuccess(userModel);
                                    return;
                                }
                            }
                            callback.onFail(result.getErrorMessage());
                        } else {
                            callback.onFail(ContextUtils.getString(R.string.global_default_network_error));
                        }
                    }
                });
    }
}
