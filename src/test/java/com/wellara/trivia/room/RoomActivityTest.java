package com.wellara.trivia.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.dialog.EliminateNormalDialog;
import com.wellara.trivia.hq.goldfinger.view.BonusSituationView;
import com.wellara.trivia.hq.goldfinger.view.BonusWinnersView;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.network.keylink.KeyLinkManager;
import com.wellara.trivia.profile.model.api.ProfileRequester;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.link.LinkStub;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * The live room from its activity: the stream plays through VideoPlayer (cover hidden, video size read at the
 * first frame), and the room joins its connection, so the online count from the room's messages shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    private static StubServer server;
    private static LinkStub link;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StubServer.start();
        link = LinkStub.start(server);
    }

    @AfterClass
    public static void stopServers() {
        link.stop();
        server.stop();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Logs in with a session the HTTP stand-in issued, once the link addresses are known, and opens the room. */
    private static ActivityController<RoomActivity> enterRoom(String liveId) throws Exception {
        Field model = KeyLinkManager.class.getDeclaredField("cachedModel");
        model.setAccessible(true);
        waitFor("the link addresses", () -> model.get(null) != null);
        JsonObject answer;
        try (InputStream in = new URL(server.baseUrl() + "/api/MEDUSA_LOGIN?platform=weixin&open_id=code-" + liveId).openStream()) {
            answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LoginResultModel login = new LoginResultModel();
        login.uid = answer.get("uid").getAsInt();
        login.session = answer.get("session").getAsString();
        assertTrue(UserManager.getInstance().login(login));
        // As the login screens do after a login: the profile (nick) is fetched.
        ProfileRequester.getInstance().syncCurrentUser();
        waitFor("the profile", () -> UserManager.getInstance().getCurrentUser() != null);

        LiveModel live = new LiveModel();
        live.id = liveId;
        live.stream_addr = server.baseUrl() + "/files/live/1001.flv";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class);
        intent.putExtra("LIVE_MODEL", live);
        ActivityController<RoomActivity> controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The window hands the texture view its surface, as a hardware-accelerated window does.
        TextureView texture = controller.get().findViewById(R.id.textureview);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return controller;
    }

    @Test(timeout = 60000)
    public void roomPlaysTheStreamAndShowsTheRoom() throws Exception {
        ActivityController<RoomActivity> controller = enterRoom("1001");
        try {
            RoomActivity activity = controller.get();
            RoomFragment fragment = (RoomFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);

            View cover = activity.findViewById(R.id.iv_bg);
            waitFor("the first frame", () -> cover.getVisibility() == View.GONE);
            assertEquals(640, fragment.videoWidth);
            assertEquals(360, fragment.videoHeight);

            TextView online = activity.findViewById(R.id.tv_alive);
            waitFor("the online count", () -> online.getText().toString().equals("1025在线"));

            // 聊天 shows the input; two typed messages go out on the link and show in the chat history.
            assertTrue(activity.findViewById(R.id.btn_chat).performClick());
            assertTrue(activity.findViewById(R.id.chat_container).isShown());
            for (String message : new String[]{"我来了", "第二条消息"}) {
                ((EditText) activity.findViewById(R.id.edittext_chat)).setText(message);
                assertTrue(activity.findViewById(R.id.btn_send).performClick());
            }
            waitFor("the messages sent", () -> link.requests().stream()
                    .filter(r -> "c.pub".equals(r.getAsJsonObject("b").get("ev").getAsString()))
                    .map(r -> r.get("c").getAsString()).collect(Collectors.toList()).equals(Arrays.asList("我来了", "第二条消息")));
            waitFor("the messages shown", () -> {
                // The history merges new messages every 300 ms (of the looper's clock).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                String shown = chatTexts(activity);
                return shown.contains("我来了") && shown.contains("第二条消息");
            });
        } finally {
            controller.pause().stop().destroy();
            UserManager.getInstance().logout();
        }
    }

    /** A question from the room script (1002.json) shows with its options; a click submits the answer with its hash. */
    @Test(timeout = 60000)
    public void questionIsAnsweredWithItsHash() throws Exception {
        ActivityController<RoomActivity> controller = enterRoom("1002");
        try {
            RoomActivity activity = controller.get();
            waitFor("the question", () -> {
                TextView question = activity.findViewById(R.id.tv_question);
                return question != null && question.getText().toString().equals("太阳从哪边升起？");
            });
            RecyclerView options = activity.findViewById(R.id.recycle_view);
            waitFor("the options", () -> {
                options.measure(0, 0);
                options.layout(0, 0, 720, 600);
                return options.getChildCount() == 3;
            });
            assertTrue(options.getChildAt(0).findViewById(R.id.option).performClick());

            waitFor("the answer", () -> server.lastRequest("TRIVIA_GAME_ANSWER_QUESTION") != null);
            StubServer.Recorded sent = server.lastRequest("TRIVIA_GAME_ANSWER_QUESTION");
            assertEquals("a", sent.form.get("answer_id"));
            assertEquals("g-1002", sent.form.get("game_id"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    (UserManager.getInstance().getUid() + "tk-301" + "a").getBytes(StandardCharsets.UTF_8));
            assertTrue(sent.form.get("md5"), String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(sent.form.get("md5")));

            // A second tap after answering sends no second answer.
            options.measure(0, 0);
            options.layout(0, 0, 720, 600);
            options.getChildAt(1).findViewById(R.id.option).performClick();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertSame(sent, server.lastRequest("TRIVIA_GAME_ANSWER_QUESTION"));
        } finally {
            controller.pause().stop().destroy();
            UserManager.getInstance().logout();
        }
    }

    private static String text(RoomActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The chat history's rows, laid out. */
    private static String chatTexts(RoomActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listview_public_chat);
        list.measure(0, 0);
        list.layout(0, 0, 720, 600);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_chat_content)).getText()).append('\n');
        }
        return texts.toString();
    }

    /** The answer sheet's option rows, laid out. */
    private static RecyclerView options(RoomActivity activity) {
        RecyclerView options = activity.findViewById(R.id.recycle_view);
        options.measure(0, 0);
        options.layout(0, 0, 720, 600);
        return options;
    }

    private static void awaitQuestion(RoomActivity activity, String desc) throws Exception {
        waitFor(desc, () -> desc.equals(text(activity, R.id.tv_question)) && options(activity).getChildCount() == 3);
    }

    /** The shown panel of that type under the view, or null. */
    private static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = shown(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Once the panel has slid in (the looper's clock runs on), the view is on screen and not under the room's top row. */
    private static void assertSeenBelowTopRow(RoomActivity activity, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Rect seen = new Rect();
        Rect top = new Rect();
        assertTrue(view.getGlobalVisibleRect(seen));
        ((View) activity.findViewById(R.id.iv_exit).getParent()).getGlobalVisibleRect(top);
        assertFalse(seen + " under " + top, Rect.intersects(seen, top));
    }

    /**
     * One game from the room script (1003.json, one revive card): a right answer goes on; a question left to time out
     * sends "N" and uses the card; a wrong answer without a card eliminates (elimination window), so the next question
     * is only watched; the reveal shows the options' counts, and the bonus's average amount and the winners are seen
     * below the room's top row.
     */
    @Test(timeout = 120000)
    public void wrongAnswerUsesTheCardThenEliminates() throws Exception {
        ActivityController<RoomActivity> controller = enterRoom("1003");
        try {
            RoomActivity activity = controller.get();

            awaitQuestion(activity, "太阳从哪边升起？");
            waitFor("the cards", () -> "1".equals(text(activity, R.id.tv_revive_num)));
            assertTrue(options(activity).getChildAt(0).findViewById(R.id.option).performClick());
            waitFor("the reveal", () -> {
                TextView count = options(activity).getChildAt(0).findViewById(R.id.tv_num);
                return "900".equals(count.getText().toString()) && count.isShown();
            });
            assertEquals("a", server.lastRequest("TRIVIA_GAME_ANSWER_QUESTION").form.get("answer_id"));
            assertEquals("1", text(activity, R.id.tv_revive_num));

            // Time runs out: "N" is sent and the card saves the player.
            awaitQuestion(activity, "一年有几个季节？");
            waitFor("the time over", () -> "时间到".equals(text(activity, R.id.tv_time)));
            assertEquals("N", server.lastRequest("TRIVIA_GAME_ANSWER_QUESTION").form.get("answer_id"));
            waitFor("the card used", () -> "0".equals(text(activity, R.id.tv_revive_num))
                    && "0".equals(text(activity, R.id.tv_renascence)));
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

            // Wrong, no card left: out.
            awaitQuestion(activity, "水在几度结冰？");
            waitFor("the countdown", () -> "3".equals(text(activity, R.id.tv_time)) || "2".equals(text(activity, R.id.tv_time)));
            assertTrue(options(activity).getChildAt(0).findViewById(R.id.option).performClick());
            waitFor("the elimination", () -> ShadowDialog.getLatestDialog() instanceof EliminateNormalDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            // The window shows the stand-in's text for this game and question (1003.json texts, type 1, serial 3).
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.share_title);
            waitFor("the elimination text", () -> "第3题答错，你被淘汰了".equals(title.getText().toString()));
            assertEquals("水在零度结冰，分享给好友得复活卡",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_content)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();

            // The bonus message: its average amount is seen.
            View decor = activity.getWindow().getDecorView();
            waitFor("the bonus", () -> shown(decor, BonusSituationView.class) != null);
            TextView amount = shown(decor, BonusSituationView.class).findViewById(R.id.person_num);
            assertSeenBelowTopRow(activity, amount);
            assertEquals("18.5", amount.getText().toString());

            awaitQuestion(activity, "一周有几天？");
            waitFor("watch mode", () -> "观战中".equals(text(activity, R.id.tv_time)));
            waitFor("the winners", () -> shown(decor, BonusWinnersView.class) != null);
            // The first winner of the first lane has scrolled in with its name.
            RecyclerView lane = shown(decor, BonusWinnersView.class).findViewById(R.id.channel_one);
            TextView name = lane.getChildAt(0).findViewById(R.id.name);
            assertSeenBelowTopRow(activity, name);
            assertEquals("玩家1", name.getText().toString());
        } finally {
            controller.pause().stop().destroy();
            UserManager.getInstance().logout();
        }
    }
}
