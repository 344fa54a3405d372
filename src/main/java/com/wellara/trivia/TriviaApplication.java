/*
 * Application that serves one React Native host to React screens and passes its attach and create
 * stages to AppModules.
 */
package com.wellara.trivia;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.rx.RxInitializer;
import com.wellara.trivia.react.TriviaReactNativeHost;

public class TriviaApplication extends Application implements ReactApplication {

    // React 页面（BaseReactActivity、RnBitmapGetDialog）从应用取 React 宿主
    private final ReactNativeHost reactNativeHost = new TriviaReactNativeHost(this);

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public TriviaApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed right after the base context is attached, before the steps
        // below can load classes from secondary dex files.
        MultiDex.install(this);
        // If Rx setup fails, the exception is swallowed so startup goes on.
        try {
            RxInitializer.init();
        } catch (Exception e) {
        }
        // The base context is stored before modules attach. onCreate sets the context again, using
        // the application.
        ContextUtils.setContext(base);
        //初始化应用模块
        AppModules.attachContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.setContext(this);
        ContextUtils.setApplication(this);
        //初始化应用模块
        AppModules.init(this);
    }
}
