/*
 * Records are built outside the lock; queue, sampleCounts and pendingFlush are touched only while
 * holding this Tracker's monitor. One scheduler worker runs flush(), and a non-null pendingFlush
 * means a flush is already scheduled. flush() empties the queue under the lock but calls the
 * uploader outside it, so events can keep queueing during an upload.
 */
package com.quavatro.inke.base.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 埋点队列：track() 把 @TrackEvent 事件变成 TrackData 排队，第一条入队后 flushIntervalMs 把队列整批交给
 * TrackUploader；realTime 事件立刻上传。上传失败的批次放回队首，等下一次上传。队列最多
 * {@link #MAX_QUEUE} 条，超出时丢最旧的。sampled 事件按 key 计数，每 {@link #SAMPLE_EVERY} 条只记第一条。
 */
public class Tracker {

    static final int SAMPLE_EVERY = 10;
    static final int MAX_QUEUE = 1000;

    private final long flushIntervalMs;
    private final TrackUploader uploader;
    private final TrackDataFactory factory;
    private final Scheduler.Worker worker;
    private final LinkedList<TrackData> queue = new LinkedList<>();
    private final Map<String, Integer> sampleCounts = new HashMap<>();
    private Subscription pendingFlush;

    private final Action0 flushAction = new Action0() {
        @Override
        public void call() {
            flush();
        }
    };

    public Tracker(long flushIntervalMs, TrackUploader uploader, TrackDataFactory factory) {
        this(flushIntervalMs, uploader, factory, Schedulers.io());
    }

    Tracker(long flushIntervalMs, TrackUploader uploader, TrackDataFactory factory, Scheduler scheduler) {
        this.flushIntervalMs = flushIntervalMs;
        this.uploader = uploader;
        this.factory = factory;
        this.worker = scheduler.createWorker();
    }

    /**
     * @throws IllegalArgumentException 事件类没有 @TrackEvent
     */
    public void track(Object event) {
        TrackEvent meta = event.getClass().getAnnotation(TrackEvent.class);
        if (meta == null) {
            throw new IllegalArgumentException(event.getClass().getName() + " has no @TrackEvent");
        }
        // Sampling is decided before the record is built, so dropped events never call the
        // suppliers.
        if (meta.sampled() && !takeSample(meta.key())) {
            return;
        }
        TrackData trackData = factory.create(meta, event);
        synchronized (this) {
            queue.addLast(trackData);
            trim();
            // A realTime event replaces any pending delayed flush with an immediate one. Otherwise
            // only the first event after a flush starts the timer, so later events don't push it
            // back.
            if (meta.realTime()) {
                scheduleFlush(0);
            } else if (pendingFlush == null) {
                scheduleFlush(flushIntervalMs);
            }
        }
    }

    private synchronized boolean takeSample(String key) {
        Integer count = sampleCounts.get(key);
        int n = count == null ? 0 : count;
        sampleCounts.put(key, n + 1);
        // Counts start at 0 for each key: calls 1 and 11 get n=0 and n=10 and are kept, while
        // calls 2 to 10 are dropped.
        return n % SAMPLE_EVERY == 0;
    }

    private void scheduleFlush(long delayMs) {
        if (pendingFlush != null) {
            pendingFlush.unsubscribe();
        }
        pendingFlush = worker.schedule(flushAction, delayMs, TimeUnit.MILLISECONDS);
    }

    private void trim() {
        // Removes from the front, so the oldest records go first, including a requeued batch.
        while (queue.size() > MAX_QUEUE) {
            queue.removeFirst();
        }
    }

    private void flush() {
        final List<TrackData> batch;
        synchronized (this) {
            // Cleared first so that any event arriving after this point schedules a fresh flush.
            pendingFlush = null;
            if (queue.isEmpty()) {
                return;
            }
            // A copy, so the queue can be cleared and refilled during the upload.
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        Runnable onFailure = new Runnable() {
            @Override
            public void run() {
                requeue(batch);
            }
        };
        try {
            uploader.upload(batch, NOTHING, onFailure);
        } catch (RuntimeException e) {
            e.printStackTrace();
            onFailure.run();
        }
    }

    private synchronized void requeue(List<TrackData> batch) {
        // Putting the batch in front keeps its records ahead of those queued during the upload.
        queue.addAll(0, batch);
        trim();
        if (pendingFlush == null) {
            scheduleFlush(flushIntervalMs);
        }
    }

    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };
}
