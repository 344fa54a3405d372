/*
 * Opens RankActivity against a local HTTP server and checks that the rank list requested with type
 * ALL shows three rows with their rank, nick and money, while the empty view stays invisible. The
 * list is polled until its adapter holds three items, then measured and laid out by hand so its
 * row views exist.
 */
package com.wellara.trivia.rank;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.util.cache.FrescoInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The week rank screen lists the stand-in's rank (MEDUSA_REWARD_RANKLIST). */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        // SoLoader is put into test mode before Fresco is initialized, because no native libraries
        // are loaded on the JVM.
        SoLoader.setInTestMode();
        FrescoInitializer.initialize(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Assumes the view with that id is a TextView; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rankListShowsTheServersRows() throws Exception {
        RankActivity page = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_rank);
        // At most 200 rounds of 20 ms, about four seconds, of idling and sleeping while the
        // response reaches the main looper.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("ALL", server.lastRequest("MEDUSA_REWARD_RANKLIST").form.get("type"));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_rank_empty).getVisibility());
        // Without an exact 480×800 measure and layout, the RecyclerView attaches no rows, so
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("1", text(list.getChildAt(0), R.id.tv_rank));
        assertEquals("答题王", text(list.getChildAt(0), R.id.tv_nick));
        assertEquals("¥ 1288.50", text(list.getChildAt(0), R.id.tv_money));
        assertEquals("3", text(list.getChildAt(2), R.id.tv_rank));
        assertEquals("¥ 12.30", text(list.getChildAt(2), R.id.tv_money));
    }
}
