/*
 * Base for app modules. Every hook is an empty default, so a subclass overrides only the
 * lifecycle, login and memory callbacks it needs, and isEnabled defaults to true.
 */
package com.wellara.trivia.module;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.trivia.util.ProcessUtils;

/**
 * 模块基类：AppModules 按列表顺序依次调用 onAttach、onAppInit，并转发登录状态和 ComponentCallbacks
 */
public abstract class BaseApplication implements ComponentCallbacks {

    public boolean isEnabled() {
        return true;
    }

    public void onAttach(@NonNull Context base) {
    }

    public void onAppInit(@NonNull Application application) {
    }

    public void onLogin() {
    }

    public void onLogout() {
    }

    public void onUserChanged() {
    }

    /**
     * The answer comes from ProcessUtils; subclasses can check it in their hooks before doing
     * main-process work.
     */
    public boolean isMainProcess() {
        return ProcessUtils.isMainProcess();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
