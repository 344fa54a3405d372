/*
 * Runs SplashActivity through launch for three account states and checks which screen follows. A
 * logged-in user goes to TriviaLauncherActivity after a session check against the StubServer,
 * while an expired session or no login leads to LoginActivity. launch answers any permission
 * request with a denial and then polls for the next started activity, so the flow must move on
 * without the permission. tearDown logs out so the UserManager singleton does not carry a session
 * into later tests.
 */
package com.wellara.trivia.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.splash.launcher_ad.TriviaLauncherActivity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch gate: storage permission answer, RN update check, session check, then launcher or login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
    }

    /** Starts the splash, answers the permission dialog with a denial, and returns the next screen. */
    static Intent launch(Class<? extends Activity> type) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // a plain launch screen: not the mahjong module's demo buttons
        assertNull(activity.findViewById(R.id.enterLua_btn));
        assertNull(activity.findViewById(R.id.enterJs_btn));
        // A null request means the activity asked for no permission, and the prompt step is
        // skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // the system permission prompt
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
            // Exactly one denial is passed, whatever permissions were requested.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        Intent next = null;
        // Polls for up to 150 rounds of looper drain plus a 50 ms sleep, about 7.5 s, while the
        // splash's checks finish.
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertNotNull("no next screen", next);
        // The splash finishes itself when it hands over to the next screen.
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void loggedInGoesToTheLauncherAndAnExpiredSessionOrNoLoginToLogin() throws Exception {
        LoginResultModel login = PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity();
        assertTrue(UserManager.getInstance().login(login));
        assertEquals(TriviaLauncherActivity.class.getName(), launch(SplashActivity.class).getComponent().getClassName());
        // The launcher path is reached only after the session check request.
        assertNotNull(server.lastRequest("MEDUSA_USER_CHECKSESSION"));

        // a session this server never issued: 604 -> login
        login.session = "expired";
        // The same user model is logged in again with only the session changed.
        UserManager.getInstance().login(login);
        assertEquals(LoginActivity.class.getName(), launch(SplashActivity.class).getComponent().getClassName());

        UserManager.getInstance().logout();
        assertEquals(LoginActivity.class.getName(), launch(SplashActivity.class).getComponent().getClassName());
    }
}
