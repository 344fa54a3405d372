package cn.xiaoneng.newchatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.nsettings.NtSettingsActivity;
import cn.xiaoneng.stub.NtalkerStubServer;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import com.wellara.trivia.game.bridge.GameBridge;
import com.xiaoneng.xnchatui.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat window as the app opens it (GameBridge.StartChat) after init and login against the
 * stand-in: a typed text is sent and shows in the message list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {

    private NtalkerStubServer server;

    @Before
    public void setUp() throws Exception {
        server = NtalkerStubServer.start();
        server.applySettings();
    }

    @After
    public void tearDown() {
        System.clearProperty(Ntalker.SETTING_SITE_ID);
        System.clearProperty(Ntalker.SETTING_SERVER);
        server.close();
    }

    @Test(timeout = 90000)
    public void startChatOpensTheWindowAndASentTextShowsInTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, Ntalker.getInstance().initSDK(app, "", "https://init.ntalker.com"));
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

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new GameBridge().StartChat(host, "tpl_1", "goods_9");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tpl_1", started.getStringExtra("templateId"));
        assertEquals("goods_9", started.getStringExtra("goodsId"));

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started).setup();
        ChatActivity chat = controller.get();
        assertFalse(chat.isFinishing());

        // The window asks for an agent; sending needs the conversation it opens.
        long end = System.currentTimeMillis() + 30000;
        while (NSDKMsgUtils.getInstance().getCurrenctConversationManager() == null
                && System.currentTimeMillis() < end) {
            runMainTasks();
            Thread.sleep(100);
        }
        assertNotNull(NSDKMsgUtils.getInstance().getCurrenctConversationManager());

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("你好，我要咨询");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());

        ListView list = (ListView) chat.findViewById(R.id.lv_chatListView);
        boolean shown = false;
        end = System.currentTimeMillis() + 20000;
        while (!shown && System.currentTimeMillis() < end) {
            runMainTasks();
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof NMsg && ((NMsg) item).msgContent != null
                        && ((NMsg) item).msgContent.contains("你好，我要咨询")) {
                    shown = true;
                }
            }
            Thread.sleep(100);
        }
        assertTrue(shown);
    }

    @Test(timeout = 60000)
    public void showAgentNameToggleIsStoredAndReadBack() throws Exception {
        assertEquals(0, Ntalker.getInstance().initSDK(RuntimeEnvironment.getApplication(), "", "https://init.ntalker.com"));
        Thread.sleep(500); // init reads the stored choice on a worker thread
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
    }

    /**
     * Runs the main-thread tasks due now, at most a bounded number (the bubble animation keeps
     * posting frames while it runs).
     */
    private static void runMainTasks() {
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
