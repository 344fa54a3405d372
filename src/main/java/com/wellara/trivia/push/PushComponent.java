/*
 * Sets up JPush when the app starts and keeps the push alias in step with the login state. At
 * init, a logged-in user's uid is bound as the alias; otherwise the alias is deleted. After that,
 * onLogin binds it again and onLogout deletes it. JPushInterface.init runs after the alias call
 * and after the crash handler is stopped.
 */
package com.wellara.trivia.push;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.ContextUtils;

/**
 * 极光推送相关
 */

public class PushComponent extends BaseApplication {

    @Override
    public void onAppInit(@NonNull Application application) {
        super.onAppInit(application);
        // Debug logging is turned off, and JPush's own crash handler is stopped before init.
        JPushInterface.setDebugMode(false);
        JPushInterface.stopCrashHandler(ContextUtils.getAppContext());
        if (UserManager.getInstance().isLoggedIn()) {
            bindAlias();
        }else{
            clearAlias();
        }
        JPushInterface.init(ContextUtils.getAppContext());
    }

    private void clearAlias(){
        Log.i("PushComponent", "deleteAlias() called");
        // The second argument is the JPush sequence number; delete uses 2 and bind uses 1.
        JPushInterface.deleteAlias(ContextUtils.getAppContext(), 2);
    }
    private void bindAlias(){
        Log.i("PushComponent", "setAlias: " + UserManager.getInstance().getUid());
        //绑定当前UID为别名
        JPushInterface.setAlias(ContextUtils.getAppContext(), 1, String.valueOf(UserManager.getInstance().getUid()));
    }

    @Override
    public void onLogin() {
        super.onLogin();
        bindAlias();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        clearAlias();
    }
}
