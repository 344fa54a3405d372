/*
 * Tests TriviaLauncherActivity's launch ad. The first launch refreshes the splash config from the
 * StubServer, saves it under KEY in the default pickle and downloads the image into the splash ad
 * dir. A later launch shows that cached ad, opens its link on tap and goes to MainPageActivity on
 * skip. Other cases check that a failed session check, or an ad without a skip button or with a
 * short delay, still reaches the main page. next polls the looper for the following activity, and
 * waitFor polls the file system for the download.
 */
package com.wellara.trivia.splash.launcher_ad;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.CacheDirs;
import com.wellara.trivia.util.Pickles;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.webkit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch ad: config refresh + image pre-download, the cached ad with tap and skip, and the countdown. */
@RunWith(RobolectricTestRunner.class)
public class TriviaLauncherActivityTest {
    /**
     * The pickle key under which the launcher caches its ad config. The tests read and write it
     * directly.
     */
    private static final String KEY = "trivia_launch_data_to_disk";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        SoLoader.setInTestMode();
        FrescoInitializer.initialize(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity());
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
    }

    private static Intent next(TriviaLauncherActivity activity, int seconds) throws InterruptedException {
        // Runs seconds * 20 rounds of a 50 ms sleep, so 5 gives 100 rounds. It returns null if no
        // activity started in that time.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void waitFor(File file) throws InterruptedException {
        // Only real time passes here, up to 100 checks 50 ms apart, because the download does not
        // need the main looper.
        for (int i = 0; i < 100 && !file.isFile(); i++) Thread.sleep(50);
        assertTrue(file + " not downloaded", file.isFile());
    }

    @Test
    public void firstLaunchSavesTheConfigAndImageThenTheCachedAdShowsAndOpensItsLink() throws Exception {
        TriviaLauncherActivity first = Robolectric.buildActivity(TriviaLauncherActivity.class).setup().get();
        // The first launch reaches the main page within 5 s, while its config refresh and image
        // download go on.
        assertEquals(MainPageActivity.class.getName(), next(first, 5).getComponent().getClassName());
        File image = new File(CacheDirs.getSplashAdDir(), "splash_ad.png");
        waitFor(image);
        assertNotNull(Pickles.getDefaultPickle().get(KEY, SplashInfoModel.class));

        TriviaLauncherActivity second = Robolectric.buildActivity(TriviaLauncherActivity.class).setup().get();
        View skip = second.findViewById(R.id.skip);
        // The skip button appears once the cached ad is shown. The loop polls up to 40 times.
        for (int i = 0; i < 40 && skip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Tapping the ad opens its link in WebActivity.
        second.findViewById(R.id.launcher).performClick();
        Intent web = shadowOf(second).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        skip.performClick();
        assertEquals(MainPageActivity.class.getName(), next(second, 5).getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserWhoseSessionCheckFailsStillGoesOnToTheMainPage() throws Exception {
        // With the server stopped, every request fails, the session check included.
        server.stop();
        TriviaLauncherActivity launcher = Robolectric.buildActivity(TriviaLauncherActivity.class).setup().get();
        // This case allows 10 s rather than 5 s.
        Intent next = next(launcher, 10);
        assertNotNull("stuck on the launcher", next);
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAdWithoutSkipButtonOrWithAShortDelayStillGoesOn() throws Exception {
        File image = new File(CacheDirs.getSplashAdDir(), "splash_ad.png");
        // Downloads the image once so both ad configs below point at a file that exists.
        new LauncherAdManager().refreshSplash();
        waitFor(image);
        for (String ad : new String[]{"\"skip\": false, \"delay_time\": 1000", "\"skip\": true, \"delay_time\": 500"}) {
            Thread.sleep(500); // lets the config refresh of the previous launch land before the test's own config
            SplashInfoModel info = new Gson().fromJson("{\"flash_page\": [{\"image\": \"splash_ad.png\", \"start_time\": 1,"
                    + " \"end_time\": 2000000000, " + ad + "}]}", SplashInfoModel.class);
            Pickles.getDefaultPickle().put(KEY, info);
            TriviaLauncherActivity launcher = Robolectric.buildActivity(TriviaLauncherActivity.class).setup().get();
            Intent next = next(launcher, 5);
            assertNotNull(ad + " got stuck", next);
            assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
            // Both configs end with the skip button hidden once the launcher has moved on.
            assertEquals(View.GONE, launcher.findViewById(R.id.skip).getVisibility());
        }
    }
}
