/*
 * The app's ReactNativeHost: the JS bundle path comes from RnUpdateManager and the package list is
 * fixed. BaseReactActivity obtains its ReactInstanceManager through this host.
 */
package com.wellara.trivia.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.wellara.trivia.rn_update.RnUpdateManager;

import java.util.Collections;
import java.util.List;

/**
 * 应用的 React 实例：只带 TriviaReactPackage
 */
public class TriviaReactNativeHost extends ReactNativeHost {

    public TriviaReactNativeHost(Application application) {
        super(application);
    }

    /** RN 更新下载的 bundle，没有时用自带的 */
    @Override
    protected String getJSBundleFile() {
        return RnUpdateManager.getInstance().getBundleFile();
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // No other package is listed, so the bridge exposes only the modules and view managers
        // created by TriviaReactPackage.
        return Collections.<ReactPackage>singletonList(new TriviaReactPackage());
    }
}
