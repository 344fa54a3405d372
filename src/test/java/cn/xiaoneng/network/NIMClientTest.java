/*
 * Robolectric tests of the SDK's IM link against NtalkerStubServer. setUp starts the stub and
 * applies its settings. Each test picks its site through the site-id system property, inits and
 * logs a visitor in, and waits until NIMClient's manager has finished a handshake. It then runs a
 * chat through shared helpers: request an agent, send a text and wait for its acknowledgement,
 * then have the stub's agent answer and find that answer in the message database. tearDown
 * disconnects the IM client and waits for the broker to lose its clients before clearing the
 * properties and closing the stub.
 */
package cn.xiaoneng.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.connect.http.IMHttpConnection;
import cn.xiaoneng.network.netcore.NIMManager;
import cn.xiaoneng.stub.NtalkerStubServer;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM link from visitor login: handshake, request-chat, a text acknowledged, an agent message
 * received and stored; over MQTT, and over the HTTP fallback when the broker is down. Each test
 * uses its own site, because the SDK keeps a site's server address for the life of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class NIMClientTest {

    private NtalkerStubServer server;

    @Before
    public void setUp() throws Exception {
        server = NtalkerStubServer.start();
        server.applySettings();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects first and waits up to 5 seconds for the broker to show no clients, so this
        // test's connection is gone before the stub closes.
        cn.xiaoneng.imcloud.NIMManager.getInstance().disconnectXNIMCC();
        waitFor(() -> server.brokerClients().isEmpty(), 5000);
        System.clearProperty(Ntalker.SETTING_SITE_ID);
        System.clearProperty(Ntalker.SETTING_SERVER);
        server.close();
    }

    @Test(timeout = 90000)
    public void chatOverMqtt() throws Exception {
        String ntid = login("stub_2000", "im_visitor_1");
        NIMManager link = waitForLink(ntid);
        assertTrue(link.mqttConnectionSuccess);
        // With the broker running, no HTTP handshake should have been made.
        assertFalse(server.requests().contains("POST /app/stub_2000/handshake"));

        // 20 seconds for each wait inside the chat.
        String converId = chatWithAgent(ntid, 20000);
        // Acknowledged on the broker: nothing had to be resent by HTTP.
        assertFalse(server.requests().contains("POST /app/stub_2000/publish"));

        // The server keeps the conversation for history pulls: its id, then both messages.
        JSONArray converIds = SDKCoreManager.getInstance().getCoversationListByUserid(GlobalUtilFactory.siteId, ntid);
        assertEquals(converId, converIds.getString(0));
        List<String> history = SDKCoreManager.getInstance().getHistoryMsgByConverId(GlobalUtilFactory.siteId,
                converId, 1, 10, 0);
        // Two entries, the visitor's text and the agent's answer, with the answer first.
        assertEquals(2, history.size());
        assertTrue(history.get(0).contains("how can I help?"));
    }

    @Test(timeout = 150000)
    public void fallsBackToHttpWhenTheBrokerIsDown() throws Exception {
        // With the broker stopped before login, the MQTT attempt cannot succeed, so the link has
        // to come up over HTTP.
        server.stopBroker();
        String ntid = login("stub_3000", "im_visitor_2");
        NIMManager link = waitForLink(ntid);
        assertTrue(link.httpConnectSuccess);
        assertFalse(link.mqttConnectionSuccess);
        assertTrue(server.requests().contains("POST /app/stub_3000/handshake"));

        // Requests go out by /publish, answers come back by /pullmessage.
        chatWithAgent(ntid, 40000);
        assertTrue(server.requests().contains("POST /app/stub_3000/publish"));
        assertTrue(server.requests().contains("POST /app/stub_3000/pullmessage"));
    }

    @Test(timeout = 60000)
    public void aRefusedHttpHandshakeLeavesTheLinkDown() throws Exception {
        // The config is built by hand with a token the stub did not issue, so the HTTP handshake
        // is sent and refused.
        NIMClientConfig config = new NIMClientConfig();
        config.set_userId("im_visitor_3");
        config.set_appkey("stub_1000");
        config.set_token("never-issued");
        config.set_http_serverUrl(server.baseUrl());
        config.set_mqtt_brokerUrl(server.brokerUrl());
        config.set_mqtt_clientId("AD_refused");
        config._device.id = "device-3";
        // Every callback is empty; the manager only serves as the owner whose httpConnectSuccess
        // flag is checked after the login.
        NIMManager link = new NIMManager(config, new NIMCallback() {
            @Override
            public void onLoginStatus(int state) {
            }

            @Override
            public void onMessageArrived(cn.xiaoneng.network.message.NIMMessage message) {
            }

            @Override
            public void onServerTime(long time) {
            }
        });
        // login returns false for the refused handshake, and the request log shows it was still
        // sent.
        assertFalse(new IMHttpConnection(config, link).login());
        assertTrue(server.requests().contains("POST /app/stub_1000/handshake"));
        assertFalse(link.httpConnectSuccess);
    }

    /** Init for the site and log the visitor in, as the app does; returns the visitor's ntid. */
    private String login(String siteId, String uid) throws Exception {
        // The site comes from the system property, while initSDK's siteId argument stays blank, as
        // the app passes it.
        System.setProperty(Ntalker.SETTING_SITE_ID, siteId);
        assertEquals(0, Ntalker.getInstance().initSDK(RuntimeEnvironment.getApplication(), "", "https://init.ntalker.com"));
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger failure = new AtomicInteger(-1);
        // Same latch pattern as in the other tests: failure stays -1 unless failed() reports a
        // code.
        assertEquals(1, Ntalker.getInstance().login(uid, uid, new NtalkerCoreCallback() {
            @Override
            public void successed() {
                done.countDown();
            }

            @Override
            public void failed(int code) {
                failure.set(code);
                done.countDown();
            }
        }));
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(-1, failure.get());
        return SDKCoreManager.getInstance().getNtid();
    }

    /** Waits until the visitor's connection has finished its handshake (MQTT or HTTP). */
    private NIMManager waitForLink(final String ntid) throws Exception {
        // Polls up to 60 seconds until the current ntid is this visitor's and NIMClient's manager
        // exists with either handshake done. Checking the ntid keeps a manager from an earlier
        // login from satisfying the wait.
        waitFor(() -> {
            NIMManager link = NIMClient.getInstance().imManager;
            return ntid.equals(SDKCoreManager.getInstance().getNtid()) && link != null
                    && (link.mqttConnectionSuccess || link.httpConnectSuccess);
        }, 60000);
        return NIMClient.getInstance().imManager;
    }

    /** Request-chat, a text both ways; returns the conversation id. */
    private String chatWithAgent(String ntid, long wait) throws Exception {
        // Request-chat: the stand-in's agent joins and the conversation info comes back.
        final CountDownLatch chat = new CountDownLatch(1);
        // Only successed() counts the latch down, so a failure surfaces as the await below timing
        // out.
        NSDKMsgUtils.getInstance().requestWaiter(new NtalkerCoreCallback() {
            @Override
            public void successed() {
                chat.countDown();
            }

            @Override
            public void failed(int code) {
            }
        });
        assertTrue(chat.await(wait, TimeUnit.MILLISECONDS));
        // Request-chat fills the global conversation id, which must match the one the stub opened
        // for this ntid.
        String converId = GlobalUtilFactory.getGlobalUtil().converId;
        assertEquals(server.conversationOf(ntid), converId);

        // A text reaches the conversation and its acknowledgement marks it sent.
        final String msgId = MsgUtils.getMsgId();
        NSDKMsgUtils.getInstance().sendTextMsg("hello agent", msgId);
        // The text counts as sent when its tempMap entry has sendStatus 1 and its id is no longer
        // in sendingMap.
        waitFor(() -> {
            NMsg shown = NSDKMsgUtils.getInstance().tempMap.get(msgId);
            return shown != null && shown.sendStatus == 1 && !NSDKMsgUtils.getInstance().sendingMap.containsKey(msgId);
        }, wait);
        // The stub's last message in the conversation must be this text, matched by id and
        // content.
        List<JSONObject> kept = server.messages(converId);
        assertEquals(msgId, kept.get(kept.size() - 1).getString("messageid"));
        assertEquals("hello agent", kept.get(kept.size() - 1).getString("message"));

        // The agent's answer arrives and is stored in the visitor's message database.
        final String agentMsgId = server.agentSay(converId, "how can I help?");
        // Stored rows are read by template id, so the lookup uses the chat's template rather than
        // the conversation id.
        final String templateId = GlobalUtilFactory.getGlobalUtil().templateId;
        waitFor(() -> stored(templateId, agentMsgId) != null, wait);
        JSONObject row = stored(templateId, agentMsgId);
        assertEquals(converId, row.getString("converId"));
        assertEquals("how can I help?", new JSONObject(row.getString("msgContent")).getString("message"));
        assertEquals(1, new JSONObject(row.getString("msgContent")).getInt("usertype")); // the agent's side
        return converId;
    }

    /**
     * Scans the 20 newest rows of the template for msgId. A null result from selectMsg is treated
     * as no rows.
     */
    private static JSONObject stored(String templateId, String msgId) throws Exception {
        List<JSONObject> rows = NDbManger.getInstance().getNDBHelper().selectMsg(templateId, 20, false, 0L);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (msgId.equals(rows.get(i).optString("msgId"))) {
                return rows.get(i);
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms and fails with "timed out" once the time has passed without the condition
     * holding. Exceptions from the condition propagate.
     */
    private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }
}
