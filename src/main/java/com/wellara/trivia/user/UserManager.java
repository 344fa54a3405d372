/*
 * Keeps the one logged-in session and its user profile, caching each in memory and in the default
 * Pickles store. Registered listeners hear about login, logout and profile changes. Each
 * notification runs on the caller's thread over a snapshot of the listeners taken under the
 * manager's lock, so listeners run without holding it. Login and logout each send a prepare
 * callback before changing storage and a success callback after.
 */
package com.wellara.trivia.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;

import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.Pickles;
import com.quavatro.ingkee.base.utils.guava.Preconditions;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

/**
 * 用户登陆管理类
 */

public class UserManager {

    /**
     * Created eagerly; the private constructor makes getInstance the only way in.
     */
    private static final UserManager INSTANCE = new UserManager();

    /**
     * Keeps registration order for callbacks and ignores a listener added twice.
     */
    private final Set<UserStateListener> listeners = new LinkedHashSet<>();
    private final UserModelCache userModelCache = new UserModelCache();
    private final LoginResultCache loginResultCache = new LoginResultCache();

    private UserManager() {}

    private String channel;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** 邀请码：主页拉取后经 setChannel 保存 */
    public String getInviteCode() {
        return channel;
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(@NonNull UserStateListener listener) {
        listeners.add(Preconditions.checkNotNull(listener));
    }

    private static final Action1<UserStateListener> prepareLoginAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener listener) {
            listener.onPrepareLogin();
        }
    };

    private static final Action1<UserStateListener> loginSuccessAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener listener) {
            listener.onLoginSuccess();
        }
    };

    private static final Action1<UserStateListener> prepareLogoutAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener listener) {
            listener.onPrepareLogout();
        }
    };

    private static final Action1<UserStateListener> logoutSuccessAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener listener) {
            listener.onLogoutSuccess();
        }
    };

    /**
     * Copying under the lock means a listener may call addListener or other synchronized methods
     * from its callback without deadlock or concurrent modification.
     */
    private void notifyListeners(Action1<UserStateListener> action) {
        List<UserStateListener> copy;
        synchronized (this) {
            // 复制一份再回调，回调时不持有锁
            copy = new ArrayList<>(listeners);
        }
        for (UserStateListener listener : copy) {
            action.call(listener);
        }
    }

    /**
     * The lock is reentrant, so the nested synchronized getLoginResult call is fine; a stored
     * result with uid 0 or an empty session counts as logged out.
     */
    public boolean isLoggedIn() {
        synchronized (this) {
            LoginResultModel loginResult = getLoginResult();
            return loginResult != null && isValidLogin(loginResult);
        }
    }

    /**
     * For an invalid result this logs a trace, notifies no one and returns false. Otherwise
     * listeners get onPrepareLogin, then the result is saved and the Ntalker login starts, then
     * onLoginSuccess, and it returns true.
     */
    public boolean login(@NonNull LoginResultModel loginResult) {
        if (!isValidLogin(loginResult)) {
            LogUtils.trace(new RuntimeException("TRACE"), "登陆信息非法 loginResult: %s", loginResult);
        } else {
            notifyListeners(prepareLoginAction);
            synchronized (this) {
                int oldUid = getUid();
                // Switching from one valid uid to another removes the previous account's cached
                // profile; logging in again with the same uid keeps it.
                if (isValidUid(oldUid) && loginResult.uid != oldUid) {
                    userModelCache.clear(oldUid);
                }
                loginResultCache.save(loginResult);
                // The uid is passed as both SDK arguments; the callbacks only log and do not
                // change the return value.
                Ntalker.getInstance().login(Integer.toString(loginResult.uid), Integer.toString(loginResult.uid), new NtalkerCoreCallback() {
                    @Override
                    public void successed() {
                        Log.d("小能SDK", "登录成功!");
                    }

                    @Override
                    public void failed(int code) {
                        Log.d("小能SDK", "登录失败! code = " + Integer.toString(code));
                    }
                });
            }
            notifyListeners(loginSuccessAction);
            return true;
        }
        return false;
    }

    public void logout() {
        // Does nothing when logged out. getUid must be read before loginResultCache.clear, because
        // once the login is gone it returns 0 and the profile key is lost.
        if (isLoggedIn()) {
            notifyListeners(prepareLogoutAction);
            synchronized (this) {
                int oldUid = getUid();
                userModelCache.clear(oldUid);
                loginResultCache.clear();
            }
            notifyListeners(logoutSuccessAction);
            Ntalker.getInstance().logout();
        }
    }

    /**
     * A null user clears the stored profile; a non-null one goes through the login and uid checks.
     */
    public boolean updateUser(@Nullable UserModel user) {
        return null == user ? clearUser() : doUpdateUser(user);
    }

    private boolean doUpdateUser(UserModel user) {
        if (!isLoggedIn()) {
            LogUtils.warn("非登陆状态，不能更新用户信息， model: %s", user);
        } else if (isValidUser(user)) {
            // Listeners get onUserChanged with the previous profile before the uid check and save
            // below.
            final UserModel oldUser = getCurrentUser();
            notifyUserChanged(user, oldUser);
            synchronized (this) {
                int uid = getUid();
                // A user whose uid differs from the login's uid is logged as an error and not
                // stored, so the method returns false.
                if (user.uid != uid) {
                    LogUtils.error("要更新的UserModel: %s 和 LoginResult: %s  id 不匹配", user, getLoginResult());
                } else {
                    userModelCache.saveUser(uid, user);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true even when there was no profile to remove.
     */
    private boolean clearUser() {
        final UserModel oldUser = getCurrentUser();
        notifyUserChanged(null, oldUser);
        synchronized (this) {
            // oldUser is null when logged out or when nothing is cached; then nothing is removed.
            if (oldUser != null) userModelCache.clear(oldUser.uid);
        }
        return true;
    }

    private void notifyUserChanged(@Nullable UserModel newUser, UserModel oldUser) {
        List<UserStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(this.listeners);
        }
        for (UserStateListener listener : copy) {
            listener.onUserChanged(oldUser, newUser);
        }
    }

    public boolean isValidUser(@Nullable UserModel user) {
        return user != null && user.uid != 0;
    }

    public boolean isValidLogin(@Nullable LoginResultModel loginResult) {
        return loginResult != null && isValidUid(loginResult.uid) &&  !TextUtils.isEmpty(loginResult.session);
    }

    public boolean isValidUid(int uid) {
        return uid != 0;
    }

    /**
     * Returns 0 when logged out, the same value isValidUid rejects.
     */
    public int getUid() {
        synchronized (this) {
            if (!isLoggedIn()) return 0;
            LoginResultModel loginResult = getLoginResult();
            return loginResult != null? loginResult.uid : 0;
        }
    }

    /**
     * Null when logged out, or when no profile for this uid is in memory or in storage.
     */
    @Nullable
    public UserModel getCurrentUser() {
        synchronized (this) {
            if (!isLoggedIn()) {
                return null;
            }
            final int uid = getUid();
            return userModelCache.getUser(uid);
        }
    }

    @Nullable
    public LoginResultModel getLoginResult() {
        synchronized (this) {
            return loginResultCache.load();
        }
    }

    public String getSession() {
        if (!isLoggedIn()) return "";
        LoginResultModel loginResult = getLoginResult();
        return loginResult == null ? "" : loginResult.session;
    }

    /**
     * Holds one profile in memory; a request for a different uid reloads from the store under that
     * uid's key.
     */
    private static class UserModelCache {

        private volatile UserModel user;

        @Nullable
        UserModel getUser(int nUid) {
            if (user == null || user.uid != nUid) {
                // A failed load is swallowed and the current field value is returned.
                try {
                    user = Pickles.getDefaultPickle().load(keyFor(nUid), UserModel.class);
                } catch (Exception e) {

                }
            }
            return user;
        }

        void clear(int oldUid) {
            user = null;
            if (oldUid != 0) {
                Pickles.getDefaultPickle().remove(keyFor(oldUid));
            }
        }

        void saveUser(int uid, UserModel model) {
            user = model;
            Pickles.getDefaultPickle().save(keyFor(uid), model);
        }

        /**
         * The key is the uid XORed with a fixed mask, in decimal; XOR with a constant is
         * one-to-one, so distinct uids never share a key.
         */
        private String keyFor(int nUid) {
            return String.valueOf(0x1234 ^ nUid);
        }
    }

    private static class LoginResultCache {
        private volatile LoginResultModel loginResult;

        LoginResultModel load() {
            // Storage is read only while the field is null, so after the first hit the in-memory
            // copy is used.
            if (loginResult == null) {
                try {
                    loginResult = Pickles.getDefaultPickle().load(getStorageKey(), LoginResultModel.class);
                } catch (Exception e) {

                }
            }
            return loginResult;
        }

        private String getStorageKey() {
            return "login_result";
        }

        void save(@NonNull LoginResultModel loginResult) {
            // Compares by reference: saving the exact object already held skips the write, while
            // an equal but distinct object is written again.
            if (this.loginResult == null || this.loginResult != loginResult) {
                this.loginResult = loginResult;
                Pickles.getDefaultPickle().save(getStorageKey(), loginResult);
            }
        }

        void clear() {
            loginResult = null;
            Pickles.getDefaultPickle().remove(getStorageKey());
        }
    }

}
