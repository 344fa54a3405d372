/*
 * Shows a full-screen dialog that hosts a React Native root view rendering the
 * "ShareImageTemplate" component with the caller's params. It captures the whole dialog window as
 * a bitmap and passes it to ShareManager with the chosen share media and share info. A capture
 * runs when the share button is tapped, and also automatically 500 ms after onCreate through a
 * main-thread task held in a CompositeSubscription. dismiss cancels that pending task and unmounts
 * the React application.
 */
package com.wellara.trivia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.wellara.trivia.mainpage.model.MainPageShareInfo;
import com.wellara.trivia.react.ReactBundles;
import com.quavatro.ingkee.base.utils.AppContext;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

/**
 * desction: 截图Dialog，内部承载ReactRootView
 */
public class RnBitmapGetDialog extends Dialog {

    private ReactRootView reactRootView;
    private Activity activity;
    private View shareButton;

    /**
     * Holds the delayed auto-capture task so that dismiss can cancel it with clear().
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    public SHARE_MEDIA shareMedia;
    public MainPageShareInfo shareInfo;
    public ReadableMap params;

    public RnBitmapGetDialog(@NonNull Activity activity, MainPageShareInfo shareInfo, SHARE_MEDIA shareMedia, ReadableMap params) {
        super(activity, R.style.dialogBottomAnim);
        Window window = getWindow();
        if (window != null) {
            // Both dimensions are MATCH_PARENT, so the decor view captured in shareBitmap covers
            // the full screen rather than a wrapped content area.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
            setOwnerActivity(activity);

            this.activity = activity;
            this.shareInfo = shareInfo;
            this.shareMedia = shareMedia;
            this.params = params;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setFullScreen();
        setContentView(R.layout.rn_bitmap_get_layout);
        // The bundle stays null when params is null, so the React component starts with no initial
        // props; otherwise the ReadableMap goes through its HashMap form to become a Bundle.
        Bundle bundle = null;
        if (params != null) {
            bundle = ReactBundles.toBundle(params.toHashMap());
        }
        reactRootView = (ReactRootView) findViewById(R.id.react_root);
        // Uses the application's shared ReactInstanceManager, so the Application object must
        // implement ReactApplication or this cast throws ClassCastException.
        reactRootView.startReactApplication(
                ((ReactApplication) AppContext.getApplication()).getReactNativeHost().getReactInstanceManager(),
                "ShareImageTemplate",
                bundle);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBitmap();

            }
        });
        // The task fires on the main thread 500 ms after creation whether or not the share button
        // was tapped.
        Subscription subscription = AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                shareBitmap();
            }
        }, 500, TimeUnit.MILLISECONDS);
        subscriptions.add(subscription);
    }

    private void shareBitmap() {
        // The button is hidden before the drawing cache is built so it does not appear in the
        // captured image, and it stays GONE afterwards.
        shareButton.setVisibility(View.GONE);
        Window window = this.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // The decor view's drawing cache gives a Bitmap of the whole window, including the
            // React content; the bitmap belongs to the view's cache rather than being a separate
            // copy.
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap bitmap = decorView.getDrawingCache();
            // The activity is set on the singleton before shareImage, which runs the share from
            // that activity.
            ShareManager.getInstance().setActivity(this.activity);
            ShareManager.getInstance().shareImage(shareMedia, bitmap, shareInfo);
        }
    }

    @Override
    public void dismiss() {
        // Exceptions from super.dismiss are printed and swallowed, so the task cancellation and
        // React unmount below still run.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        subscriptions.clear();
        // The reactRootView is null if dismiss runs before onCreate, so unmounting is skipped in
        // that case.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
    }

    @Override
    public void show() {
        // Exceptions thrown while showing the window are printed rather than propagated to the
        // caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides both the navigation bar and the status bar through system UI flags on the decor view.
     */
    private void hideSystemUi() {
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void setFullScreen() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
