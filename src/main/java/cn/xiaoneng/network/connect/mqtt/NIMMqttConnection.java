/*
 * Drives one IM session over MQTT. A single background thread takes byte orders from a blocking
 * queue and runs the connect, subscribe, register-publish and disconnect steps, while asynchronous
 * callbacks from NMqttClient feed the next order back into the queue. The connect path runs
 * connect, then a subscribe to both down topics, then a type-0 publish on the route topic; a
 * type-8 message with result type 61 then reports the handshake result to the manager. For
 * disconnect, initiativeDisconnect publishes a type-2 message, a type-8 message with result type
 * 62 queues the client disconnect, and that disconnect's success callback queues the unsubscribe.
 * Clients are shared across instances through a static map keyed by broker URL, and every access
 * synchronizes on that map.
 */
package cn.xiaoneng.network.connect.mqtt;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf;
import cn.xiaoneng.network.netcore.NIMManager;
import cn.xiaoneng.network.utils.NLog;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

// 一个connection 对应一个nimconnection ，之间相互绑定
public class NIMMqttConnection implements Runnable, MqttCallbackExtended {

    /**
     * Order codes placed on orderQueue and dispatched by run(); ORDER_CONNECT_SUCCESS is accepted
     * there but does nothing.
     */
    private static final byte ORDER_CONNECT = 0;
    private static final byte ORDER_CONNECT_SUBSCRIBE = 1;
    private static final byte ORDER_CONNECT_PUBLISH = 2;
    private static final byte ORDER_DISCONNECT = 3;
    private static final byte ORDER_DISCONNECT_UNSUBSCRIBE = 4;
    private static final byte ORDER_DISCONNECT_PUBLISH = 5;
    private static final byte ORDER_CONNECT_SUCCESS = 6;
    /**
     * Values for constate; only logicConnect reads it, to choose between a full connect and a
     * re-subscribe.
     */
    private static final byte CONNECTING = 1;
    private static final byte CONNECTED = 0;
    private static final byte DISCONNECTED = 3;
    /**
     * Shared by every instance and keyed by broker URL, so connections to the same broker reuse
     * one NMqttClient.
     */
    private static Map<String, NMqttClient> nMqttClientMap = new HashMap<String, NMqttClient>();
    private String applyTopic;// 入口请求－路由请求主题
    private String upTopic;// 客户端发消息用的主题（长连接）
    private String downTopic1;// 服务端发消息用的主题（长连接）
    private String downTopic2;// 服务端发消息用的主题（不带 sessionId）
    private String tcpUrl;// 路由服务的 tcp入口
    private String clientId;
    private NMqttClient nMqttClient;
    private final Object runLock = new Object();
    private NIMManager imManager;
    /**
     * Set to DISCONNECTED at the end of the constructor's try block; if that block throws first,
     * it keeps its default 0, which equals CONNECTED.
     */
    private byte constate;
    /**
     * Orders are put by receiveOrder from any thread and taken one at a time by the thread started
     * in the constructor, so the steps never overlap each other.
     */
    private LinkedBlockingQueue<Byte> orderQueue;
    /**
     * Stamped in messageArrived on the MQTT callback thread; volatile so reads on other threads
     * see the latest write.
     */
    public volatile long last_Message_Arrive_Time;
    /**
     * 180000 / 2 = 90000 ms, half of the 180-second keep-alive that NMqttClient sets.
     */
    public final int KaliveTimeOut = 180000 / 2;

