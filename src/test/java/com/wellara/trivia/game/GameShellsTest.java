/*
 * Drives two game entry points end to end under Robolectric. A deep link routed from a plain
 * activity opens either the mahjong AppActivity or the doudizhu plugin's AppActivity, and the test
 * then makes the calls those games make into the host. One StubServer and one LinkStub are started
 * for the whole class and shared by both tests. Answers are observed as recorded events, either
 * Lua bridge events filtered by function id or events the plugin activity records. They are polled
 * with waitFor, which alternates main-looper idling with short real sleeps so that replies from
 * background threads can land. Each test logs in first and is logged out afterwards.
 */
package com.wellara.trivia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bridaro.game.ddz.plugin.DDZComponent;
import com.bridaro.game.ddz.plugin.SendCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellara.trivia.connection.room.RoomConnection;
import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.network.keylink.KeyLinkManager;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.game.GamePlayers;
import com.wellara.trivia.stub.link.LinkStub;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.wellara.wolf.AppActivity;

import de.greenrobot.event.EventBus;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * From the app's start (GameModule registers the hosts and the deep link): the mahjong shell and the doudizhu
 * plugin opened by their links, and their calls to the host answered from the stand-in servers.
 * The game packages are instrumented so that their native methods (gameConfig, AppActivity) do nothing here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.wellara.game", "com.wellara.wolf"})
public class GameShellsTest {

