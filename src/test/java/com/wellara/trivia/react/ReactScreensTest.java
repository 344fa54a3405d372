/*
 * Runs the app's React screens under Robolectric with a ReactApplication. Each screen's
 * ReactRootView is read to check the JS module name, the bundle file and the launch options. The
 * bridge modules are then driven through ReactInstanceManager.callNativeMethod. The bridge test
 * logs a user in first, so getNickName and getSession answer from UserManager, and the navigate
 * and dismiss calls act on the hosting activity. tearDown logs out so the login does not carry
 * into other tests.
 */
package com.wellara.trivia.react;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.react.activity.AllIncomeReactActivity;
import com.wellara.trivia.react.activity.SharePassReactActivity;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.webkit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** React screens open over the React Native stand-in; the app's bridge modules answer the host's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactScreensTest.App.class)
public class ReactScreensTest {

    /** The app start's application as the React screens see it (a ReactApplication with the app's package). */
    public static class App extends Application implements ReactApplication {
        /**
         * One host per application instance; getReactNativeHost returns this same object on every
         * call, and the screens reach React through it.
         */
        private final ReactNativeHost host = new TriviaReactNativeHost(this);

        @Override
        public ReactNativeHost getReactNativeHost() {
            return host;
        }
    }

    @Before
    public void setUp() {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void screensNameTheirComponentAndLaunchOptions() {
        AllIncomeReactActivity income = Robolectric.buildActivity(AllIncomeReactActivity.class).setup().get();
        assertEquals("AllIncome", root(income).getJSModuleName());
        // no RN update downloaded: the app's own bundle
        assertNull(root(income).getReactInstanceManager().getJSBundleFile());

        // The bundle passed under BaseReactActivity.LAUNCH_OPTIONS is expected back as the root
        // view's app properties, so "bonus" reads "10.0".
        Bundle options = new Bundle();
        options.putString("bonus", "10.0");
        SharePassReactActivity pass = Robolectric.buildActivity(SharePassReactActivity.class,
                new Intent().putExtra(BaseReactActivity.LAUNCH_OPTIONS, options)).setup().get();
        assertEquals("Universal", root(pass).getJSModuleName());
        assertEquals("10.0", root(pass).getAppProperties().getString("bonus"));
    }

    @Test
    public void bridgeModulesAnswerTheHost() {
        LoginResultModel login = new LoginResultModel();
        login.uid = 1001;
        login.session = "s-1001";
        // login sets the session, and updateUser sets the nick, which getSession and getNickName
        // are expected to return through the bridge.
        UserManager.getInstance().login(login);
        UserModel user = new UserModel();
        user.uid = 1001;
        user.nick = "小明";
        UserManager.getInstance().updateUser(user);

        ActivityController<AllIncomeReactActivity> controller = Robolectric.buildActivity(AllIncomeReactActivity.class).setup();
        ReactInstanceManager react = root(controller.get()).getReactInstanceManager();
        final List<Object> answer = new java.util.ArrayList<>();
        // Every invocation appends its arguments to answer, so the list is cleared between calls.
        // Each expected answer is 0 followed by the value.
        Callback callback = new Callback() {
            @Override
            public void invoke(Object... args) {
                answer.addAll(Arrays.asList(args));
            }
        };
        react.callNativeMethod("IKCRBridgeModule", "getNickName", callback);
        assertEquals(Arrays.<Object>asList(0, "小明"), answer);
        answer.clear();
        react.callNativeMethod("IKCRBridgeModule", "getSession", callback);
        assertEquals(Arrays.<Object>asList(0, "s-1001"), answer);

        // a link from JavaScript opens through the app's deep-link router
        react.callNativeMethod("IKCRNavigateBridgeModule", "open", "https://127.0.0.1/rule.html");
        // The looper is idled so that any work the open call posted has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        react.callNativeMethod("IKCRBridgeModule", "dismiss");
        assertTrue(controller.get().isFinishing());
    }

    /**
     * The content view's first child is taken to be the screen's ReactRootView; any other view
     * there throws ClassCastException.
     */
    private static ReactRootView root(android.app.Activity activity) {
        return (ReactRootView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
