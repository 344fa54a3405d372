/*
 * Runs the launch screen: it waits for the storage permission outcome, then for an Rn update check
 * capped by a timeout, and then picks the next screen. checkPermissionTask and both permission
 * callbacks lead to checkUpdateThenNavigate, each guarded by navigationPending. The update
 * callback and the timeout both end in navigateNext, where the navigated flag allows a single run
 * on the main thread. For a logged-in user, the session is checked over the network before
 * choosing between the launcher and login screens. onDestroy cancels any pending work.
 */
package com.wellara.trivia.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.rn_update.RnUpdateCallback;
import com.wellara.trivia.rn_update.RnUpdateManager;
import com.wellara.trivia.splash.launcher_ad.TriviaLauncherActivity;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.PermissionsHelper;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.quavatro.ingkee.network.http.response.HttpResult;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class SplashActivity extends BaseActivity implements PermissionsHelper.PermissionCallback {

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * -1 means no outcome yet, 1 granted and 2 refused. Any value other than -1 lets
	 * checkPermissionTask proceed even without the permission.
	 */
	private int permissionState = -1;
	/**
	 * True until checkUpdateThenNavigate runs; each entry point checks it so the update check and
	 * its timeout are started from only one path.
	 */
	private boolean navigationPending = true;

	/**
	 * rn 更新超时
	 * 超时时间 7秒
	 */
	private int timeoutSeconds = 7;
	private Subscription timeoutSubscription = null;
	/**
	 * Set by the timeout action so that a late onFinish from the update check does nothing.
	 */
	private boolean timedOut = false;
	/**
	 * Touched only on the main thread; set once the next screen has been chosen or the splash is destroyed.
	 */
	private boolean navigated = false;
	/**
	 * Kept so that onDestroy can cancel delivery of the session check result.
	 */
	private Subscription sessionSubscription = null;

	@Override protected void onCreate(Bundle savedInstanceState) {

		// The launcher theme is set before super.onCreate so the window is created with it.
		setTheme(R.style.LauncherTheme);

		super.onCreate(savedInstanceState);
		// The helper is created only under this condition, and onResume dereferences it under the
		// same condition.
		if (PermissionsHelper.needRequestPermission()) {
			requestStoragePermission();
		}
		setContentView(R.layout.activity_splash);
		// Runs after onCreate returns. If the permission is already held it starts the update
		// check; otherwise the permission callbacks do.
		mainHandler.post(checkPermissionTask);
		RoomConnection.create("0", "cr", 1);

	}

	public void startLauncherActivity(){
		Intent intent = new Intent(SplashActivity.this, TriviaLauncherActivity.class);
		startActivity(intent);
	}

	public void startLoginActivity(){
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	private void requestStoragePermission() {
		permissionsHelper = PermissionsHelper.create(this);
		permissionsHelper.request("android.permission.WRITE_EXTERNAL_STORAGE");
	}

	private PermissionsHelper permissionsHelper;

	private void navigateNext() {
		// The update callback and the timeout arrive on worker threads; screens are started on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Re-posting the same call moves it to the main thread, so navigated is only read and
			// written there.
			mainHandler.post(new Runnable() {
				@Override public void run() {
					navigateNext();
				}
			});
			return;
		}
		// Both the update callback and the timeout can reach this point. The first call sets
		// navigated, and every later call returns here, including calls that arrive after
		// onDestroy.
		if (navigated) return;
		navigated = true;
		// 已登录时先校验 session，过期则回到登录页
		if (UserManager.getInstance().isLoggedIn()) {
			// The result is delivered on the main thread so the callbacks can start activities and
			// call finish().
			sessionSubscription = SplashNetManager.checkSession().observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<HttpResult<BaseModel>>() {
						@Override public void onCompleted() {

						}

						// A failed session check still goes to the launcher screen, not to login.
						@Override public void onError(Throwable e) {
							startLauncherActivity();
							finish();
						}

						@Override public void onNext(HttpResult<BaseModel> httpResult) {
							handleResult(httpResult);
						}

						public void handleResult(HttpResult<BaseModel> httpResult) {
							// 604: session 已过期
							if (httpResult != null && httpResult.getErrorCode() == 604) {
								ToastHelper.showText("登录已过期,请重新登录");
								startLoginActivity();
							} else {
								startLauncherActivity();
							}
							// finish() runs on both branches, so the splash screen never stays
							// behind the screen it opened.
							finish();
						}
					}); ;
		} else {
			startLoginActivity();
			finish();
		}
	}

	private void checkUpdateThenNavigate() {
		// Cleared first so that later permission paths skip calling this again.
		navigationPending = false;
		// If an update is already running, navigation happens at once, without waiting for the
		// update or starting a timeout.
		if (RnUpdateManager.getInstance().isUpdating()) {
			navigateNext();
		} else {
			RnUpdateManager.getInstance().checkUpdate(new RnUpdateCallback() {
				@Override public void onStart() {
				}

				@Override public void onFinish() {
					LogUtils.debug(true,"checkRnUpdate结束  跳转");
					// Once the timeout has fired, navigation has already been requested, so a late
					// finish is ignored. Otherwise the pending timeout is cancelled before
					// navigating.
					if (timedOut) return;
					if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
						timeoutSubscription.unsubscribe();
					}
					navigateNext();
				}
			});
			// Example: if the check has not finished 7 seconds after this point, the action runs
			// on a computation thread, marks timedOut and calls navigateNext, which re-posts
			// itself to the main thread.
			timeoutSubscription = RxExecutors.Computation.delay(new Action0() {
				@Override
				public void call() {
					timedOut = true;
					LogUtils.debug(true,"超时  跳转");
					navigateNext();
				}
			}, timeoutSeconds, TimeUnit.SECONDS);
		}
	}

	Runnable checkPermissionTask = new Runnable() {
		public void run() {
			// Proceeds when the permission is held, or when any outcome (granted or refused) has
			// been recorded.
			if (InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || permissionState != -1 ) {
				if (navigationPending) {
					checkUpdateThenNavigate();
				}
			}
		}
	};

	@Override protected void onResume() {
		super.onResume();
		if (PermissionsHelper.needRequestPermission()) {
			// Records a grant that the helper reports when no callback has yet set the state. It
			// only changes the state and does not start navigation.
			if (permissionState == -1 && permissionsHelper.isGranted()) {
				permissionState = 1;
			}
		}
	}

	@Override protected boolean shouldAnimateWindow() {
		return false;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (mainHandler != null) {
			mainHandler.removeCallbacks(checkPermissionTask);
		}
		// Makes any navigateNext still queued on the handler return without opening a screen.
		navigated = true;
		// Cancelling both subscriptions stops their callbacks from opening screens after the
		// activity is destroyed.
		if (timeoutSubscription != null) timeoutSubscription.unsubscribe();
		if (sessionSubscription != null) sessionSubscription.unsubscribe();
	}

	@Override public void onPermissionsSatisfied() {
		permissionState = 1;
		if (navigationPending) {
			checkUpdateThenNavigate();
		}
	}

	/**
	 * A refused permission does not block launch; the update check and navigation still go ahead.
	 */
	@Override public void onPermissionsFailed(String[] permissions) {
		permissionState = 2;
		if (navigationPending) {
			checkUpdateThenNavigate();
		}
	}

}
