/*
 * Drives the withdraw flow end to end against StubServer. Each test starts the server, refreshes
 * service info and logs in with a WeChat code. It then opens GrossEarningsActivity with an income
 * extra and clicks pick-up to get WithdrawDialog, whose container stacks the confirm, edit and
 * home pages as children 0, 1 and 2. Outcomes are read in three places: the title of the server's
 * result dialog, the form of the stub server's last request of a given type, and a balance fetched
 * from the server. Network answers arrive asynchronously, so every wait goes through waitUntil,
 * which polls the main looper.
 */
package com.wellara.trivia.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.mainpage.MainPageNetManager;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.withdraw.dialog.CommonButtonDialog;
import com.wellara.trivia.withdraw.dialog.WithdrawDialog;
import com.wellara.trivia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw from the earnings page: channels from the server, the Alipay account typed once and kept, WeChat bound through its sign-in, the server's result dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        // The blocking call waits for the stub server's login answer, and its entity is handed to
        // UserManager so later requests carry this user's uid. tearDown logs out so that no
        // session reaches the next test.
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity());
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
    }

    /**
     * The condition is checked once before any idling. After that come up to 100 rounds of idling
     * the main looper and sleeping 50 ms, about 5 seconds in all, with a check after each round.
     * On timeout it fails with the given description.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 100 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    /**
     * Returns null unless the newest dialog is a CommonButtonDialog that is still showing. This
     * tells the server's result dialog apart from WithdrawDialog or from a result dialog that was
     * already closed.
     */
    private static String serverDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof CommonButtonDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private static double cashBalance() {
        // Asks the server for the balance directly, so the assert checks what the server holds and
        // not what the page shows.
        BalanceModel balance = MainPageNetManager.getBalance(UserManager.getInstance().getUid()).toBlocking().single().getData();
        return balance.balance;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The earnings page as the hall opens it, and its pick-up button, which shows the withdraw dialog. */
    private GrossEarningsActivity openEarnings() {
        // Remain is what the dialog offers to withdraw: the home page shows 12.58.
        IncomeEntity income = new IncomeEntity();
        income.total = 30.5;
        income.remain = 12.58;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrossEarningsActivity.class).putExtra("income", income);
        return Robolectric.buildActivity(GrossEarningsActivity.class, intent).setup().get();
    }

    private static WithdrawDialog pickUp(Activity earnings) throws InterruptedException {
        // pickUp runs twice on the same page in one test; without this idle, the second click
        // would fall inside the guard window and be dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        earnings.findViewById(R.id.pick_up_btn).performClick();
        waitUntil("withdraw dialog shown", () -> ShadowDialog.getLatestDialog() instanceof WithdrawDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (WithdrawDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withdrawToAlipayLowersTheBalanceOnceThenTheServerRefuses() throws Exception {
        GrossEarningsActivity earnings = openEarnings();
        WithdrawDialog dialog = pickUp(earnings);
        FrameLayout pages = dialog.findViewById(R.id.container);
        // Child order is fixed by the layout, and the dialog opens on the home page (index 2).
        View confirmPage = pages.getChildAt(0), editPage = pages.getChildAt(1), homePage = pages.getChildAt(2);
        assertEquals(View.VISIBLE, homePage.getVisibility());
        assertEquals("12.58", text(homePage, R.id.tv_money));
        assertEquals("单日限额5000元", text(homePage, R.id.tv_alipay_limit));

        // no account kept yet: the typing page, whose confirm stays off while the account is empty
        homePage.findViewById(R.id.ll_alipay_container).performClick();
        assertEquals(View.VISIBLE, editPage.getVisibility());
        View confirm = editPage.findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());
        ((EditText) editPage.findViewById(R.id.et_account)).setText("player@alipay.test");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(View.VISIBLE, confirmPage.getVisibility());
        assertEquals("player@alipay.test", text(confirmPage, R.id.tv_alipay_account));

        // This sends MEDUSA_CASH_WITHDRAW with the typed account. On success the withdraw dialog
        // closes, the page's bonus drops to 0 and the server's balance becomes 0.
        confirmPage.findViewById(R.id.btn_take).performClick();
        waitUntil("server's success dialog", () -> "提现成功".equals(serverDialogTitle()));
        assertFalse(dialog.isShowing());
        assertEquals("0", text(earnings.getWindow().getDecorView(), R.id.pick_up_bonus)); // WithdrawSuccessEvent reached the page
        assertEquals("player@alipay.test", server.lastRequest("MEDUSA_CASH_WITHDRAW").form.get("channel_account"));
        assertEquals(0.0, cashBalance(), 0.001);
        // Closing the success dialog means the refusal below is read from a new, showing dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        // the kept account goes straight to the confirm page; nothing is left, so the server refuses
        pickUp(earnings);
        waitUntil("confirm page with the kept account", () -> confirmPage.getVisibility() == View.VISIBLE
                && "player@alipay.test".equals(text(confirmPage, R.id.tv_alipay_account)));
        confirmPage.findViewById(R.id.btn_take).performClick();
        waitUntil("server's refusal dialog", () -> "提现失败".equals(serverDialogTitle()));
        // Unlike on success, a refusal leaves the withdraw dialog open.
        assertTrue(dialog.isShowing());

        // another user signs in on this phone: the sheet keeps no channel or account of the first
        dialog.dismiss();
        // A second user, added to the stub server with phone and password, signs in through the
        // token and password login after the first logs out.
        UserManager.getInstance().logout();
        server.accounts.addAccount("8613800000002", "pw");
        PhoneLoginDataManager logins = PhoneLoginDataManager.getInstance();
        String token = logins.getToken().toBlocking().single().getResultEntity().token;
        UserManager.getInstance().login(logins.loginWithPassword("8613800000002", "86", token, "pw").toBlocking().single().getResultEntity());
        // A new earnings page for the second user opens on the home page, and the edit field is
        // empty, so the first user's Alipay account was not kept for this user.
        FrameLayout otherPages = pickUp(openEarnings()).findViewById(R.id.container);
        assertEquals(View.VISIBLE, otherPages.getChildAt(2).getVisibility());
        otherPages.getChildAt(2).findViewById(R.id.ll_alipay_container).performClick();
        assertEquals("", text(otherPages.getChildAt(1), R.id.et_account));
    }

    @Test
    public void withdrawToWeChatBindsThroughWeChatSignInFirst() throws Exception {
        GrossEarningsActivity earnings = openEarnings();
        WithdrawDialog dialog = pickUp(earnings);
        FrameLayout pages = dialog.findViewById(R.id.container);
        View confirmPage = pages.getChildAt(0), homePage = pages.getChildAt(2);
        // With WeChat not yet bound, the click starts WeChat sign-in on the application context
        // instead of showing a page.
        homePage.findViewById(R.id.ll_wechat_container).performClick();

        // not bound yet: WeChat sign-in answers with a code, which the dialog sends to bind
        Intent[] answer = new Intent[1];
        // The one-element array lets the lambda store the started intent, since a lambda can
        // capture only effectively final locals.
        waitUntil("WeChat sign-in answered", () -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // Creating WXEntryActivity from that intent delivers the sign-in answer. The dialog then
        // sends it in MEDUSA_CASH_WECHAT as auth_code and shows the confirm page with the bound
        // name, "Player" followed by the uid.
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).create();
        waitUntil("confirm page with the WeChat account", () -> confirmPage.getVisibility() == View.VISIBLE
                && ("Player" + UserManager.getInstance().getUid()).equals(text(confirmPage, R.id.tv_name)));
        assertTrue(server.lastRequest("MEDUSA_CASH_WECHAT").form.containsKey("auth_code"));

        confirmPage.findViewById(R.id.btn_take).performClick();
        waitUntil("server's success dialog", () -> "提现成功".equals(serverDialogTitle()));
        // The withdrawal is sent with the channel wechat and, as in the Alipay test, leaves a
        // balance of 0.
        assertEquals("wechat", server.lastRequest("MEDUSA_CASH_WITHDRAW").form.get("channel"));
        assertEquals(0.0, cashBalance(), 0.001);
    }
}
