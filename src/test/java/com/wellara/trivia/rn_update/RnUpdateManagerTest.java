/*
 * Runs the RN bundle update check against a local HTTP server and checks its effects on disk and
 * on later React screens. The check must send the current API version as v1. Afterwards only the
 * unpacked folder main_<api>_2, holding index.android.bundle, may remain in the RN cache dir, and
 * the version must read 2. A newly built AllIncomeReactActivity must then load that bundle file. A
 * second check must leave the version and the folder unchanged. check blocks on a latch released
 * by onFinish while idling the main looper.
 */
package com.wellara.trivia.rn_update;

import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.react.activity.AllIncomeReactActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.util.CacheDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RN bundle update: check, zip download, md5, unzip into files/rn_cache, versions read back, bundle loaded. */
@RunWith(RobolectricTestRunner.class)
public class RnUpdateManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerBundleIsDownloadedVerifiedUnpackedAndItsVersionReadBack() throws Exception {
        RnUpdateManager manager = RnUpdateManager.getInstance();
        int api = manager.getRnApiVersion();
        check(manager);
        StubServer.Recorded asked = server.lastRequest("MEDUSA_BASE_APPUPGRADE");
        // Either placement of v1, query or form, passes; only its value is compared with the API
        // version read before the check.
        assertEquals(String.valueOf(api), asked.query.containsKey("v1") ? asked.query.get("v1") : asked.form.get("v1"));
        // The folder name joins the API version and the bundle version; with an API version of 3
        // it would be main_3_2.
        File bundle = new File(CacheDirs.getRnCacheDir(), "main_" + api + "_2/index.android.bundle");
        assertTrue(bundle.isFile());
        assertEquals(2, manager.getRnVersion());
        assertEquals(api, manager.getRnApiVersion());
        // the zip itself is gone; only the unpacked folder stays
        assertArrayEquals(new String[]{"main_" + api + "_2"}, CacheDirs.getRnCacheDir().list());
        // a React screen opened afterwards loads the updated bundle
        AllIncomeReactActivity screen = Robolectric.buildActivity(AllIncomeReactActivity.class).setup().get();
        ReactRootView root = (ReactRootView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(bundle.getAbsolutePath(), root.getReactInstanceManager().getJSBundleFile());

        // next start: the unpacked version is the local one, so nothing newer is fetched
        check(manager);
        assertEquals(2, manager.getRnVersion());
        assertArrayEquals(new String[]{"main_" + api + "_2"}, CacheDirs.getRnCacheDir().list());
    }

    /**
     * Waits up to 200 rounds of 25 ms, about five seconds, for onFinish, idling the main looper
     * between waits so work posted there can run. The final assertion fails if onFinish was never
     * called.
     */
    private static void check(RnUpdateManager manager) throws InterruptedException {
        final CountDownLatch finished = new CountDownLatch(1);
        manager.checkUpdate(new RnUpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                finished.countDown();
            }
        });
        for (int i = 0; i < 200 && !finished.await(25, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, finished.getCount());
    }
}
