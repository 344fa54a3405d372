/*
 * Contract for profile operations that report through a LoginCallback: updating nick, sex and
 * portrait, and loading the current user.
 */
package com.wellara.trivia.profile.model;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.user.account.UserModel;

public interface ProfileRepository {

    void updateProfile(String nickValue, int sex, String portrait, LoginCallback<BaseModel> callback);

    void getUserInfo(LoginCallback<UserModel> callback);
}
