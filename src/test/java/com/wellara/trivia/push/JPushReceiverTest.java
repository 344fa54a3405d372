/*
 * Drives the app's push receiver with broadcasts under Robolectric and checks two outcomes against
 * a local HTTP server started for each test. A notification-opened broadcast must start
 * SplashActivity and store its URL in the static HallPageFragment.pendingPath. A MainPageActivity
 * built afterwards must use that path to open WebActivity and then clear it. A message broadcast
 * carrying CMD_UPLOAD_LOG must upload the logger's file to the server. Work runs on background
 * threads and on delayed main-looper posts, so results are polled with idle, which alternates real
 * sleeps with advancing the looper clock.
 */
package com.wellara.trivia.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.mainpage.hall.HallPageFragment;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.splash.SplashActivity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.util.recorder.LogUploader;
import com.wellara.trivia.webkit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a tapped notification starts the app and the main page opens its path; the log-upload command uploads the log. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.setContext(app);
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        server.stop();
        // pendingPath is static, so it is reset after each test; otherwise a leftover value would
        // reach the next test's checks.
        HallPageFragment.pendingPath = null;
    }

    @Test
    public void tapStartsTheAppAndTheMainPageOpensThePushedPath() throws Exception {
        String url = server.baseUrl() + "/files/activity.html";
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(url, HallPageFragment.pendingPath);

        // Fresco is initialized only once nativeLibraryDir is non-null; when it is unset, the
        // app's files dir is used instead.
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        }
        FrescoInitializer.initialize(app);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Intent opened = null;
        // At most 40 rounds of idle(25), about one second, stopping at the first activity the main
        // page starts.
        for (int i = 0; i < 40 && opened == null; i++) {
            idle(25);
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(null, HallPageFragment.pendingPath);
    }

    @Test
    public void uploadLogCommandSendsTheLogToTheAddressTheServerGives() throws Exception {
        LogUploader.getInstance().initLogger();
        com.quavatro.ingkee.base.utils.log.LogUtils.info(true, "push log line %d", 42);
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "CMD_UPLOAD_LOG"));
        String uploaded = "";
        for (int i = 0; i < 200 && !uploaded.contains("push log line 42"); i++) {
            idle(25);
            uploaded = get(server.baseUrl() + "/upload/recorder_log_0");
        }
        assertNotNull(server.lastRequest("UPLOAD_TOKEN"));
        assertTrue(uploaded, uploaded.contains("push log line 42"));
    }

    /**
     * Setting the package, and a category equal to the package name, addresses the broadcast to
     * the app's own receiver. idle(0) then runs the queued main-looper work, so the broadcast is
     * handled before the caller asserts.
     */
    private void broadcast(Intent intent) throws InterruptedException {
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        idle(0);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) return "";
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Runs queued main-looper tasks, sleeps in real time so background threads can progress, then
     * advances the looper clock by the same amount so that posts delayed up to that long also run.
     */
    private static void idle(long sleep) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sleep));
    }
}
