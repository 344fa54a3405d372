/*
 * Drives MainPageActivity and its HallPageFragment against a StubServer. The server is either fed
 * its default data or a copied data directory in which the homepage live status is rewritten.
 * start logs in, builds the activity, and polls until the hall shows four cards, a cash value and
 * a dialog, which every test then relies on. Started intents are taken one at a time through
 * started(). Server traffic is detected by comparing the lastRequest object before and after an
 * event. Live-state changes and invite codes are driven by posting PublicMessage and
 * InviteCodeEvent objects on the default EventBus. tearDown logs out, stops the server and clears
 * the data property.
 */
package com.wellara.trivia.mainpage;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.game.GameDeepLinkHandler;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.mainpage.event.InviteCodeEvent;
import com.wellara.trivia.mainpage.hall.HallPageFragment;
import com.wellara.trivia.mainpage.hall.holder.HallLiveHolder;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.mainpage.model.InviteStatusModel;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.util.cache.FrescoInitializer;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main page: hall cards, live card and room entry, wallet, invite popup/bind, settings, notification nudge. */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {
    /**
     * Assigned in start; tearDown stops it, so every test must call start.
     */
    private StubServer server;
    private ActivityController<MainPageActivity> controller;
    private MainPageActivity activity;
    private HallPageFragment hall;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        // SoLoader is put in test mode before Fresco is initialized.
        SoLoader.setInTestMode();
        FrescoInitializer.initialize(RuntimeEnvironment.getApplication());
        // Lets game links route, so a game card can open its game.
        DeepLinkRouter.getInstance().registerHandler(new GameDeepLinkHandler());
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
        // Cleared so that a later start(null) falls back to the default data.
        System.clearProperty(StubServer.DATA_PROPERTY);
    }

    /**
     * With null, the server's default data is used; otherwise the data is copied and given this
     * live status.
     */
    private void start(String liveStatus) throws Exception {
        if (liveStatus != null) {
            Path data = Files.createTempDirectory("lobby-data");
            Path source = new File("stubs/server/data").toPath();
            // Files.walk lists each directory before its contents, so target directories exist
            // before files are copied into them.
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // The relative path is rebuilt as a string under the temporary directory.
                    Path target = data.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target);
                }
            }
            Path home = data.resolve("api/MEDUSA_V2_HOMEPAGE.json");
            // Plain text replacement of every exact "status": "0", spacing included. For example,
            // start("start") turns it into "status": "start".
            Files.write(home, new String(Files.readAllBytes(home), StandardCharsets.UTF_8)
                    .replace("\"status\": \"0\"", "\"status\": \"" + liveStatus + "\"").getBytes(StandardCharsets.UTF_8));
            // Set before the server starts.
            System.setProperty(StubServer.DATA_PROPERTY, data.toString());
        }
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        // Every test logs in with the same code "code-1"; the popup-once test relies on this user
        // having already seen the popup.
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single().getResultEntity());
        controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        activity = controller.get();
        hall = (HallPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        RecyclerView cards = (RecyclerView) hall.getView().findViewById(R.id.recyclerView);
        TextView cash = (TextView) hall.getView().findViewById(R.id.tv_cash);
        // Up to 200 rounds of idle(50), about 10 s of real time, until at least four cards, a
        // non-empty cash text and some dialog are present.
        for (int i = 0; i < 200 && (cards.getAdapter().getItemCount() < 4 || cash.getText().length() == 0
                || ShadowDialog.getLatestDialog() == null); i++) idle(50);
        // Exactly four cards are required, not merely at least four.
        assertEquals(4, cards.getAdapter().getItemCount());
    }

    private static void idle(long sleep) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep lets background replies arrive. The looper clock is then advanced by the
        // same amount, so posts delayed within that window also run. idle(0) only drains.
        Thread.sleep(sleep);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sleep));
    }

    /** The item view of hall card N (the list laid out tall enough for all cards). */
    private View card(int position) throws InterruptedException {
        RecyclerView cards = (RecyclerView) hall.getView().findViewById(R.id.recyclerView);
        idle(0);
        // Measured at exactly 480×3000, so all four items get laid out and have view holders to
        // find.
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 3000);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View firstClickable(View view) {
        // Depth-first search that includes the root view; returns null when no view has a click
        // listener.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the text of the first TextView in
        // the latest toast.
        return toast == null ? null : ((TextView) firstText(toast.getView())).getText().toString();
    }

    private static View firstText(View view) {
        if (view instanceof TextView) return view;
        // Only ViewGroups are descended into; any other view that is not a TextView ends in null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private Intent started() {
        // Consumes the intent, and returns null once nothing is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** After its first cards the hall opens the doudizhu plugin, which reaches the app through GameBridge. */
    private void doudizhuOpens() throws Exception {
        Intent game = started();
        // The plugin intent must be the next one handed out.
        assertEquals(com.bridaro.game.ddz.AppActivity.class.getName(), game.getComponent().getClassName());
        com.bridaro.game.ddz.AppActivity plugin = Robolectric.buildActivity(com.bridaro.game.ddz.AppActivity.class, game).setup().get();
        // Waits up to 100 rounds for the plugin's coin answer, then checks that it carries balance
        // 12.58.
        for (int i = 0; i < 100 && !plugin.getEventsForTest().toString().contains("coin:{"); i++) idle(50);
        assertTrue(plugin.getEventsForTest().toString(), plugin.getEventsForTest().toString().contains("\"balance\":12.58"));
    }

    private void click(View view) {
        // Advances the clock by 600 ms before the tap.
        SystemClock.sleep(600); // past the double-click guard
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hallShowsCardsBalanceAndPopupOnceAndTheLiveCardEntersTheRoom() throws Exception {
        start(null);
        // The 12.58 balance is shown as "12.5", cut to one decimal place.
        assertEquals("12.5", text(hall.getView(), R.id.tv_cash));
        assertEquals("1.2", text(hall.getView(), R.id.tv_coin));
        // Loading the hall queries the invite code.
        assertNotNull(server.lastRequest("QUERY_INVITE_CODE"));
        // Position 1 is the live card; with the default data it shows a next show at 20:00 and no
        // live-now row.
        View live = card(1);
        assertEquals("下一场", text(live, R.id.tv_time_desc));
        assertEquals("20:00", text(live, R.id.tv_time));
        assertEquals("10万", text(live, R.id.tv_money));
        assertEquals(View.GONE, live.findViewById(R.id.ll_going).getVisibility());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The dialog start waited for is the first-gain popup.
        assertTrue(popup instanceof FirstGainTipDialog);
        assertEquals("获得复活卡", text(popup.getWindow().getDecorView(), R.id.tv_title));
        doudizhuOpens();
        // Apart from the plugin, nothing else was started.
        assertNull(started());

        // popup once per uid: a second resume asks again, but shows nothing new
        Object statusCall = server.lastRequest("INVITE_CODE_STATUS");
        popup.dismiss();
        controller.pause().resume();
        for (int i = 0; i < 100 && server.lastRequest("INVITE_CODE_STATUS") == statusCall; i++) idle(50);
        idle(200);
        // After the second resume, the latest dialog is still the same popup, so no second popup
        // was shown.
        assertEquals(popup, ShadowDialog.getLatestDialog());

        // live-state message: the card shows "live now"; a tap enters the room
        PublicMessage liveState = new PublicMessage("1001");
        // A message for live 1001 with type 4102 and st "start" switches the card to its live-now
        // row, with c_u as the row's text.
        liveState.type = 4102;
        liveState.st = "start";
        liveState.c_u = "直播中，快进来";
        EventBus.getDefault().post(liveState);
        live = card(1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_going).getVisibility());
        assertEquals("直播中，快进来", text(live, R.id.tv_going));
        click(live.findViewById(R.id.ll_going));
        Intent room = started();
        assertEquals("com.wellara.trivia.room.RoomActivity", room.getComponent().getClassName());
        // The room intent carries the live model for id 1001 and a RENASCENCE value of "2".
        assertEquals("1001", ((LiveModel) room.getParcelableExtra("LIVE_MODEL")).id);
        assertEquals("2", room.getStringExtra("RENASCENCE"));

        // stop message: the hall fetches its cards again
        Object homeCall = server.lastRequest("MEDUSA_V2_HOMEPAGE");
        PublicMessage stop = new PublicMessage("1001");
        stop.type = 4104;
        EventBus.getDefault().post(stop);
        // Waits until a new homepage request object appears, then gives the reply 300 ms to be
        // shown.
        for (int i = 0; i < 100 && server.lastRequest("MEDUSA_V2_HOMEPAGE") == homeCall; i++) idle(50);
        idle(300);
        // The refetched default data has the show not live, so the live-now row is hidden again.
        assertEquals(View.GONE, card(1).findViewById(R.id.ll_going).getVisibility());

        // game cards and the banner open their links
        click(card(2));
        // Card 2 is a game card that opens the wolf AppActivity through the game link handler.
        assertEquals(com.wellara.wolf.AppActivity.class.getName(), started().getComponent().getClassName());
        // The banner card's first clickable view opens a web page.
        click(firstClickable(card(0)));
        assertEquals(WebActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void walletInviteBindSettingsAndNotificationNudge() throws Exception {
        start(null);
        doudizhuOpens();
        // The first-gain popup is dismissed so that taps reach the hall.
        ShadowDialog.getLatestDialog().dismiss();
        click(hall.getView().findViewById(R.id.pick_up_layout));
        Intent income = started();
        assertEquals(GrossEarningsActivity.class.getName(), income.getComponent().getClassName());
        // The earnings intent carries a total of 30.5 and a remain of 12.58.
        assertEquals(30.5, ((IncomeEntity) income.getParcelableExtra("income")).total, 0.001);
        assertEquals(12.58, ((IncomeEntity) income.getParcelableExtra("income")).remain, 0.001);
        click(hall.getView().findViewById(R.id.cheese_coin));
        assertEquals(ChargeActivity.class.getName(), started().getComponent().getClassName());

        // invite code bind: a bad code shows the server text, a good one the revive card toast
        EventBus.getDefault().post(codeEvent("INVALID"));
        // A bad code shows the server's own text as the toast.
        for (int i = 0; i < 60 && !"邀请码无效".equals(toastText()); i++) idle(50);
        assertEquals("邀请码无效", toastText());
        EventBus.getDefault().post(codeEvent("INV10002"));
        // A good code shows the revive-card toast.
        for (int i = 0; i < 60 && !"获得一张复活卡".equals(toastText()); i++) idle(50);
        assertEquals("获得一张复活卡", toastText());

        // notification nudge: with notifications off, a tap on the waiting card opens Settings
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Sets app op 11 to MODE_IGNORED for this app's uid and package; after this, a tap on the
        // waiting card starts the generic Settings action.
        shadowOf(appOps).setMode(11, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        click(card(1).findViewById(R.id.rl_wait));
        assertEquals("android.settings.SETTINGS", started().getAction());

        // settings sheet: rules page, then logout
        click(hall.getView().findViewById(R.id.iv_avatar));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The avatar opens the settings sheet.
        assertTrue(sheet instanceof SettingDialog);
        click(sheet.findViewById(R.id.tv_introduce));
        idle(500);
        Intent rules = started();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page's parameter token contains the MEDUSA_FAQ API path.
        assertTrue(((WebKitParam) rules.getParcelableExtra("KEY_PARAM")).getToken().contains("/api/MEDUSA_FAQ"));
        // A new sheet is opened, since the first one gave way to the rules page.
        click(hall.getView().findViewById(R.id.iv_avatar));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout));
        idle(500);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Logout clears the session and finishes the main page as it opens the login screen.
        assertTrue(!UserManager.getInstance().isLoggedIn() && activity.isFinishing());
    }

    private static InviteCodeEvent codeEvent(String code) {
        InviteCodeEvent event = new InviteCodeEvent();
        event.code = code;
        return event;
    }

    @Test
    public void aLiveShowOnFirstLoadOpensTheRoomOnce() throws Exception {
        // The homepage data says the show is live on the first load.
        start("start");
        doudizhuOpens();                             // started after the room; the shadow hands out the latest first
        Intent room = started();
        assertEquals("com.wellara.trivia.room.RoomActivity", room.getComponent().getClassName());
        // The first load enters the room automatically and marks it with ISAUTOENTER.
        assertTrue(room.getBooleanExtra("ISAUTOENTER", false));
        Object homeCall = server.lastRequest("MEDUSA_V2_HOMEPAGE");
        PublicMessage stop = new PublicMessage("1001");
        stop.type = 4104;
        EventBus.getDefault().post(stop);
        for (int i = 0; i < 100 && server.lastRequest("MEDUSA_V2_HOMEPAGE") == homeCall; i++) idle(50);
        idle(300);
        // After the stop message and the refetch, no room is opened a second time.
        assertNull(started());
    }

    @Test
    public void rulesMoneyFormatLiveCardDefaultsAndPopupOncePerUid() throws Exception {
        start(null);
        BalanceModel balance = new BalanceModel();
        // Each row is {balance, zscoin}; the same row of shown holds the expected cash and coin
        // texts.
        double[][] cases = {{9.99, 0}, {10.0, 10000}, {0, 12999}};
        // Values are cut, not rounded: 9.99 shows "9.9", and 10.0 shows "10" without a trailing
        // ".0". zscoin is shown in units of 10000 cut to one decimal: 10000 shows "1", 12999 shows
        // "1.2", and 0 shows "0".
        String[][] shown = {{"9.9", "0"}, {"10", "1"}, {"0", "1.2"}};
        for (int i = 0; i < cases.length; i++) {
            balance.balance = cases[i][0];
            balance.zscoin = (long) cases[i][1];
            hall.showBalance(balance);
            assertEquals(shown[i][0], text(hall.getView(), R.id.tv_cash));
            assertEquals(shown[i][1], text(hall.getView(), R.id.tv_coin));
        }

        HallLiveHolder holder = HallLiveHolder.create(LayoutInflater.from(activity), (ViewGroup) hall.getView(), activity);
        HallCardItem item = new HallCardItem();
        item.play_info = new LiveModel();
        // A live model with no fields set shows the default labels and "- -" placeholders.
        holder.bind(item, 0);
        assertEquals("今天", text(holder.itemView, R.id.tv_time_desc));
        assertEquals("- -", text(holder.itemView, R.id.tv_time));
        assertEquals("奖金", text(holder.itemView, R.id.tv_money_desc));
        assertEquals("- -", text(holder.itemView, R.id.tv_money));
        // With status "start", the waiting block is hidden and status_desc is shown as the
        // live-now text.
        item.play_info.status = "start";
        item.play_info.status_desc = "进行中";
        holder.bind(item, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.rl_wait).getVisibility());
        assertEquals("进行中", text(holder.itemView, R.id.tv_going));

        // the first-gain popup shows once per uid: the user of start() has seen it, a new user sees it too
        InviteStatusModel status = new InviteStatusModel();
        status.pop_info = new InviteStatusModel.PopInfo();
        status.pop_info.title = "again";
        MainPagePresenter presenter = new MainPagePresenter(hall);
        // The uid from start has already seen the popup, so the "again" title is not shown.
        presenter.showInviteStatus(activity, status);
        assertTrue(!"again".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title)));
        LoginResultModel other = new LoginResultModel();
        // A different uid, logged in locally with a session made up for the test, gets the popup
        // once for itself.
        other.uid = UserManager.getInstance().getUid() + 1;
        other.session = "s-other";
        UserManager.getInstance().login(other);
        presenter.showInviteStatus(activity, status);
        assertEquals("again", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
    }
}
