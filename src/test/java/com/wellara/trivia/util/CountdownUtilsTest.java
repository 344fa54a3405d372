/*
 * Checks that CountdownUtils.startCountdown with a start of 3 calls the listener four times, with
 * 3, 2, 1 and 0 in that order, and that every call runs on the main looper.
 */
package com.wellara.trivia.util;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The launch ad's skip countdown ticks through CountdownUtils on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownUtilsTest {
    @Test
    public void countsDownToZeroOnTheMainThread() throws Exception {
        final List<Integer> ticks = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        CountdownUtils.startCountdown(3, new CountdownUtils.TickListener() {
            @Override
            public void onTick(Integer tick) {
                ticks.add(tick);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Posted ticks run only when the test idles Robolectric's main looper, so the loop drains
        // it and then sleeps 20 ms, repeating. It stops after four ticks or after 8 seconds, so a
        // stalled countdown fails the list assert instead of hanging the test.
        long end = System.currentTimeMillis() + 8000;
        while (ticks.size() < 4 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(java.util.Arrays.asList(3, 2, 1, 0), ticks);
        assertEquals(java.util.Arrays.asList(true, true, true, true), onMain);
    }
}
