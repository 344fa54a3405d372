/*
 * Eagerly created singleton that forwards profile calls to ProfileApiRequests. Its syncCurrentUser
 * method fetches the current user's profile and stores it into UserManager without reporting
 * anything back to the caller.
 */
package com.wellara.trivia.profile.model.api;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.profile.entity.UserProfileModel;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Observable;
import rx.Subscriber;

public class ProfileRequester {
    private static final ProfileRequester INSTANCE = new ProfileRequester();

    public static ProfileRequester getInstance() {
        return INSTANCE;
    }

    private ProfileRequester() {}

    public Observable<HttpResult<BaseModel>> updateProfile(String nickValue, int sex, String portrait) {
        return ProfileApiRequests.updateProfile(nickValue, sex, portrait);
    }

    /**
     * Fire-and-forget: no observeOn is applied, so the UserManager update runs on the thread that
     * emits the result. Errors and completion are silently ignored.
     */
    public void syncCurrentUser() {
        ProfileApiRequests
                .fetchCurrentProfile()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<UserProfileModel>) o);
                    }

                    private void handleResult(HttpResult<UserProfileModel> result) {
                        if (result != null && result.isSuccess && result.getResultEntity() != null) {
                            UserProfileModel model = result.getResultEntity();
                            // Only the first entry of infos is applied. A failed result, a null
                            // entity or an empty list leaves the stored user untouched.
                            if (!CollectionUtils.isEmpty(model.infos)) {
                                UserModel userModel = model.infos.get(0).getUserModel();
                                if (userModel != null) {
                                    // UserManager receives a fresh UserModel that holds only uid,
                                    // sex, portrait and nick.
                                    UserManager.getInstance().updateUser(userModel);
                                }
                            }
                        }
                    }
                });
    }

    public Observable<HttpResult<UserProfileModel>> fetchCurrentProfile() {
        return ProfileApiRequests.fetchCurrentProfile();
    }
}
