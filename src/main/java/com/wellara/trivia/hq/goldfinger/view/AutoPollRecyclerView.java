/*
 * Scrolls a RecyclerView sideways on its own, 3 px per step, and ignores touch. startPolling posts
 * the shared runnable, which scrolls and reposts itself 1 ms later for as long as both flags are
 * set; stopPolling clears the flag and removes the pending post.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    private boolean polling;
    private boolean started;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPolling() {
        if (polling) {
            stopPolling();
        }
        started = true;
        polling = true;
        postDelayed(pollRunnable, 1l);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(pollRunnable);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false means the list does not react to drags or flings.
        return false;
    }


    /**
     * Holds the view through a WeakReference, so a pending post does not keep the view reachable,
     * and each run stops once the view is gone.
     */
    static class PollRunnable implements Runnable {
        private final WeakReference<AutoPollRecyclerView> viewRef;

        PollRunnable(AutoPollRecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null && view.polling && view.started) {
                view.scrollBy(3, 0);
                view.postDelayed(view.pollRunnable, 1l);
            }
        }
    }

    /**
     * One shared instance, so that removeCallbacks in stopPolling finds the exact post to remove.
     */
    PollRunnable pollRunnable = new PollRunnable(this);

}
