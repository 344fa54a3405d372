/*
 * Robolectric tests of the chat UI, opened the way the app opens it: init and login, then
 * GameBridge.StartChat from a host activity, whose started intent builds ChatActivity. One stub
 * server serves the whole class. It is started before the first test and closed, with the
 * properties cleared, after the last. Background work posts to the main looper, so every wait loop
 * drains pending main-thread tasks through runMainTasks before sleeping. The tests cover texts
 * both ways, evaluation, leave-message, an album picture upload, and the settings screen's stored
 * toggles.
 */
package cn.xiaoneng.newchatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.xiaoneng.album.ShowAlbumActivity;
import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.leavemsg.LeaveMsgActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.inputguide.InputGuidePresenterImpl;
import cn.xiaoneng.nsettings.NtSettingsActivity;
import cn.xiaoneng.stub.NtalkerStubServer;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.valuation.ValuationActivity;

import com.wellara.trivia.game.bridge.GameBridge;
import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat window as the app opens it (GameBridge.StartChat) after init and login against the
 * stand-in: a typed text is sent and shows in the message list, an agent message arrives, and
 * evaluation and leave-message reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    // One stand-in per class (ChatWindowWithoutSettingIdTest starts it here too): the SDK keeps the servers of
    // its first init for the process.
    static NtalkerStubServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        server = NtalkerStubServer.start();
        // Applied once, so each test's initSDK with a blank siteId returns 0.
        server.applySettings();
    }

    @AfterClass
    public static void tearDown() {
        System.clearProperty(Ntalker.SETTING_SITE_ID);
        System.clearProperty(Ntalker.SETTING_SERVER);
        server.close();
    }

    @Test(timeout = 180000)
    public void startChatOpensTheWindowWhereTextsAgentMessagesEvaluationAndLeaveMessageWork() throws Exception {
        ChatActivity chat = openChat();

        // Clicking send must empty the input, and the text must then appear as an NMsg in the
        // list's adapter.
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("你好，我要咨询");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(listShows(chat, "你好，我要咨询"));

        // The agent answers in the conversation of tpl_1 (the first text opened it, or an earlier tpl_1 window's).
        long end = System.currentTimeMillis() + 30000;
        // String.valueOf keeps a still-null converId from throwing during the poll.
        while (!String.valueOf(GlobalUtilFactory.getGlobalUtil().converId).startsWith("tpl_1_")
                && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        String converid = GlobalUtilFactory.getGlobalUtil().converId;
        assertTrue(converid, converid.startsWith("tpl_1_"));
        server.agentSay(converid, "您好，请问有什么可以帮您");
        assertTrue(listShows(chat, "您好，请问有什么可以帮您"));
        // Plain text that holds the words "message" or "blocks" is shown as it is.
        server.agentSay(converid, "Your message blocks nothing");
        assertTrue(listShows(chat, "Your message blocks nothing"));

        // Evaluation before closing: the chosen level reaches the stand-in.
        chat.goValuation();
        // goValuation must start ValuationActivity. That intent builds the screen, and its last
        // child is clicked as the submit button.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ValuationActivity.class.getName(), started.getComponent().getClassName());
        ValuationActivity valuation = Robolectric.buildActivity(ValuationActivity.class, started).setup().get();
        lastChild(valuation).performClick();
        assertTrue(valuation.isFinishing());
        // Submitting must finish the screen with result code 2000.
        assertEquals(2000, shadowOf(valuation).getResultCode());
        end = System.currentTimeMillis() + 20000;
        // The evaluation reaches the stub in the background, so main tasks run while polling for
        // up to 20 seconds.
        while (server.evaluations(converid).isEmpty() && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        List<JSONObject> evaluations = server.evaluations(converid);
        assertEquals(1, evaluations.size());
        // Exactly one evaluation, with type 2 and 非常满意 as the first entry's value.
        assertEquals(2, evaluations.get(0).getInt("type"));
        assertEquals("非常满意", evaluations.get(0).getJSONArray("evaluation").getJSONObject(0).getString("value"));

        // Leave a message: the form's fields are posted to the stand-in.
        chat.vNotifyEnterLeavmsg();
        started = shadowOf(chat).getNextStartedActivity();
        assertEquals(LeaveMsgActivity.class.getName(), started.getComponent().getClassName());
        LeaveMsgActivity leave = Robolectric.buildActivity(LeaveMsgActivity.class, started).setup().get();
        // The leave-message form is the content view's first child. Each EditText gets 留言 plus its
        // child index, so a field at index 1 holds 留言1.
        ViewGroup form = (ViewGroup) ((ViewGroup) leave.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText("留言" + i);
            }
        }
        lastChild(leave).performClick();
        assertTrue(leave.isFinishing());
        end = System.currentTimeMillis() + 20000;
        while (server.leaveMessages().isEmpty() && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        // Exactly one leave-message must reach the stub. Its parameters are parsed as JSON, and
        // the posted content object must hold 留言1.
        assertEquals(1, server.leaveMessages().size());
        JSONObject param = new JSONObject(server.leaveMessages().get(0));
        assertTrue(param.getJSONObject("content").toString().contains("留言1"));
    }

    @Test(timeout = 90000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheAlbumIsUploadedToTheStandIn() throws Exception {
        ChatActivity chat = openChat();
        File picture = new File(chat.getCacheDir(), "album_pick.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Building ShowAlbumActivity starts an ACTION_PICK intent at once. The test answers it
        // with RESULT_OK and the picture's file Uri, and the activity must then finish.
        ShowAlbumActivity album = Robolectric.buildActivity(ShowAlbumActivity.class).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(album.isFinishing());

        long end = System.currentTimeMillis() + 20000;
        while (!server.requests().contains("POST /file/image") && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        // The request log is the failure message, so a missing upload shows what was requested
        // instead.
        assertTrue(server.requests().toString(), server.requests().contains("POST /file/image"));

        // The picture message names the uploaded file in url.
        JSONObject sent = null;
        end = System.currentTimeMillis() + 20000;
        // Each round drains main tasks, sleeps, then scans the stub's messages of the current
        // conversation for msgtype 12. The last match wins, and the loop ends at the first round
        // with a match or after 20 seconds.
        while (sent == null && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
            for (JSONObject m : server.messages(GlobalUtilFactory.getGlobalUtil().converId)) {
                if (m.getInt("msgtype") == 12) {
                    sent = m;
                }
            }
        }
        assertNotNull(sent);
        // The url must point under the stub's /files/ path, where the uploaded file is named.
        assertTrue(sent.toString(), sent.getString("url").startsWith(server.baseUrl() + "/files/"));
    }

    /**
     * Depth-first search for a TextView containing text that is shown and has a width above 0, so
     * a hidden or not yet laid out view does not count. Only ViewGroups are searched further.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && view.getWidth() > 0 && ((TextView) view).getText().toString().contains(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Init and login of the chat SDK, as the app does at start. */
    static void initAndLogin() throws Exception {
        // Unlike the other tests, failed() also counts down here, so only a timeout or a non-zero
        // init fails this step.
        assertEquals(0, Ntalker.getInstance().initSDK(RuntimeEnvironment.getApplication(), "", "https://init.ntalker.com"));
        final CountDownLatch done = new CountDownLatch(1);
        Ntalker.getInstance().login("1001", "1001", new NtalkerCoreCallback() {
            @Override
            public void successed() {
                done.countDown();
            }

            @Override
            public void failed(int code) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Init, login and GameBridge.StartChat; returns the window once its conversation is open. */
    private ChatActivity openChat() throws Exception {
        initAndLogin();
        // Any Activity works as host: the shadow records the intent StartChat starts instead of
        // launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new GameBridge().StartChat(host, "tpl_1", "goods_9");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // StartChat's template and goods ids must travel as the extras templateId and goodsId.
        assertEquals("tpl_1", started.getStringExtra("templateId"));
        assertEquals("goods_9", started.getStringExtra("goodsId"));

        // setup() takes the activity through create, start and resume, so its own agent request
        // begins here.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity chat = controller.get();
        assertFalse(chat.isFinishing());

        // The window asks for an agent; sending needs the conversation it opens.
        long end = System.currentTimeMillis() + 30000;
        // Polls up to 30 seconds, draining main tasks, until NSDKMsgUtils holds a current
        // conversation manager.
        while (NSDKMsgUtils.getInstance().getCurrenctConversationManager() == null
                && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        assertNotNull(NSDKMsgUtils.getInstance().getCurrenctConversationManager());
        end = System.currentTimeMillis() + 10000;
        // A further 10 seconds for converId. The method returns even if it stays empty, and the
        // caller's later checks then fail.
        while (TextUtils.isEmpty(GlobalUtilFactory.getGlobalUtil().converId) && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        return chat;
    }

    /** Waits (bounded) until the message list holds a message containing text. */
    private static boolean listShows(ChatActivity chat, String text) throws Exception {
        // Checks adapter items rather than drawn views: any NMsg whose msgContent contains text
        // counts, for up to 20 seconds. The adapter is read anew on each round because it may be
        // set later.
        ListView list = (ListView) chat.findViewById(R.id.lv_chatListView);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runMainTasks();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof NMsg && ((NMsg) item).msgContent != null
                        && ((NMsg) item).msgContent.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The last view of a screen built in code (its submit button). */
    static View lastChild(Activity activity) {
        // Expects the content view's first child to be a ViewGroup with at least one child,
        // otherwise this throws.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        return form.getChildAt(form.getChildCount() - 1);
    }

    @Test(timeout = 60000)
    public void settingsTogglesAreStoredAndReadBack() throws Exception {
        assertEquals(0, Ntalker.getInstance().initSDK(RuntimeEnvironment.getApplication(), "", "https://init.ntalker.com"));
        Thread.sleep(500); // init reads the stored choice on a worker thread
        // Clicking the row flips its selected state and stores isShowKFName in the localConfig
        // store. getBoolean's default is the old value, so a missing entry fails the check.
        NtSettingsActivity settings = Robolectric.buildActivity(NtSettingsActivity.class).setup().get();
        boolean before = settings.findViewById(R.id.nt_rl_showKFName).isSelected();
        settings.findViewById(R.id.nt_rl_showKFName).performClick();
        assertEquals(!before, settings.findViewById(R.id.nt_rl_showKFName).isSelected());
        assertEquals(!before, new NtConfigDbHelper(ConfigDBKeyName.localConfig).getBoolean("isShowKFName", before));

        // A later start reads the stored choice back, and the screen shows it.
        GlobalUtilFactory.getGlobalUtil().isShowKFName = before;
        NSDKMsgUtils.getInstance().getLocalConfig();
        long end = System.currentTimeMillis() + 10000;
        while (GlobalUtilFactory.getGlobalUtil().isShowKFName == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        NtSettingsActivity again = Robolectric.buildActivity(NtSettingsActivity.class).setup().get();
        assertEquals(!before, again.findViewById(R.id.nt_rl_showKFName).isSelected());

        // The input-guide row, once turned off, shows off when the screen opens again.
        again.findViewById(R.id.nt_rl_igsettings).performClick();
        NtSettingsActivity third = Robolectric.buildActivity(NtSettingsActivity.class).setup().get();
        assertFalse(third.findViewById(R.id.nt_rl_igsettings).isSelected());
        // Turns the input guide back on, so the stored off state does not reach later tests.
        InputGuidePresenterImpl.toggleEnableInputGuideLocal(true);
    }

    /**
     * Runs the main-thread tasks due now, at most a bounded number (the bubble animation keeps
     * posting frames while it runs).
     */
    static void runMainTasks() {
        // At most 200 tasks per call, so a looper that keeps receiving new frames cannot hold the
        // test forever. Tasks left over run on the next call.
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
