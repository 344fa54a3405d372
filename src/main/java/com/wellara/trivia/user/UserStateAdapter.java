/*
 * Implements every UserStateListener callback by logging a short message, so a subclass overrides
 * only the events it needs. An override drops that log unless it calls super.
 */
package com.wellara.trivia.user;

import android.support.annotation.Nullable;

import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.log.LogUtils;

public abstract class UserStateAdapter implements UserStateListener {
    @Override
    public void onPrepareLogin() {
        LogUtils.info("准备登陆");
    }

    @Override
    public void onLoginSuccess() {
        LogUtils.info("登陆成功了");
    }

    @Override
    public void onPrepareLogout() {
        LogUtils.info("准备登出");
    }

    @Override
    public void onLogoutSuccess() {
        LogUtils.info("登出成功了");
    }

    @Override
    public void onUserChanged(@Nullable UserModel oldUser, @Nullable UserModel newUser) {
        LogUtils.info("用户登陆信息更新了，old: %s, new: %s", oldUser, newUser);
    }
}
