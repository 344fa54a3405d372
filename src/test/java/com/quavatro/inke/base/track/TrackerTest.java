/*
 * Drives Tracker with an RxJava TestScheduler, so the timing of flushes is stepped by hand instead
 * of waited for. The uploader records every batch and then runs its success or failure callback,
 * chosen by the failUploads flag. Each test builds a fresh tracker with a fixed session id and a
 * factory whose path, user id, log id and checksum are fixed. That lets the tests assert every
 * field of a tracked event exactly and count the uploads per step of virtual time.
 */
package com.quavatro.inke.base.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.wellara.trivia.track.codegen.TrackCrPageShow;
import com.wellara.trivia.track.codegen.TrackCrShareAction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import rx.functions.Func1;
import rx.schedulers.TestScheduler;

/** Events go out in batches every flush interval (realTime at once) and a failed batch is sent again. */
public class TrackerTest {

    /**
     * Virtual clock: nothing scheduled runs until advanceTimeBy or triggerActions is called.
     */
    private final TestScheduler scheduler = new TestScheduler();
    private final List<List<TrackData>> uploads = new ArrayList<>();
    /**
     * It is read when the upload runs, so setting it between flushes decides which callback the
     * next batch gets.
     */
    private boolean failUploads;
    private Tracker tracker;

    private static <T> Supplier<T> of(final T value) {
        return new Supplier<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }

    @Before
    public void setUp() {
        // The generator is set before refresh() is called, so the session becomes "session-1".
        TrackSession.setSessionIdGenerator(new TrackSession.SessionIdGenerator() {
            @Override
            public String generate() {
                return "session-1";
            }
        });
        TrackSession.refresh();
        TrackDataFactory factory = new TrackDataFactory(of("/hall"), of(42), of("log-7"), new Func1<TrackData, String>() {
            @Override
            public String call(TrackData data) {
                // Joins when, userId and session. Parsing when as a long makes a non-numeric
                // timestamp throw inside the factory.
                return "chk:" + Long.parseLong(data.when) + ":" + data.userId + ":" + data.session;
            }
        });
        // 15000 ms is the flush interval.
        tracker = new Tracker(15000, new TrackUploader() {
            @Override
            public void upload(List<TrackData> list, Runnable onSuccess, Runnable onFailure) {
                // Copied, so that a recorded batch does not follow later changes to the list that
                // was passed in.
                uploads.add(new ArrayList<>(list));
                (failUploads ? onFailure : onSuccess).run();
            }
        }, factory, scheduler);
    }

    private static TrackCrPageShow page(String name) {
        TrackCrPageShow event = new TrackCrPageShow();
        event.page = name;
        return event;
    }

    @Test
    public void batchesUntilIntervalAndFillsFieldsFromFactory() {
        tracker.track(page("A"));
        tracker.track(page("B"));
        // At 14999 ms nothing has gone out. The one extra millisecond reaches 15000, and both
        // events leave as a single batch.
        scheduler.advanceTimeBy(14999, TimeUnit.MILLISECONDS);
        assertEquals(0, uploads.size());
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(1, uploads.size());
        List<TrackData> batch = uploads.get(0);
        assertEquals(2, batch.size());
        TrackData d = batch.get(0);
        assertEquals("cr_page_show", d.key);
        assertEquals("Basic", d.type);
        assertEquals("A", d.data.get("page"));
        assertEquals("/hall", d.path);
        assertEquals(42, d.userId);
        assertEquals("log-7", d.logId);
        assertEquals("session-1", d.session);
        assertEquals("chk:" + d.when + ":42:session-1", d.chk);
        assertTrue(TrackDataEncoder.encode(batch).contains("\"page\":\"B\""));
    }

    @Test
    public void realTimeEventFlushesAtOnceWithQueuedOnes() {
        tracker.track(page("A"));
        // triggerActions runs only the actions due now, without moving the clock. One upload of
        // two events shows that the real-time event carried the queued page event with it.
        tracker.track(new TrackCrShareAction());
        scheduler.triggerActions();
        assertEquals(1, uploads.size());
        assertEquals(2, uploads.get(0).size());
    }

    @Test
    public void failedBatchIsQueuedAgainAndSentWithTheNextOne() {
        failUploads = true;
        tracker.track(page("A"));
        // The first flush at 15 s fails, so A is queued again. At 30 s it goes out with B as the
        // second upload, A first.
        scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
        failUploads = false;
        tracker.track(page("B"));
        scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
        assertEquals(2, uploads.size());
        List<TrackData> retry = uploads.get(1);
        assertEquals(2, retry.size());
        assertEquals("A", retry.get(0).data.get("page"));
        assertEquals("B", retry.get(1).data.get("page"));
        // Another 60 s with nothing queued brings no new upload, so an empty flush sends nothing.
        scheduler.advanceTimeBy(60, TimeUnit.SECONDS);
        assertEquals(2, uploads.size());
    }
}
