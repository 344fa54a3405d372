/*
 * Robolectric test of the chat SDK's init, visitor login and logout against NtalkerStubServer.
 * setUp starts the stub and clears the two system properties named by Ntalker's setting constants.
 * tearDown clears them again and closes the stub, so a setting cannot carry over to a later test
 * in the same JVM. The one test shows that init is refused before the stub's settings are applied
 * and accepted after. It then logs a visitor in through a latch-based callback, checks the
 * requests and the broker link, and logs out while polling for a guest account.
 */
package cn.xiaoneng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.stub.NtalkerStubServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's calls into the chat SDK (init, visitor login, logout) against the in-process stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NtalkerTest {

    private NtalkerStubServer server;

    @Before
    public void setUp() throws Exception {
        server = NtalkerStubServer.start();
        // Cleared before the test as well, so a value left by an earlier test cannot make the
        // first initSDK succeed.
        System.clearProperty(Ntalker.SETTING_SITE_ID);
        System.clearProperty(Ntalker.SETTING_SERVER);
    }

    @After
    public void tearDown() {
        System.clearProperty(Ntalker.SETTING_SITE_ID);
        System.clearProperty(Ntalker.SETTING_SERVER);
        server.close();
    }

    @Test(timeout = 60000)
    public void initNeedsTheSettingThenVisitorLogsInAndOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // What the app passes (blank siteId) is refused with 203, and nothing is asked of a server.
        assertEquals(203, Ntalker.getInstance().initSDK(app, "", "https://init.ntalker.com"));
        // An empty request log shows that the refused init contacted no server.
        assertTrue(server.requests().isEmpty());

        server.applySettings();
        // After applySettings the same call, with siteId still blank, returns 0.
        assertEquals(0, Ntalker.getInstance().initSDK(app, "", "https://init.ntalker.com"));

        // The latch lets the test thread wait for the asynchronous callback. failure stays -1
        // unless failed() runs, so -1 after the wait means success.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger failure = new AtomicInteger(-1);
        // login itself is expected to return 1; the outcome arrives later through the callback.
        assertEquals(1, Ntalker.getInstance().login("1001", "1001", new NtalkerCoreCallback() {
            @Override
            public void successed() {
                done.countDown();
            }

            @Override
            public void failed(int code) {
                failure.set(code);
                done.countDown();
            }
        }));
        // await returns false after 30 seconds if neither callback ran, so the test fails instead
        // of hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(-1, failure.get());

        String userNtid = SDKCoreManager.getInstance().getNtid();
        // The ntid must begin with the site id, the ISME9754 marker and "user"; the ntid is the
        // failure message.
        assertTrue(userNtid, userNtid.startsWith(server.siteId() + "_ISME9754_user"));
        // Login must have fetched the gate answer for the site, then a guest token and an ntid
        // from the stub.
        assertTrue(server.requests().contains("GET /api/gate/visitant/" + server.siteId()));
        assertTrue(server.requests().contains("GET /guest/token"));
        assertTrue(server.requests().contains("POST /guest/ntid"));
        // Login also leaves a database helper open for the account.
        assertNotNull(NDbManger.getInstance().getNDBHelper());
        // The IM link goes to the broker named in the gate answer.
        long end = System.currentTimeMillis() + 10000;
        // The broker connection is made off the test thread, so the test polls every 100 ms for up
        // to 10 seconds. get(0) below throws if no client ever connected.
        while (server.brokerClients().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(server.brokerClients().get(0).startsWith("AD_"));

        // Logout drops the account and logs in an anonymous visitor in its place.
        assertEquals(0, Ntalker.getInstance().logout());
        // The guest login after logout is asynchronous too: the account manager's ntid is polled
        // for up to 20 seconds until it holds the guest marker.
        String guestNtid = null;
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            guestNtid = XNAccountManager.getInstance().ntid;
            if (guestNtid != null && guestNtid.contains("_ISME9754_guest")) {
                break;
            }
            Thread.sleep(100);
        }
        // String.valueOf turns a null ntid into a readable failure message.
        assertTrue(String.valueOf(guestNtid), guestNtid != null && guestNtid.contains("_ISME9754_guest"));
        // A different ntid shows the account actually changed rather than the user ntid being
        // kept.
        assertNotEquals(userNtid, guestNtid);
    }
}
