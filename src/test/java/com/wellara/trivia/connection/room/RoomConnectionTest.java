package com.wellara.trivia.connection.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.network.keylink.KeyLinkManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.link.LinkStub;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.LoginResultModel;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the app's start: the link addresses come from TIMER_GAME_CONFIG, a login opens the user link, entering a room
 * subscribes the broadcast link, and room messages from the request replies, the broadcasts (room file 1001.json)
 * and a push all reach EventBus as PublicMessage events.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomConnectionTest {

    private static StubServer server;
    private static LinkStub link;

    public static class ChatListener {
        final List<PublicMessage> received = new CopyOnWriteArrayList<>();

        public void onEvent(PublicMessage message) {
            received.add(message);
        }

        boolean has(int type, String content, int num) {
            for (PublicMessage message : received) {
                if (message.type == type && message.content.equals(content) && message.num == num) {
                    return true;
                }
            }
            return false;
        }
    }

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

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test(timeout = 120000)
    public void roomMessagesReachEventBus() throws Exception {
        Field model = KeyLinkManager.class.getDeclaredField("cachedModel");
        model.setAccessible(true);
        waitFor("the link addresses", () -> model.get(null) != null);

        ChatListener chat = new ChatListener();
        EventBus.getDefault().register(chat);
        LoginResultModel login = new LoginResultModel();
        login.uid = 20001;
        login.session = "s-20001";
        try {
            assertTrue(UserManager.getInstance().login(login));
            RoomConnection.create("1001", "test", 0);

            // Enter reply (UA, answered by seq): the online count.
            waitFor("enter reply", () -> chat.has(4, "", 1024));
            // Broadcasts (SA) played from the room file.
            waitFor("chat broadcast", () -> chat.has(1, "大家好", 0));
            waitFor("second broadcast", () -> chat.has(1, "准备答题", 0));
            assertTrue(chat.has(4, "", 1025));
            // Sync reply: the live state.
            waitFor("sync reply", () -> {
                for (PublicMessage message : chat.received) {
                    if (message.type == 4102 && "今晚八点场".equals(message.tit)) {
                        return true;
                    }
                }
                return false;
            });

            List<String> events = new ArrayList<>();
            for (JsonObject request : link.requests()) {
                assertEquals("1001", request.get("liveid").getAsString());
                events.add(request.getAsJsonObject("b").get("ev").getAsString());
            }
            assertTrue(events.toString(), events.contains("c.jr") && events.contains("c.sync"));

            // A push on the user link lands in the same room stream. The stand-in writes it to the user's link as it
            // is then, so a push that meets a reconnect of the link (under load) is pushed again after a while.
            JsonObject push = JsonParser.parseString("{\"b\":{\"ev\":\"s.m\"},\"liveid\":\"1001\","
                    + "\"ms\":[{\"tp\":\"pub\",\"from\":{\"id\":1,\"nic\":\"主持人\"},\"c\":\"开始了\"}]}").getAsJsonObject();
            long[] nextPush = {0};
            waitFor("push", () -> {
                if (System.currentTimeMillis() >= nextPush[0]) {
                    link.push(20001, push);
                    nextPush[0] = System.currentTimeMillis() + 5000;
                }
                return chat.has(1, "开始了", 0);
            });
            assertEquals("主持人", find(chat, "开始了").fromUser.nick);
        } finally {
            EventBus.getDefault().unregister(chat);
            UserManager.getInstance().logout();
        }
    }

    private static PublicMessage find(ChatListener chat, String content) {
        for (PublicMessage message : chat.received) {
            if (content.equals(message.content)) {
                return message;
            }
        }
        return null;
    }
}
