package com.wellara.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.xiaoneng.stub.NtalkerStubServer;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.splash.SplashActivity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The real application start (TriviaApplication and every module) and the launcher's first step. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StubServer server;
    private static NtalkerStubServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        // The app reads both settings at start.
        server = StubServer.start();
        chat = NtalkerStubServer.start();
        chat.applySettings();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        chat.close();
        System.clearProperty(cn.xiaoneng.api.Ntalker.SETTING_SITE_ID);
        System.clearProperty(cn.xiaoneng.api.Ntalker.SETTING_SERVER);
    }

    @Test(timeout = 60000)
    public void appStartInitialisesTheModules() throws Exception {
        Field executor = EventBus.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        assertSame(ThreadPools.EXECUTOR.get(), executor.get(EventBus.getDefault()));
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull("chat SDK init took the config", GlobalUtilFactory.getGlobalUtil());
        assertTrue(JPushInterface.isInitializedForTest());

        // ServiceInfoModule fetches the service info from the stand-in.
        while (!ServiceInfoManager.getInstance().isLoaded()) {
            Thread.sleep(50);
        }
        assertEquals("stub-log-1", ServiceInfoManager.getInstance().getLogId());
        assertTrue(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_LOGIN").startsWith(server.baseUrl()));
    }

    @Test(timeout = 60000)
    public void launcherOpensLoginWhenLoggedOut() throws Exception {
        UserManager.getInstance().logout2();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = null;
        while (next == null) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
