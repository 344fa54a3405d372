/*
 * Contract between the profile screen and its presenter. The View receives user data, the chosen
 * gender, save results and errors. The Presenter loads the user, saves the nickname, shows the
 * gender picker and uploads a portrait. UserProfileFragment and ProfilePresenter implement the two
 * sides.
 */
package com.wellara.trivia.profile;

import android.content.Context;

import com.wellara.trivia.base.BaseView;
import com.wellara.trivia.base.Callback;
import com.wellara.trivia.user.account.UserModel;

/**
 * 用户资料
 */

public interface ProfileContract {
    interface View extends BaseView<Presenter> {
        void showGender(int sex);
        void showUserInfo(UserModel user);
        void onLoadError(String msg);
        void onSaveTakeEffect(String url);
        void showError(String msg);
        void onSaveSuccess();
        void showToast(String msg);
    }

    interface Presenter extends Callback {
        void showGenderDialog(Context context);
        void saveNick(String nick);
        void loadUserInfo();
        void uploadPortrait(String localUrl);
    }
}
