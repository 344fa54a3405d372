/*
 * Covers the APK self-update. MainPageActivity asks the StubServer for upgrade info, compares the
 * offered version with the app's own, and shows an InkeAlertDialog. Confirming starts
 * UpdateService, which downloads the APK, checks its md5 and starts an install view intent through
 * the app's file provider. offer replaces the server's MEDUSA_UPGRADE_INFO answer, model and
 * intent build the service input directly, and runService drives the service by hand. Versions are
 * compared part by part, and the mode field changes what the service does once the download ends.
 */
package com.wellara.trivia.update;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.update.dialog.InkeAlertDialog;
import com.wellara.trivia.update.entity.UpdateModel;
import com.wellara.trivia.update.handler.UpdateHandler;
import com.wellara.trivia.update.util.Md5Util;
import com.wellara.trivia.util.CacheDirs;
import com.wellara.trivia.util.cache.FrescoInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APK self-update: the main page finds the update, the service downloads it, checks its md5 and asks to install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.setContext(app);
        // Gives the application info a native library dir when Robolectric leaves it null, before
        // Fresco initializes.
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getAbsolutePath();
        }
        FrescoInitializer.initialize(app);
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainPageFindsUpdateAndTheServiceDownloadsVerifiesAndInstalls() throws Exception {
        // an old client: the stand-in offers 9.9.9 to version 0.9.0
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        InkeAlertDialog dialog = waitForUpdateDialog();
        assertEquals("发现新版本 9.9.9", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The right button confirms, which starts UpdateService rather than downloading inside the
        // activity.
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), serviceIntent.getComponent().getClassName());

        // Robolectric does not run started services on its own, so the captured intent is run by
        // hand.
        runService(serviceIntent);
        Intent install = waitForStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertEquals("com.wellara.trivia.fileProvider", install.getData().getAuthority());
        // The download is saved under this name in the APK dir, and its md5 must equal the one the
        // server offered.
        File apk = new File(CacheDirs.getApkDir(), "trivia_9.9.9_999.apk");
        assertEquals("852de6829453eaea6fde902e9afe1474", Md5Util.hashFile(apk).toLowerCase());
    }

    @Test
    public void aVersionOlderThanTheAppsOpensNoDialogAndRequestsCarryTheAppsVersion() throws Exception {
        // 0.9.5 is older than the app's 1.0.0, so no dialog should open.
        offer("0.9.5", "旧版本 0.9.5", "旧");
        Robolectric.buildActivity(MainPageActivity.class).setup();
        for (int i = 0; i < 200 && server.lastRequest("MEDUSA_UPGRADE_INFO") == null; i++) {
            idle(25);
        }
        // cv carries the app's versionName, which is 1.0.0 in this test.
        assertEquals("1.0.0", server.lastRequest("MEDUSA_UPGRADE_INFO").query.get("cv"));
        // Forty idle rounds give a dialog time to appear. Any InkeAlertDialog that shows up fails
        // the test at once.
        for (int i = 0; i < 40; i++) {
            idle(25);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof InkeAlertDialog);
            }
        }
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewerThanTheApps() throws Exception {
        // 10.0 is newer than the app's 1.0.0, though its digits alone (100) are not more
        offer("10.0", "发现新版本 10.0", "新");
        Robolectric.buildActivity(MainPageActivity.class).setup();
        InkeAlertDialog dialog = waitForUpdateDialog();
        assertEquals("发现新版本 10.0", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    /** The stand-in offers this upgrade (the 9.9.9 file) to every client. */
    private void offer(String version, String title, String desc) {
        // The handler builds a fresh JSON answer for each request. Only the version, title and
        // description vary; the URL and md5 always name the 9.9.9 file, and mode is fixed at 2.
        server.handle("MEDUSA_UPGRADE_INFO", (params, uid) -> new Gson().fromJson("{\"dm_error\":0,\"upgrade\":{\"version\":\"" + version + "\","
                + "\"url\":\"" + server.baseUrl() + "/files/update/trivia_9.9.9.apk\",\"md5\":\"852de6829453eaea6fde902e9afe1474\","
                + "\"mode\":2,\"updatetitle\":\"" + title + "\",\"desc\":\"" + desc + "\"}}", JsonObject.class));
    }

    private InkeAlertDialog waitForUpdateDialog() throws InterruptedException {
        InkeAlertDialog dialog = null;
        // Runs up to 200 idle rounds. If several InkeAlertDialogs are shown, the last one in the
        // list is kept.
        for (int i = 0; i < 200 && dialog == null; i++) {
            idle(25);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof InkeAlertDialog) dialog = (InkeAlertDialog) shown;
            }
        }
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void aFileWhoseMd5DiffersIsNotInstalledAndSilentModeReportsTheFinishedDownload() throws Exception {
        // This md5 is not the file's, so the check fails and the service posts the update_apk_fail
        // notification.
        UpdateModel bad = model(2, "00000000000000000000000000000000");
        runService(intent(bad));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = app.getString(R.string.update_apk_fail);
        String shown = null;
        for (int i = 0; i < 200 && !failed.equals(shown); i++) {
            idle(25);
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            // Only the first notification's text is read.
            shown = all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertEquals(failed, shown);
        // A failed check starts no install screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // silent mode: no notification and no install screen from the service; the verified download is
        // posted and UpdateHandler then asks whether to install
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UpdateHandler handler = new UpdateHandler();
        // register subscribes the handler on EventBus, and the finally block unregisters it even
        // if an assertion fails.
        handler.register();
        try {
            // Mode 4 with the matching md5 takes the silent path.
            handler.onUpdate(host, model(4, "852de6829453eaea6fde902e9afe1474"));
            Intent serviceIntent = shadowOf(host).getNextStartedService();
            runService(serviceIntent);
            InkeAlertDialog dialog = null;
            for (int i = 0; i < 200 && dialog == null; i++) {
                idle(25);
                if (ShadowDialog.getLatestDialog() instanceof InkeAlertDialog) dialog = (InkeAlertDialog) ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            // The service itself has started nothing. The install comes from the dialog on host.
            assertNull(shadowOf(app).getNextStartedActivity());
            dialog.findViewById(R.id.btn_dialog_right).performClick();
            Intent install = shadowOf(host).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new File(install.getData().getPath()).isFile());
        } finally {
            EventBus.getDefault().unregister(handler);
        }
    }

    private UpdateModel model(int mode, String md5) {
        UpdateModel model = new UpdateModel();
        model.upgrade = new UpdateModel.Upgrade();
        model.upgrade.version = "9.9.9";
        model.upgrade.url = server.baseUrl() + "/files/update/trivia_9.9.9.apk";
        model.upgrade.md5 = md5;
        model.upgrade.mode = mode;
        return model;
    }

    private Intent intent(UpdateModel model) {
        return new Intent(app, UpdateService.class).putExtra("UPDATE_INFO", model);
    }

    private void runService(Intent intent) {
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent);
        // No flags and start id 1.
        controller.create().startCommand(0, 1);
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(25);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    /**
     * Drains queued tasks, sleeps for background work, then advances the looper clock by the same
     * time so delayed posts come due.
     */
    private static void idle(long sleep) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sleep));
    }
}
