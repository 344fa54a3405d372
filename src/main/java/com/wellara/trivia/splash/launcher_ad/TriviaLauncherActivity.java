/*
 * Launch screen that shows the chosen splash ad and then moves on. onCreate registers as the
 * callback and starts a config refresh, and onResume asks the manager to dispatch unless the
 * activity came back through onRestart. onLauncherCallback moves to the main thread and either
 * shows the cached image with an optional countdown and skip button, or goes straight on.
 * skipToNextPage decides between the main page and login from the login state and a session check,
 * then finishes. The pause and destroy callbacks cancel the countdown, pending posts and the
 * manager callback.
 */
package com.wellara.trivia.splash.launcher_ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.splash.SplashNetManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.CountdownUtils;
import com.wellara.trivia.util.DraweeViewUtils;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ObjectFormatter;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.ResponseModel;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TriviaLauncherActivity extends BaseActivity implements View.OnClickListener, LauncherAdManager.LauncherCallback {
    private SimpleDraweeView splashImage;
    private Button skipButton;
    /**
     * Bound to the main looper because manager callbacks arrive on an IO thread. Pending posts are
     * removed in onDestroy.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Subscription countdownSubscription;
    /**
     * Set in onRestart so the onResume that follows a restart does not dispatch the ad again.
     */
    private boolean restarted;
    /**
     * Created at field initialization, so the saved config is read before onCreate runs.
     */
    private LauncherAdManager launcherAdManager = new LauncherAdManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to this window.
        setTheme(R.style.LauncherTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trivia_launcher);
        splashImage = (SimpleDraweeView) findViewById(R.id.launcher);
        skipButton = (Button) findViewById(R.id.skip);
        skipButton.setOnClickListener(this);
        initLauncherAd();
    }

    private void initLauncherAd() {
        launcherAdManager.setCallback(this);
        launcherAdManager.refreshSplash();
    }

    public void startMainActivity() {
        if (launcherAdManager != null) {
            // Refreshes the saved config again so that the next launch reads newer ad data.
            launcherAdManager.refreshSplash();
        }
        Intent intent = new Intent(TriviaLauncherActivity.this, MainPageActivity.class);
        startActivity(intent);
    }

    public void startLoginActivity() {
        Intent intent = new Intent(TriviaLauncherActivity.this, LoginActivity.class);
        startActivity(intent);
    }
    @Override
    protected boolean shouldAnimateWindow() {
        return false;
    }

    private void skipToNextPage(){
        if (UserManager.getInstance().isLoggedIn()) {
            // Results are observed on the main thread so the toast and navigation happen on the UI
            // thread. Error code 604 sends the user to login, any other result or an error goes to
            // the main page, and every path finishes this activity.
            SplashNetManager.checkSession().observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                @Override
                public void call(Object objectResponseModel) {
                    ResponseModel<BaseModel> baseModelResponseModel = (ResponseModel<BaseModel>) objectResponseModel;
                    // 604: 登录已过期
                    if (baseModelResponseModel != null && baseModelResponseModel.getErrorCode() == 604) {
                        ToastHelper.showText("登录已过期,请重新登录");
                        startLoginActivity();
                    } else {
                        startMainActivity();
                    }
                    finish();
                }
            }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    startMainActivity();
                    finish();
                }
            }).subscribe(new DefaultSubscriber("TriviaLauncherActivity skipPage"));
        } else {
            startLoginActivity();
            finish();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this activity, for example after a deep link opened from the ad, goes on to
        // the next page instead of showing the ad again.
        splashImage.setClickable(false);
        restarted = true;
        skipToNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash is dispatched on resume unless onRestart already navigated, and the result
        // arrives on a background thread.
        if (!restarted) {
            launcherAdManager.scheduleLaunchCallback();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is cancelled and not resumed here; the flow continues through onRestart
        // calling skipToNextPage.
        if(countdownSubscription!=null){
            countdownSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mainHandler!=null){
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(countdownSubscription!=null){
            countdownSubscription.unsubscribe();
        }
        if(launcherAdManager!=null){
            launcherAdManager.clearCallback();
        }
    }

    @Override
    public void onLauncherCallback(final SplashModel model, final String path, final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(true, "onLauncherCallback  splashModel: %s", ObjectFormatter.format(model));
                // Without a model, or with an empty path or show=false, no ad is shown and the
                // flow moves on.
                if (model != null && !TextUtils.isEmpty(path) && show) {
                    // Logged-out users never see the ad and go through skipToNextPage to login.
                    if (!TextUtils.isEmpty(path) && UserManager.getInstance().isLoggedIn()) {
                        if (TextUtils.isEmpty(model.link)) {
                            splashImage.setClickable(false);
                        }
                        DraweeViewUtils.setFileImageUrl(splashImage, path, ImageRequest.CacheChoice.DEFAULT);
                        splashImage.setClickable(true);
                        splashImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ViewClickUtils.isValidClick(v) && !TextUtils.isEmpty(model.link)) {
                                    DeepLinkRouter.getInstance().route(TriviaLauncherActivity.this, model.link);
                                }
                            }
                        });
                        // Delays under one second would give a zero-length countdown, so the else
                        // branch navigates at once.
                        if (model.delay_time >= 1000) {
                            skipButton.setVisibility(model.skip ? View.VISIBLE : View.GONE);
                            // Cancels any countdown from an earlier dispatch, since the callback
                            // can fire on a later resume.
                            if (countdownSubscription != null) {
                                countdownSubscription.unsubscribe();
                            }
                            // Navigation happens on the tick equal to 0, when the skip button is
                            // also hidden.
                            countdownSubscription = CountdownUtils.startCountdown(model.delay_time / 1000, new CountdownUtils.TickListener() {
                                @Override
                                public void onTick(Integer tick) {
                                    if (tick == 0) {
                                        skipButton.setVisibility(View.GONE);
                                        skipToNextPage();
                                    }
                                }
                            });
                        } else {
                            skipButton.setVisibility(View.GONE);
                            skipToNextPage();
                        }
                    } else {
                        skipButton.setVisibility(View.GONE);
                        skipToNextPage();
                    }
                } else {
                    skipToNextPage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Cancelling first keeps the countdown's final tick from navigating a second time.
                if (countdownSubscription != null) {
                    countdownSubscription.unsubscribe();
                }
                skipToNextPage();
                break;
        }
    }
}
