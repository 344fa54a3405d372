/*
 * Boots the real application under Robolectric, with the app StubServer and the chat server
 * started in @BeforeClass, then checks what its modules set up. EventBus must use the app's shared
 * executor, and Fresco, the chat SDK and JPush must be initialised. The service info must be
 * fetched from the stub server, with its log id and URLs.
 */
package com.wellara.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;
import cn.xiaoneng.stub.NtalkerStubServer;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The real application start (TriviaApplication and every module). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StubServer server;
    private static NtalkerStubServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        // The app reads both settings at start.
        server = StubServer.start();
        chat = NtalkerStubServer.start();
        // Makes the chat server's settings available to the app before it starts.
        chat.applySettings();
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        chat.close();
        // The chat settings live in system properties, which outlast the servers, so they are
        // cleared as well.
        System.clearProperty(cn.xiaoneng.api.Ntalker.SETTING_SITE_ID);
        System.clearProperty(cn.xiaoneng.api.Ntalker.SETTING_SERVER);
    }

    @Test(timeout = 60000)
    public void appStartInitialisesTheModules() throws Exception {
        // EventBus keeps its executor in the private field executorService, which is read by
        // reflection. assertSame demands the very pool instance from ThreadPools, not an equal
        // one.
        Field executor = EventBus.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        assertSame(ThreadPools.EXECUTOR.get(), executor.get(EventBus.getDefault()));
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull("chat SDK init took the config", GlobalUtilFactory.getGlobalUtil());
        assertTrue(JPushInterface.isInitializedForTest());

        // ServiceInfoModule fetches the service info from the stand-in.
        while (!ServiceInfoManager.getInstance().isLoaded()) {
            // The loop polls every 50 ms and has no deadline of its own; the test's 60 s timeout
            // bounds it.
            Thread.sleep(50);
        }
        assertEquals("stub-log-1", ServiceInfoManager.getInstance().getLogId());
        // The URL for MEDUSA_LOGIN comes from the fetched service info, so it must point at this
        // run's server.
        assertTrue(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_LOGIN").startsWith(server.baseUrl()));
    }
}