    // Shared by every test in the class: started once in startServers and stopped in stopServers.
    private static StubServer server;
    // Built on top of server; the doudizhu test reads link.requests() to find the move the plugin
    // sent over the user link.
    private static LinkStub link;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StubServer.start();
        // Game-player handlers are registered here and registered again at the end of the mahjong
        // test, after that test has installed its own MEDUSA_INFO handler.
        GamePlayers.register(server);
        // Takes the running server, so the server must be started first.
        link = LinkStub.start(server);
    }

    @AfterClass
    public static void stopServers() {
        // Stops in the reverse order of starting.
        link.stop();
        server.stop();
    }

    @After
    public void logout() {
        // Runs after every test, so the next test's login() starts without a session.
        UserManager.getInstance().logout();
    }

    // Polls for up to 20 s of wall-clock time. The condition is checked first, so a condition that
    // is already true returns without idling. On each miss it asserts that time is left, drains
    // the main looper so posted callbacks run, then sleeps 50 ms so background requests can
    // answer.
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int login() {
        // Logs in through the weixin path with a code made unique by System.nanoTime, blocks on
        // the single Rx result, and hands its result entity to UserManager.
        UserManager.getInstance().login(PhoneLoginDataManager.getInstance().login("weixin", "code-" + System.nanoTime())
                .toBlocking().single().getResultEntity());
        return UserManager.getInstance().getUid();
    }

    /** The activity a link opens, as a hall card or a web page routes it. */
    private static Intent open(String link) {
        // A bare Activity serves as the launching context. getNextStartedActivity returns the
        // intent the router started without launching it, or null if nothing was started.
        Activity hall = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkRouter.getInstance().route(hall, link);
        return shadowOf(hall).getNextStartedActivity();
    }

    /** The Lua events the engine got for function id, by event name. */
    private static Map<String, JSONObject> luaEvents(int function) throws Exception {
        Map<String, JSONObject> events = new HashMap<>();
        // A later event with the same name overwrites an earlier one, so the map holds the last
        // answer of each kind. For example, "call 7 {\"event\":\"getCoin\",...}" is stored under
        // getCoin.
        for (String call : Cocos2dxLuaJavaBridge.getEventsForTest()) {
            // The trailing space keeps function 7 from matching calls addressed to 70 or 700.
            String prefix = "call " + function + " ";
            if (call.startsWith(prefix)) {
                JSONObject event = new JSONObject(call.substring(prefix.length()));
                events.put(event.getString("event"), event);
            }
        }
        return events;
    }

    /** The last answer the plugin recorded under prefix, without the prefix. */
    private static String answer(com.bridaro.game.ddz.AppActivity game, String prefix) {
        // Stays null when no recorded event has the prefix; otherwise each match overwrites it, so
        // the last one wins.
        String answer = null;
        for (String event : game.getEventsForTest()) {
            if (event.startsWith(prefix)) {
                answer = event.substring(prefix.length());
            }
        }
        return answer;
    }

    @Test(timeout = 60000)
    public void mahjongOpensByItsLinkAndTheLuaCallsReachTheHost() throws Exception {
        int uid = login();
        // Gives the logged-in user a known nickname, so the ownUserInfo answer can be checked
        // against it.
        UserModel me = new UserModel();
        me.uid = uid;
        me.nick = "雀神";
        me.portrait = "";
        me.sex = 1;
        UserManager.getInstance().updateUser(me);

        Intent launch = open("trivia://?pname=mahjong");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // Built with the routed intent, so the shell sees whatever extras the link put on it.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        // What the Lua side calls: its event handler, the own and another player's info, the balance.
        Cocos2dxLuaJavaBridge.resetForTest();
        // All of the following answers are delivered to Lua function id 7, which is what
        // luaEvents(7) filters on.
        AppActivity.registerInkeEventHandler(7);
        // Asked with 0, the answer comes back as ownUserInfo; a real uid comes back as
        // onOtherInfo, as the asserts below show.
        AppActivity.getUserInfo(0);
        AppActivity.getUserInfo(uid + 1);
        AppActivity.getCoin();
        // The three queries above each produce one event name: ownUserInfo, onOtherInfo and
        // getCoin.
        waitFor("three answers", () -> luaEvents(7).size() == 3);
        Map<String, JSONObject> events = luaEvents(7);

        // The player data is a JSON string inside the event's data field, hence the second parse.
        // The token must equal the current session.
        JSONObject own = new JSONObject(events.get("ownUserInfo").getString("data"));
        assertEquals("雀神", own.getString("nickname"));
        assertEquals(String.valueOf(uid), own.getString("uuid"));
        assertEquals(UserManager.getInstance().getSession(), own.getString("token"));

        JSONObject other = events.get("onOtherInfo");
        assertEquals("success", other.getString("status"));
        JSONObject player = new JSONObject(other.getString("data"));
        assertEquals(uid + 1, player.getInt("uuid"));
        assertEquals("Player" + (uid + 1), player.getString("nickname"));
        // Another player's info carries an empty token, while the own info carries the session.
        assertEquals("", player.getString("token"));

        assertEquals(12.58, new JSONObject(events.get("getCoin").getString("data")).getDouble("balance"), 0.001);

        // Pay opens the charge screen; a paid charge (WXPayEntryActivity posts OrderParams) answers "pay".
        AppActivity.makePay();
        // makePay starts the charge screen from the shell itself, so the intent is read from the
        // game's shadow.
        assertEquals(ChargeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // An OrderParams with default fields is enough for the shell to answer pay with success.
        EventBus.getDefault().post(new OrderParams());
        waitFor("pay answer", () -> luaEvents(7).containsKey("pay"));
        assertEquals("success", luaEvents(7).get("pay").getString("status"));

        // A player's info that comes back after the game has closed goes nowhere, without a crash.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Exceptions thrown on this thread while the looper is idled are recorded instead of
        // ending the run; the handler is removed again once the late reply has been processed.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        // Holds the MEDUSA_INFO reply until the shell has finished, so the answer arrives for a
        // closed game. The wait is capped at 10 s, and an interrupt also lets the reply through.
        CountDownLatch closed = new CountDownLatch(1);
        server.handle("MEDUSA_INFO", (params, asker) -> {
            try {
                closed.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return new Gson().fromJson("{\"dm_error\":0,\"infos\":[{\"uid\":9,\"nick\":\"late\",\"sex\":0,\"portrait\":\"\"}]}", JsonObject.class);
        });
        // This request blocks inside the handler above until the latch is released.
        AppActivity.getUserInfo(uid + 2);

        // exitGame ends the engine and closes the shell (its exit step runs 100 ms later).
        AppActivity.exitGame();
        // 200 ms of looper time covers the exit step that is posted 100 ms after exitGame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(game.isFinishing());
        // The held reply is released only after finishing has been asserted.
        closed.countDown();
        // Gives the late reply about 1 s of real time, with looper drains, to reach the main
        // thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash.get());
        // onOtherInfo still holds the earlier uid+1 answer, so the late reply for nick "late"
        // never reached Lua.
        assertEquals("Player" + (uid + 1), new JSONObject(luaEvents(7).get("onOtherInfo").getString("data")).getString("nickname"));
        // Replaces the holding handler with the normal player answers for any test that runs
        // later.
        GamePlayers.register(server);
    }

    @Test(timeout = 60000)
    public void doudizhuPluginIsAnsweredThroughGameBridge() throws Exception {
        // Reads KeyLinkManager's private static cachedModel, using get(null) because the field is
        // static. Login waits until the link addresses have been loaded.
        Field addresses = KeyLinkManager.class.getDeclaredField("cachedModel");
        addresses.setAccessible(true);
        waitFor("the link addresses", () -> addresses.get(null) != null);
        int uid = login();
        // Room id 2001 comes back as the liveid of the move that is sent later.
        RoomConnection.create("2001", "game", 0);

        Intent launch = open("trivia://?pname=bridaro");
        assertEquals(com.bridaro.game.ddz.AppActivity.class.getName(), launch.getComponent().getClassName());
        com.bridaro.game.ddz.AppActivity game =
                Robolectric.buildActivity(com.bridaro.game.ddz.AppActivity.class, launch).setup().get();

        // On start the plugin asks for the balance and its player's profile.
        waitFor("balance and profile", () -> game.getEventsForTest().toString().contains("userInfo:"));
        assertEquals(12.58, new JSONObject(answer(game, "coin:")).getDouble("balance"), 0.001);
        // The profile is the logged-in user's own: infos[0].uid equals the uid returned by
        // login().
        assertEquals(uid, new JSONObject(answer(game, "userInfo:")).getJSONArray("infos").getJSONObject(0).getInt("uid"));

        // The plugin's pay button opens the earnings page with the fetched balance.
        DDZComponent.getInstance().getUserInfoInterface().gotoPay(game);
        // Peek does not consume, so the next line can still take the same intent.
        waitFor("earnings page", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent earnings = shadowOf(game).getNextStartedActivity();
        assertEquals(GrossEarningsActivity.class.getName(), earnings.getComponent().getClassName());
        // The earnings intent carries the balance fetched at start, 12.58, as the income's remain.
        assertEquals(12.58, ((IncomeEntity) earnings.getParcelableExtra("income")).remain, 0.001);

        // A move sent over the user link is answered by the game server as an "s.dd" room message.
        waitFor("user link", () -> ConnectionManager.getCurrent() != null && ConnectionManager.getCurrent().isConnected());
        // A one-element array, so the anonymous callback can set it from inside.
        final boolean[] sent = new boolean[1];
        DDZComponent.getInstance().getUserInfoInterface().send("c.dd", "{\"card\":3}", new SendCallBack() {
            @Override
            public void sendSuccess() {
                sent[0] = true;
            }

            @Override
            public void sendFailed() {
            }
        });
        // Requires both the send success callback and the server's "message:" reply before the
        // test goes on.
        waitFor("the server's answer", () -> sent[0] && game.getEventsForTest().toString().contains("message:"));
        JsonObject move = null;
        for (JsonObject request : link.requests()) {
            // Keeps the last recorded request whose body b has ev "c.dd".
            if ("c.dd".equals(request.getAsJsonObject("b").get("ev").getAsString())) {
                move = request;
            }
        }
        // The sent body {"card":3} shows up as the first entry of the request's mc array.
        assertEquals(3, move.getAsJsonArray("mc").get(0).getAsJsonObject().get("card").getAsInt());
        assertEquals("2001", move.get("liveid").getAsString());
        JSONObject message = new JSONObject(answer(game, "message:"));
        // The game server answers the move with an mc entry of type "deal".
        assertEquals("deal", message.getJSONArray("mc").getJSONObject(0).getString("tp"));

        // A network change reaches the plugin through the receiver GameModule registers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only arrival is checked; the content of the network event is not.
        waitFor("network change", () -> game.getEventsForTest().toString().contains("network:"));
    }
}