    /**
     * Empty broker URL or client id is only logged here; createMqtt then reports
     * connectionLost(null) and returns without a client, while the topics are still built.
     */
    public NIMMqttConnection(NIMClientConfig config, NIMManager imManager) {
        // Must be assigned first, because createMqtt calls the manager when its input is empty.
        this.imManager = imManager;
        try {
            String brokerUrl = config.get_mqtt_brokerUrl();
            String clientId = config.get_mqtt_clientId();
            if (TextUtils.isEmpty(brokerUrl) || TextUtils.isEmpty(clientId)) {
                try {
                    throw new Exception("params are null");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // tcpUrl and clientId are stored after this call; nimSubscribe, nimConnectPublish and
            // publish pass them back to createMqtt to rebuild a disconnected client.
            createMqtt(brokerUrl, clientId);
            this.tcpUrl = brokerUrl;
            this.clientId = clientId;
            // With app key k, user u and session s this gives route s/im/k/route/u/s, up
            // s/im/k/message/u/s, and down topics c/im/k/message/u/s and c/im/k/message/u.
            this.applyTopic = "s/im/" + config.get_appkey() + "/route/"
                + config.get_userId() + "/" + imManager.sessionId;
            this.upTopic = "s/im/" + config.get_appkey() + "/message/"
                + config.get_userId() + "/" + imManager.sessionId;
            setDownTopic1("c/im/" + config.get_appkey() + "/message/"
                + config.get_userId() + "/" + imManager.sessionId);
            this.downTopic2 = "c/im/" + config.get_appkey() + "/message/"
                + config.get_userId();
            constate = DISCONNECTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created outside the try block, so the queue and its thread exist even if setup threw.
        orderQueue = new LinkedBlockingQueue<Byte>();
        new Thread(this, "NIMOrderProcessThread").start();
    }


    // 按 broker 地址复用已连接的 client，否则重新创建
    private void createMqtt(String brokerUrl, String clientId) {
        if (TextUtils.isEmpty(brokerUrl) || TextUtils.isEmpty(clientId)) {
            imManager.connectionLost(null);// 直接调用connection lost
            return;
        }
        // Under the map lock there are three cases: no entry creates, initialises and stores a
        // client; a stored but disconnected client is replaced by a new one; a connected one is
        // kept and rebound so its callbacks reach this instance. The clientId matters only when a
        // client is created, because a reused client keeps its own.
        synchronized (nMqttClientMap) {
            nMqttClient = nMqttClientMap.get(brokerUrl);
            if (nMqttClient == null) {
                nMqttClient = new NMqttClient(brokerUrl, clientId, this);
                nMqttClient.initMqttClient();
                nMqttClientMap.put(brokerUrl, nMqttClient);
            } else {
                if (!nMqttClient.getConnectionStatus()) {
                    nMqttClientMap.remove(brokerUrl);
                    nMqttClient = null;
                    nMqttClient = new NMqttClient(brokerUrl, clientId, this);
                    nMqttClient.initMqttClient();
                    nMqttClientMap.put(brokerUrl, nMqttClient);
                } else {
                    nMqttClient.setNIMMqttConnection(this);// 这里是将这个nimconnection绑定到mqtt链接中去
                }
            }
        }
    }

    @Override
    public void run() {
        byte order;
        synchronized (runLock) {
            // orderQueue is never set to null after construction, so this loop keeps running;
            // take() blocks while the queue is empty, and an interrupt is printed and the loop
            // carries on.
            while (orderQueue != null) {
                try {
                    order = orderQueue.take();
                    switch (order) {
                        case ORDER_CONNECT:
                            nimConnect();
                            break;
                        case ORDER_CONNECT_SUBSCRIBE:
                            nimSubscribe();
                            break;
                        case ORDER_CONNECT_PUBLISH:
                            nimConnectPublish();
                            break;
                        case ORDER_CONNECT_SUCCESS:
                            break;
                        case ORDER_DISCONNECT:
                            nimDisconnect();
                            break;
                        case ORDER_DISCONNECT_UNSUBSCRIBE:
                            nimDisconnectUnsubscribe();
                            break;
                        case ORDER_DISCONNECT_PUBLISH:
                            nimDisconnectPublish();
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callable from Paho callback threads as well; the queue is unbounded, so put() does not wait
     * for space, and the step runs later on the order thread.
     */
    public void receiveOrder(byte order) {
        if (orderQueue != null) {
            try {
                orderQueue.put(order);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 逻辑连接
    public void logicConnect() {
        // From DISCONNECTED it marks CONNECTING and queues a full connect. In any other state,
        // including CONNECTING, it only queues a re-subscribe, which then leads to the
        // registration publish.
        if (this.constate == DISCONNECTED) {
            this.constate = CONNECTING;
            this.receiveOrder(ORDER_CONNECT);
        } else {
            this.receiveOrder(ORDER_CONNECT_SUBSCRIBE);
        }
    }

    // 进行长连接
    private void nimConnect() {
        // nMqttClient is null when createMqtt returned early on an empty broker URL or client id.
        if (nMqttClient == null) {
            constate = DISCONNECTED;
            this.imManager.onConnectFailed();
            return;
        }
        // A client that is already connected, such as one reused from the shared map, skips
        // connecting and goes straight to subscribing.
        if (!nMqttClient.getConnectionStatus()) {
            // 连接
            nMqttClient.connect();// nmqttclient 中的connect会通过nimconnection返回是否成功
        } else {
            // 订阅topic
            constate = CONNECTED;
            this.receiveOrder(ORDER_CONNECT_SUBSCRIBE);
        }

    }

    // 订阅主题
    private void nimSubscribe() {
        // createMqtt swaps a disconnected client for a freshly initialised one but does not
        // connect it.
        if (!nMqttClient.getConnectionStatus()) {
            createMqtt(tcpUrl, clientId);
        }
        String[] topicFilters = new String[]{this.getDownTopic1(), this.downTopic2};
        // On success mqttSubscribeSuccessed queues the registration publish; on failure the
        // manager's onConnectFailed runs.
        nMqttClient.subscribe(topicFilters);
    }

    /**
     * Third connect step, queued after a successful subscribe.
     */
    private void nimConnectPublish() {
        if (!nMqttClient.getConnectionStatus()) {
            createMqtt(tcpUrl, clientId);
        }
        // 订阅成功，发送注册消息
        NIMMessage message = new NIMMessage();
        message.setType(0);
        NetWorkMessageProbuf.NetworkMessage networkMessage = this.imManager.creater.messageToProbuf(message);
        try {
            // Sent at QoS 1 on the route topic; the handshake result arrives in messageArrived as
            // a type-8 message with result type 61.
            nMqttClient.publish(applyTopic, 1, networkMessage.toByteArray());
        } catch (Exception e) {
            // NMqttClient.publish handles MqttException itself and reports mqttSendFailed, so this
            // catch sees only other exceptions.
            this.imManager.onConnectFailed();
        }
    }

    // 发送固定kalive包
    public void sendKalive() {

        // Type-1 message whose id is the current time in milliseconds; a result type 63 for it is
        // only logged in messageArrived.
        NIMMessage message = new NIMMessage();
        message.setType(1);
        message.setMessageid(String.valueOf(System.currentTimeMillis()));
        NetWorkMessageProbuf.NetworkMessage networkMessage = this.imManager.creater.messageToProbuf(message);
        try {
            this.nMqttClient.publish(upTopic, 1, networkMessage.toByteArray());
        } catch (Exception e) {
            this.imManager.connectionLost(null);
        }
    }

    /**
     * Rebuilds the client through createMqtt when it is disconnected, then converts the message
     * with the manager's creater and sends it on upTopic at QoS 1.
     */
    public void publish(NIMMessage message) {
        if (!nMqttClient.getConnectionStatus()) {
            createMqtt(tcpUrl, clientId);
        }
        NetWorkMessageProbuf.NetworkMessage networkMessage = this.imManager.creater.messageToProbuf(message);
        publish(upTopic, 1, networkMessage.toByteArray());
    }

    /**
     * The delivery outcome returns through mqttSendSuccessed or mqttSendFailed.
     */
    public void publish(String topic, int qos, byte[] payload) {
        this.nMqttClient.publish(topic, qos, payload);
    }

    public void mqttSendSuccessed() {
        // 成功先不管
    }

    /**
     * Reached from the publish listener's onFailure and from a synchronous MqttException in
     * NMqttClient.publish.
     */
    public void mqttSendFailed() {
        this.imManager.connectionLost(null);// 发送消息失败调用connectionlost

    }

    // 订阅主题相关
    public void mqttSubscribeSuccessed() {
        NLog.i("NIM", "订阅成功");
        this.receiveOrder(ORDER_CONNECT_PUBLISH);
    }

    public void mqttSubscribeFailed(Throwable e) {
        NLog.i("NIM", "订阅失败");
        this.imManager.onConnectFailed();
    }

    // 连接相关
    public void mqttConnectSuccessed() {
        NLog.i("NIM", "mqtt连接成功");
        // 连接成功订阅相关的主题
        constate = CONNECTED;
        this.receiveOrder(ORDER_CONNECT_SUBSCRIBE);
    }

    public void mqttConnectFailed(Throwable e) {
        NLog.i("NIM", "mqtt连接失败");
        this.imManager.onConnectFailed();
    }

    /**
     * Runs after every successful client disconnect, including those started by
     * NMqttClient.connectionLost and by a failed connect. The queued unsubscribe acts only if the
     * client is connected again by the time the order runs.
     */
    public void mqttDisConnectSuccessed() {
        NLog.i("NIM", "断开成功");
        this.receiveOrder(ORDER_DISCONNECT_UNSUBSCRIBE);
        this.imManager.disconnectSuccess();
        constate = DISCONNECTED;
    }

    public void mqttDisConnectFailed(Throwable e) {
        NLog.i("NIM", "断开失败");
        this.imManager.disconnectFailed(new Exception(e));
    }

    // 取消订阅相关，无论成功失败都继续断开
    public void mqttUnsubscribeSuccessed() {
        NLog.i("NIM", "反订阅成功");
        this.receiveOrder(ORDER_DISCONNECT);
    }

    public void mqttUnsubscribeFailed() {
        NLog.i("NIM", "反订阅失败");
        this.receiveOrder(ORDER_DISCONNECT);
    }

    // 断开连接
    public void initiativeDisconnect() {
        // Queues only the type-2 publish; the client disconnect is queued later, when a type-8
        // message with result type 62 arrives.
        this.receiveOrder(ORDER_DISCONNECT_PUBLISH);
    }


    // 发送断开消息，告诉服务端关闭长连接
    private void nimDisconnectPublish() {
        NLog.i("NIM", "断开连接 长连接");
        NIMMessage message = new NIMMessage();
        message.setType(2);
        NetWorkMessageProbuf.NetworkMessage networkMessage = this.imManager.creater.messageToProbuf(message);
        try {
            // When the client is not connected nothing is sent, and no disconnect order follows
            // from here.
            if (nMqttClient.getConnectionStatus()) {
                nMqttClient.publish(upTopic, 1, networkMessage.toByteArray());
            }
        } catch (Exception e) {
            this.imManager.disconnectFailed(e);

        }
    }

    // 取消订阅
    private void nimDisconnectUnsubscribe() {
        if (nMqttClient.getConnectionStatus()) {
            String[] topicFilters = new String[]{downTopic1, downTopic2};
            nMqttClient.unsubscribe(topicFilters);
        }

    }

    /**
     * Clears the whole shared map, not only this broker's entry, so the next createMqtt for any
     * broker builds a new client. The disconnect is asynchronous, so the map is cleared before its
     * result arrives.
     */
    private void nimDisconnect() {
        NLog.i("NIM", "断开mqtt");
        nMqttClient.disconnect();
        synchronized (nMqttClientMap) {
            this.nMqttClientMap.clear();
        }

    }

    long getLast_Message_Arrive_Time() {
        return this.last_Message_Arrive_Time;
    }

    /**
     * Called by NMqttClient.connectionLost after it has disconnected or reported the disconnect;
     * DISCONNECTED makes the next logicConnect do a full connect.
     */
    @Override
    public void connectionLost(Throwable cause) {
        constate = DISCONNECTED;
        this.imManager.connectionLost(cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }


    /**
     * 消息到达
     */
    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        // Stamped before parsing, so a payload that fails to parse still counts as activity.
        last_Message_Arrive_Time = System.currentTimeMillis();
        NetWorkMessageProbuf.NetworkMessage networkMessage;
        try {
            networkMessage = NetWorkMessageProbuf.NetworkMessage.parseFrom(mqttMessage.getPayload());
            // Only types 5, 6 and 8 are acted on; any other type is dropped.
            switch (networkMessage.getType()) {
                case 5:
                    NIMMessage message = this.imManager.creater.probufToMessage(networkMessage);
                    // A type-5 message reaches the manager only when its target id starts with
                    // "as" or "aa", and it is first removed from the sending list by that id.
                    if (message.getTargetid().startsWith("as") || message.getTargetid().startsWith("aa")) {
                        NLog.i("NIM", "长连接  接收到order " + message.toString());
                        this.imManager.removeSendingMsg(message.getTargetid());
                        this.imManager.receive(message);
                    }
                    break;
                case 6:
                    NIMMessage message1 = this.imManager.creater.probufToMessage(networkMessage);
                    NLog.i("NIM", "长连接  接收到order " + message1.toString());
                    this.imManager.receive(message1);
                    break;
                case 8:
                    // 服务端回执
                    switch (networkMessage.getResultMessage().getType()) {
                        case 61:
                            // 握手回执
                            if (networkMessage.getResultMessage().getResult()) {
                                this.imManager.onConnectSuccess();
                                try {
                                    NLog.i("NIM", "握手成功" + networkMessage.getResultMessage().getContent());
                                    String content = networkMessage.getResultMessage().getContent();
                                    // With empty content none of the following runs, so no pull
                                    // task is started; otherwise nextCheckInterval defaults to
                                    // 6000 and versionid and serverTime default to 0.
                                    if (!TextUtils.isEmpty(content)) {
                                        JSONObject jsonobject = new JSONObject(content);
                                        long nextCheckInterval = jsonobject.optLong("nextCheckInterval",
                                            6000);
                                        this.imManager.lastMsgTime = System.currentTimeMillis();
                                        long currentMax = jsonobject.optLong("versionid", 0L);
                                        long serverTime = jsonobject.optLong("serverTime", 0l);
                                        this.imManager.serverTime(serverTime);
                                        // A localMaxVersion of 0 adopts the received versionid
                                        // without pulling; otherwise messages are pulled from the
                                        // stored version. For example, 0 with versionid 42 sets it
                                        // to 42 and skips the pull.
                                        if (0 == this.imManager.localMaxVersion) {
                                            this.imManager.localMaxVersion = currentMax;
                                        } else {
                                            this.imManager.pullMessage(this.imManager.localMaxVersion);
                                        }
                                        NLog.i("NIM", "启动拉取消息线程");
                                        // 握手成功，启动拉取消息线程
                                        this.imManager.startPullMessageTask(nextCheckInterval);
                                    }
                                    // This value, 6, matches none of CONNECTING, CONNECTED or
                                    // DISCONNECTED, so logicConnect treats it as connected and
                                    // only re-subscribes.
                                    constate = ORDER_CONNECT_SUCCESS;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // 握手失败，取消订阅并通知连接失败
                                this.receiveOrder(ORDER_DISCONNECT_UNSUBSCRIBE);
                                this.imManager.onConnectFailed();
                            }
                            break;
                        // Result type 62 queues the client disconnect that completes the
                        // initiativeDisconnect path.
                        case 62:
                            this.receiveOrder(ORDER_DISCONNECT);
                            break;
                        case 63:
                            // kalive 回执
                            NLog.i("NIM", "执行kalive 消息回执 发送成功");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {

    }


    public String getDownTopic1() {
        return downTopic1;
    }

    public void setDownTopic1(String downTopic1) {
        this.downTopic1 = downTopic1;
    }

}
