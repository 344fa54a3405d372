/*
 * Exercises GrossEarningsActivity and BonusRelationsActivity against the StubServer with a
 * logged-in user. setUp puts SoLoader in test mode and initializes Fresco before any page loads
 * images, refreshes service info, logs in synchronously through PhoneLoginDataManager, and
 * registers for the OrderStub events that orderStubs counts. waitUntil and click pace the main
 * looper against background requests and the pages' click guard.
 */
package com.wellara.trivia.share_bonus;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.pay.order.OrderStub;
import com.wellara.trivia.room.dialog.CommonButtonDialog;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.withdraw.dialog.WithdrawDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share bonus: the gross earnings page and the bonus relations page, over the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareBonusPagesTest {
    private StubServer server;
    /**
     * Incremented by onEvent. The withdraw test only checks that it rose above 0.
     */
    private int orderStubs;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        // Test mode lets Fresco initialize without loading native libraries.
        SoLoader.setInTestMode();
        FrescoInitializer.initialize(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        // toBlocking().single() waits for the login response, so the user is logged in before any
        // test body runs.
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        UserManager.getInstance().logout();
        server.stop();
    }

    public void onEvent(OrderStub stub) {
        orderStubs++;
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds. Each round drains queued tasks, sleeps 20 ms of real time for
        // server threads, then advances the looper clock 20 ms so delayed posts come due. It fails
        // with the given label if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void click(View view) {
        SystemClock.sleep(600); // past the double-click guard
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grossEarningsShowsTheIncomeAndStartsTheWithdraw() throws Exception {
        IncomeEntity income = new IncomeEntity(); // what the hall passes from MEDUSA_CASH_ACCOUNT
        // 30.5 is shown as "30.50", so the page formats amounts to two decimal places.
        income.total = 30.5;
        income.remain = 12.58;
        ActivityController<GrossEarningsActivity> controller = Robolectric.buildActivity(GrossEarningsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrossEarningsActivity.class).putExtra("income", income)).setup();
        GrossEarningsActivity page = controller.get();
        assertEquals("30.50", ((TextView) page.findViewById(R.id.all_bonus)).getText().toString());
        assertEquals("12.58", ((TextView) page.findViewById(R.id.pick_up_bonus)).getText().toString());

        click(page.findViewById(R.id.pick_up_btn));
        waitUntil("withdraw dialog", () -> ShadowDialog.getLatestDialog() instanceof WithdrawDialog);
        ShadowDialog.getLatestDialog().dismiss();
        page.finish();
        // At least one OrderStub has been posted by the time the withdraw dialog showed.
        assertTrue(orderStubs > 0);
        // Runs the rest of the lifecycle so the first page is torn down before the second one is
        // built.
        controller.pause().stop().destroy();

        // nothing to withdraw: the amount shows 0 and the button is off
        income.remain = 0;
        controller = Robolectric.buildActivity(GrossEarningsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GrossEarningsActivity.class).putExtra("income", income)).setup();
        GrossEarningsActivity empty = controller.get();
        assertEquals("0", ((TextView) empty.findViewById(R.id.pick_up_bonus)).getText().toString());
        assertFalse(empty.findViewById(R.id.pick_up_btn).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void bonusRelationsLoadPageByPageAndShowTheRule() throws Exception {
        BonusRelationsActivity page = Robolectric.buildActivity(BonusRelationsActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.lowers);
        // Three is the size of the server's first page.
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.none_gain_view).getVisibility());
        assertEquals("已邀请 3 位好友，好友邀请了 1 位", ((TextView) page.findViewById(R.id.bonus_intro)).getText().toString());
        assertEquals("好友", ((TextView) page.findViewById(R.id.title_one)).getText().toString());
        // The list is measured and laid out by hand at 480x800 so its children exist when
        // getChildAt is called.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("小甲", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("+6.00", ((TextView) list.getChildAt(0).findViewById(R.id.gain)).getText().toString());

        // scrolled to the end: the next page (the cursor the server gave) is added; the last page ends loading
        Method scrollEnded = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        scrollEnded.setAccessible(true);
        scrollEnded.invoke(list, RecyclerView.SCROLL_STATE_IDLE); // as RecyclerView does when a scroll stops
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 4);
        // The second request sends the server's cursor, p2, in the paging field.
        assertEquals("p2", server.lastRequest("REWARD_GET_DETAILS").form.get("paging"));
        // Kept so the next check can compare requests by identity.
        StubServer.Recorded last = server.lastRequest("REWARD_GET_DETAILS");
        scrollEnded.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, server.lastRequest("REWARD_GET_DETAILS")); // has_more 0: no further page

        // click waits out the guard before tapping.
        click(page.findViewById(R.id.bonus_rule));
        waitUntil("rule dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonButtonDialog);
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        // Opening the rule dialog also requested the rule from the server.
        assertTrue(server.lastRequest("REWARD_SHARE_RULE") != null);
    }
}
