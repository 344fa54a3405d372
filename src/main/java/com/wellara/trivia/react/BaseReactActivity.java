/*
 * Base activity that hosts one RN component. onCreate mounts getMainComponentName() in a
 * ReactRootView using the application's shared ReactInstanceManager. The lifecycle overrides
 * forward resume, pause and destroy to that manager. The application must implement
 * ReactApplication, or the cast in onCreate fails.
 */
package com.wellara.trivia.react;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.wellara.trivia.R;

/**
 * RN 页面基类：用应用的 React 实例打开 getMainComponentName() 组件，
 * 启动参数取 intent 里的 "LAUNCHOPTIONS" Bundle
 */
public abstract class BaseReactActivity extends AppCompatActivity {

    public static final String LAUNCH_OPTIONS = "LAUNCHOPTIONS";

    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;

    /**
     * 要打开的 RN 组件名（不能叫 getComponentName：Activity 已有同名方法）
     */
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because Android applies the theme while the
        // activity window is being created.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        reactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        reactRootView = new ReactRootView(this);
        // Without a LAUNCHOPTIONS extra, getBundleExtra returns null and the component starts with
        // no initial props.
        reactRootView.startReactApplication(reactInstanceManager, getMainComponentName(), getIntent().getBundleExtra(LAUNCH_OPTIONS));
        setContentView(reactRootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the host is destroyed, so the component is torn down
        // while the instance is still attached.
        reactRootView.unmountReactApplication();
        reactInstanceManager.onHostDestroy(this);
    }

    /**
     * 进入动画，默认无
     */
    public void initWindowEnterAnim() {
    }

    /**
     * 退出动画，默认无
     */
    public void initWindowExitAnim() {
    }
}
