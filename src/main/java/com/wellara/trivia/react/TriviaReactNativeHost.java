package com.wellara.trivia.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * 应用的 React 实例：只带 TriviaReactPackage
 */
public class TriviaReactNativeHost extends ReactNativeHost {

    public TriviaReactNativeHost(Application application) {
        super(application);
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new TriviaReactPackage());
    }
}
