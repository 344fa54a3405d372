/*
 * Holds a fixed, ordered list of app modules and drives each one through the application lifecycle
 * in list order. The application calls attachContext first, from attachBaseContext, and init
 * later, from onCreate. Each of those steps skips any module whose isEnabled returns false. In the
 * main process, init also adds one user-state listener that forwards login and logout to the
 * modules. The list is static and built once, so every pass works on the same module instances.
 */
package com.wellara.trivia;

import android.app.Application;
import android.content.Context;

import com.wellara.trivia.config.ConfigModule;
import com.wellara.trivia.connection.ConnectionModule;
import com.wellara.trivia.login.LoginApplication;
import com.wellara.trivia.message.MessageModule;
import com.wellara.trivia.module.BaseApplication;
import com.wellara.trivia.network.NetworkModule;
import com.wellara.trivia.network.keylink.KeyLinkInitializer;
import com.wellara.trivia.push.PushComponent;
import com.wellara.trivia.serviceinfo.ServiceInfoModule;
import com.wellara.trivia.track.TrackModule;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.UserModule;
import com.wellara.trivia.user.UserStateAdapter;
import com.wellara.trivia.util.ProcessUtils;
import com.wellara.trivia.util.TriviaApplicationDelegate;

import java.util.Arrays;
import java.util.List;

/**
 * 模块管理类
 */
class AppModules {
    //模块实例管理列表
    private static final List<? extends BaseApplication> MODULES =
        Arrays.asList(
                new TriviaApplicationDelegate(),
                new ServiceInfoModule(),
                //网络相关
                new NetworkModule(),
                //push
                new com.wellara.trivia.push.PushComponent(),
                new ConnectionModule(),
                //埋点初始化
                new TrackModule(),
                //分享初始化
                new SocialModule(),
                //用户初始化
                new UserModule(),
                //APP更新初始化
                new com.wellara.trivia.update.UpdateApplication(),
                //消息模块
                new MessageModule(),
                new LoginApplication(),
                //长连接
                new KeyLinkInitializer(),
                new ConfigModule(),
                new com.wellara.trivia.rn_update.RnUpdateApplication(),
                //游戏模块初始化
                new com.wellara.trivia.game.GameModule()
        );

    /**
     * 附加模块实例
     *
     * @param context 应用上下文
     */
    static void attachContext(Context context) {
        // List order is attach order, so a module placed earlier attaches before every module
        // after it.
        for (BaseApplication module : MODULES) {
            attachModule(context, module);
        }
    }

    /**
     * 附加模块实例，执行 {@link BaseApplication#onAttach(Context)} 方法
     *
     * @param context 应用上下文
     * @param module 模块实例
     */
    private static void attachModule(Context context, BaseApplication module) {
        if (module.isEnabled()) {
            module.onAttach(context);
        }
    }

    /**
     * 初始化模块
     *
     * @param application 应用
     */
    static void init(Application application) {
        // Every enabled module finishes onAppInit before any module is registered for component
        // callbacks. So no memory or configuration callback reaches a module before all modules
        // have initialized.
        for (BaseApplication module : MODULES) {
            initModule(application, module);
        }

        for (BaseApplication module : MODULES) {
            registerComponentCallback(application, module);
        }

        // 登陆状态转发到各模块
        if (ProcessUtils.isMainProcess()) {
            // Only the main process adds this listener, so other processes never get onLogin or
            // onLogout from here.
            UserManager.getInstance().addListener(new UserStateAdapter() {
                @Override
                public void onLoginSuccess() {
                    // Forwarded in list order to every listed module, with no isEnabled check,
                    // unlike attach and init.
                    for (BaseApplication module : MODULES) {
                        module.onLogin();
                    }
                }

                @Override
                public void onLogoutSuccess() {
                    for (BaseApplication module : MODULES) {
                        module.onLogout();
                    }
                }
            });
        }
    }

    /**
     * 初始化模块实例
     * 执行 {@link BaseApplication#onAppInit(Application)} 方法
     *
     * @param application 应用
     * @param module 模块实例
     */
    private static void initModule(Application application, BaseApplication module) {
        if (module.isEnabled()) {
            module.onAppInit(application);
        }
    }

    /**
     * 模块实例注册 Components TrimMemory、LowMemory、Configuration 发生变化的回调
     *
     * @param application 应用程序
     * @param module 模块实例
     */
    private static void registerComponentCallback(Application application, BaseApplication module) {
        if (module.isEnabled()) {
            // registerComponentCallbacks takes a ComponentCallbacks, so the module itself receives
            // trim-memory, low-memory and configuration-change events.
            application.registerComponentCallbacks(module);
        }
    }
}
