/*
 * Exposes to JavaScript a native module named IKCRNavigateBridgeModule whose open(uri) routes a
 * deep link from the current activity. The same DeepLinkRouter handles links raised natively.
 */
package com.wellara.trivia.react.transform;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.wellara.trivia.util.link.DeepLinkRouter;

/**
 * RN -> 原生
 */
public class IKCRNavigateBridgeModule extends ReactContextBaseJavaModule {

    private static final String MODULE = "IKCRNavigateBridgeModule";

    public IKCRNavigateBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE;
    }

    @ReactMethod
    public void open(String uri) {
        // A call is dropped when no activity is current or the URI is null or empty. The router
        // always needs an activity context.
        if (null != getCurrentActivity() && !TextUtils.isEmpty(uri)) {
            DeepLinkRouter.getInstance().route(getCurrentActivity(), uri);
        }
    }
}
