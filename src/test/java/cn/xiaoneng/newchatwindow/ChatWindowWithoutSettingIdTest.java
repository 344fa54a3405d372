package cn.xiaoneng.newchatwindow;

import static cn.xiaoneng.newchatwindow.ChatWindowTest.lastChild;
import static cn.xiaoneng.newchatwindow.ChatWindowTest.runMainTasks;
import static cn.xiaoneng.newchatwindow.ChatWindowTest.server;
import static cn.xiaoneng.newchatwindow.ChatWindowTest.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.xiaoneng.leavemsg.LeaveMsgActivity;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftTextView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightTextView;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.wellara.trivia.game.bridge.GameBridge;
import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat window opened with no settingId, in a JVM of its own: the SDK keeps the conversation of
 * an earlier window for the process, and the server answers the first text with the site's template.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowWithoutSettingIdTest {

    @BeforeClass
    public static void setUp() throws Exception {
        ChatWindowTest.setUp();
    }

    @AfterClass
    public static void tearDown() {
        ChatWindowTest.tearDown();
    }

    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h1200dp") // tall enough that the list shows every row
    public void withoutSettingIdTextsShowOnTheirSidesAndTheLeaveMessageFormHasTheSiteFields() throws Exception {
        ChatActivity chat = openChatWithoutSettingId();
        for (String text : new String[] {"第一句话", "第二句话"}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            assertTrue(text, rowShows(chat, RightTextView.class, text));
        }
        // The first text asked for an agent; the server names the template of the conversation.
        long end = System.currentTimeMillis() + 30000;
        while (TextUtils.isEmpty(GlobalUtilFactory.getGlobalUtil().templateId) && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        String converid = GlobalUtilFactory.getGlobalUtil().converId;
        assertTrue(converid, converid.startsWith(GlobalUtilFactory.getGlobalUtil().templateId + "_"));
        server.agentSay(converid, "客服的回复");
        assertTrue(rowShows(chat, LeftTextView.class, "客服的回复"));

        // The server receives the visitor's plain texts.
        List<String> texts = new ArrayList<>();
        end = System.currentTimeMillis() + 20000;
        while (texts.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            texts.clear();
            for (JSONObject m : server.messages(converid)) {
                if (m.getJSONObject("fromuser").getInt("type") == 2) {
                    texts.add(m.getString("message"));
                }
            }
        }
        assertEquals(Arrays.asList("第一句话", "第二句话"), texts);

        // The leave-message form lists the site's fields and refuses an empty required one (电话).
        chat.vNotifyEnterLeavmsg();
        Intent started = shadowOf(chat).getNextStartedActivity();
        LeaveMsgActivity leave = Robolectric.buildActivity(LeaveMsgActivity.class, started).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) leave.findViewById(android.R.id.content)).getChildAt(0);
        List<String> hints = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                EditText field = (EditText) form.getChildAt(i);
                hints.add(field.getHint().toString());
                field.setText(field.getHint().equals("电话") ? "" : "内容" + i);
            }
        }
        assertEquals(Arrays.asList("姓名", "电话", "留言"), hints);
        lastChild(leave).performClick();
        assertFalse(leave.isFinishing());
        assertEquals("电话", ShadowToast.getTextOfLatestToast());
    }

    /** Init, login and GameBridge.StartChat with no settingId; returns the window. */
    private ChatActivity openChatWithoutSettingId() throws Exception {
        ChatWindowTest.initAndLogin();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new GameBridge().StartChat(host, "", "");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertFalse(started.hasExtra("templateId"));
        return Robolectric.buildActivity(ChatActivity.class, started).setup().get();
    }

    /** Waits (bounded) until a shown row of the list, of the given kind, shows text with room for it. */
    private static boolean rowShows(ChatActivity chat, Class<? extends View> kind, String text) throws Exception {
        ListView list = (ListView) chat.findViewById(R.id.lv_chatListView);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runMainTasks();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (kind.isInstance(list.getChildAt(i)) && showsText(list.getChildAt(i), text)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
