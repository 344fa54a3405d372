/*
 * Supplies the RN bridge with three native modules and one view manager, creating new instances on
 * each call.
 */
package com.wellara.trivia.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.wellara.trivia.react.transform.IKCRBridgeModule;
import com.wellara.trivia.react.transform.IKCRNavigateBridgeModule;
import com.wellara.trivia.react.transform.IKCRShareBridgeModule;
import com.wellara.trivia.react.view.CustomViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 应用给 RN 的原生模块和自定义 View
 */
public class TriviaReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each module gets the same ReactApplicationContext; Arrays.asList returns a fixed-size
        // list.
        return Arrays.<NativeModule>asList(
                new IKCRBridgeModule(reactContext),
                new IKCRNavigateBridgeModule(reactContext),
                new IKCRShareBridgeModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList is immutable, so the view manager list cannot be extended after creation.
        return Collections.<ViewManager>singletonList(new CustomViewManager());
    }
}
