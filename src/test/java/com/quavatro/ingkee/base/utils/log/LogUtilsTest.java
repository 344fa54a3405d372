package com.quavatro.ingkee.base.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.ingkee.base.utils.log.file.callback.LogFileCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Log lines reach logcat; flagged ones also the file that shake-to-upload sends (LogUploader). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File requestFile() throws InterruptedException {
        final AtomicReference<File> file = new AtomicReference<File>();
        final CountDownLatch done = new CountDownLatch(1);
        LogUtils.requestLogFile(new LogFileCallback() {
            @Override
            public void onLogFile(File logFile) {
                file.set(logFile);
                done.countDown();
            }
        });
        assertTrue("no log file callback", done.await(5, TimeUnit.SECONDS));
        return file.get();
    }

    @Test
    public void messagesAreFormattedOrGetTheirArgumentsAppended() {
        assertEquals("ip: 127.0.0.1, port: 80", LogUtils.format("ip: %s, port: %s", "127.0.0.1", 80));
        assertEquals("sa channelInActive:  true", LogUtils.format("sa channelInActive: ", true));
        assertEquals("100% done", LogUtils.format("100% done"));
        assertEquals("bad %d x", LogUtils.format("bad %d", "x"));

        ShadowLog.clear();
        LogUtils.warn("login failed, code: %s", 604);
        assertEquals("login failed, code: 604", ShadowLog.getLogsForTag(LogUtils.TAG).get(0).msg);
    }

    @Test
    public void onlyFlaggedLinesGoToTheFileHandedOutByRequestLogFile() throws Exception {
        LogUtils.init("TriviaRecorder", new File(tmp.getRoot(), "recorder_log").getPath());
        LogUtils.info(true, "charge paid: %s", "wx");
        LogUtils.info("not for the file");
        LogUtils.log(false, "not for the file either");
        LogUtils.logFlagged(true, "charge cancelled");

        File file = requestFile();
        assertEquals(new File(new File(tmp.getRoot(), "recorder_log"), "TriviaRecorder.log"), file);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/Trivia: charge paid: wx\n"));
        assertTrue(text, text.contains("D/Trivia: charge cancelled\n"));
        assertFalse(text, text.contains("not for the file"));
        assertEquals(2, text.split("\n").length);
    }
}
