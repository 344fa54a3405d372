/*
 * Callbacks from UserManager, run on the thread that changed state; prepare and success calls
 * bracket each login and logout.
 */
package com.wellara.trivia.user;

import android.support.annotation.Nullable;

import com.wellara.trivia.user.account.UserModel;

public interface UserStateListener {

    void onPrepareLogin();
    void onLoginSuccess();

    void onPrepareLogout();
    void onLogoutSuccess();

    void onUserChanged(@Nullable UserModel oldUser, @Nullable UserModel newUser);
}
