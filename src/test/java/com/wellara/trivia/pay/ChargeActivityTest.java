/*
 * Robolectric tests for the charge screen, run against a stub server that starts fresh and logs
 * the user in before each test and is stopped after it. Each payment test opens the screen and
 * waits for the package grid and the balance to fill. It then primes the fake pay SDK's answer,
 * clicks confirm, has the stub bank mark the order paid, and polls until the shown balance rises.
 * The helpers drain the main looper in bounded polls, read the latest toast after its delay, and
 * capture the next activity the app starts.
 */
package com.wellara.trivia.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.pay.adapter.ChargeInfosAdapter;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.pay.PayStubBank;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charge screen: packages and balance from the server, WeChat pay and Alipay answers, the pay deep link, 604. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    private StubServer server;
    /**
     * Kept apart from server so tests can mark an order paid as a payment provider's server would.
     */
    private PayStubBank bank;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        bank = server.bank;
        // The stub server must already be running here, because the refresh and the login below
        // both send requests to it.
        ServiceInfoManager.getInstance().refresh();
        // toBlocking().single() waits for the one login result from the stub server, so every test
        // starts with a logged-in user.
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity());
        // Clears WeChat test state such as a primed error code, so one test's setting does not
        // carry into the next.
        WXAPIFactory.resetForTest();
    }

    @After
    public void tearDown() {
        // Logs out before the server stops, so the next setUp starts with no session.
        UserManager.getInstance().logout();
        server.stop();
    }

    /**
     * Checks up to 101 times, draining the main looper and sleeping 50 ms between checks, so it
     * gives up after about 5 seconds with the message what. A condition that is already true
     * returns at once, without idling.
     */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 100 && !met; i++) {
            // Idling runs the callbacks that background work has posted to the main thread, so the
            // next check can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    /** The text of the last toast (the app's own toast view or a plain one), after ToastHelper's delay. */
    static String lastToast() {
        // Advances the main looper's clock 300 ms so that a toast posted with a delay exists
        // before it is read; with no toast the result is null.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // A custom toast view carries its text in toast_text; a plain toast has no such view, so
        // its own text is used.
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private ChargeActivity openCharge() throws InterruptedException {
        final ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.gridview_chargeinfos);
        // Ready only when all 4 packages are in the grid and the balance is not empty; diamonds
        // would throw on empty text.
        waitUntil("packages and balance shown", () -> grid.getAdapter().getCount() == 4 && !balance(activity).isEmpty());
        return activity;
    }

    /** The diamonds as the charge screen shows them. */
    private static long diamonds(ChargeActivity activity) {
        // Throws NumberFormatException unless the balance is a plain number, so call it only after
        // openCharge.
        return Long.parseLong(((TextView) activity.findViewById(R.id.txt_balance)).getText().toString());
    }

    private static String balance(ChargeActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_balance)).getText().toString();
    }

    private Intent weChatAnswer() throws InterruptedException {
        // A one-element array lets the lambda keep the intent, since a lambda can't assign a local
        // variable.
        Intent[] answer = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // condition keeps the one that was found.
        waitUntil("WeChat answered", () -> (answer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        return answer[0];
    }

    @Test
    public void weChatChargeRaisesTheBalanceOnlyWhenPaid() throws Exception {
        ChargeActivity activity = openCharge();
        long start = diamonds(activity);
        GridView grid = activity.findViewById(R.id.gridview_chargeinfos);
        ChargeInfosAdapter adapter = (ChargeInfosAdapter) grid.getAdapter();
        assertEquals(1, adapter.getSelectedPosition()); // the server's defalut_id 2
        // Binding position 1 checks the price shown for the preselected package.
        TextView money = adapter.getView(1, null, grid).findViewById(R.id.txt_cell_charge_money);
        assertEquals(activity.getString(R.string.charge_money, "30.00"), money.getText().toString());

        // WeChat answers unpaid: the order stays open and the balance as it was
        activity.findViewById(R.id.btn_charge_confirm).performClick();
        // Creating WXPayEntryActivity with the captured intent delivers the answer; with no error
        // code primed, the app reads it as not paid.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer()).create();
        assertEquals(activity.getString(R.string.charge_user_cancel_pay), lastToast());
        // The wait and the idle let any late balance reload land before the unchanged balance is
        // compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, diamonds(activity));
        // The order was created for charge_id 2, the package the grid preselected.
        assertEquals("2", server.lastRequest("MEDUSA_PAY_CREATE").form.get("charge_id"));

        // the test pays: WeChat's server tells the game server, the app reloads the balance (+300)
        WXAPIFactory.setNextErrCodeForTest(BaseResp.ErrCode.ERR_OK);
        activity.findViewById(R.id.btn_charge_confirm).performClick();
        Intent paid = weChatAnswer();
        // The order is marked paid before the answer is delivered, so the balance reload that the
        // answer starts sees the payment.
        bank.notifyPaid(WXPayEntryActivity.currentOrderId);
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).create();
        // The 30.00 package adds 300 diamonds, so a balance of 100 would become 400.
        waitUntil("balance raised", () -> diamonds(activity) == start + 300);
        assertEquals(activity.getString(R.string.charge_success), lastToast());
    }

    @Test
    public void alipayChargeAndAnExpiredSession() throws Exception {
        ChargeActivity activity = openCharge();
        long start = diamonds(activity);
        LinearLayout channels = activity.findViewById(R.id.charge_view_pay_container);
        channels.getChildAt(2).performClick(); // Alipay
        GridView grid = activity.findViewById(R.id.gridview_chargeinfos);
        grid.performItemClick(null, 0, 0); // 60 for 6.00

        // Primes the result that the fake PayTask returns for the next payment.
        PayTask.setNextResultForTest("9000");
        // The old order number lets the loop below spot the moment a new order exists.
        String before = AliPayHandler.orderNo;
        activity.findViewById(R.id.btn_charge_confirm).performClick();
        // run the main thread task by task: Alipay's server callback reaches the game server
        // when the order exists, before the app hears Alipay's answer
        for (int i = 0; i < 100 && (AliPayHandler.orderNo == null || AliPayHandler.orderNo.equals(before)); i++) {
            // runOneTask steps one queued task at a time instead of draining the queue, so the
            // loop stops as soon as orderNo changes, before the later tasks deliver Alipay's
            // answer.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(50);
            }
        }
        // The payment reaches the stub server while the app is still waiting for Alipay's answer.
        bank.notifyPaid(AliPayHandler.orderNo);
        // Package 0 adds 60, so the balance ends at start + 60.
        waitUntil("balance raised", () -> diamonds(activity) == start + 60);
        assertEquals("alipay", server.lastRequest("MEDUSA_PAY_CREATE").form.get("manner"));

        // a session the server no longer knows: 604 logs out and opens the login page
        LoginResultModel stale = UserManager.getInstance().getLoginResult();
        // The stub server does not know this session; logging in again with it makes the next
        // confirm send it.
        stale.session = "expired";
        UserManager.getInstance().login(stale);
        activity.findViewById(R.id.btn_charge_confirm).performClick();
        Intent[] next = new Intent[1];
        waitUntil("login opened", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void payDeepLinkOpensTheChargeScreenAndKeepsTheCallback() {
        // Cleared first, so the final check passes only if the routing sets the callback.
        WebActivity.method = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.getInstance().route(host, "trivia://?pname=pay&callback=fn");
        // The route starts the activity from host right away, so it can be read from host's shadow
        // without waiting.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fn", WebActivity.method);
    }
}
