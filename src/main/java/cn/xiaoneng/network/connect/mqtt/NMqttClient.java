/*
 * Wraps one Paho MqttAsyncClient for a broker URL and client id, and reports each asynchronous
 * connect, publish, subscribe, unsubscribe and disconnect outcome back to the bound
 * NIMMqttConnection. Paho's own callbacks for connection lost, message arrival, delivery and
 * connect complete are forwarded to that same connection, and setNIMMqttConnection replaces it
 * when the client is shared. initMqttClient must build the client before any other method that
 * uses it is called.
 */
package cn.xiaoneng.network.connect.mqtt;

import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class NMqttClient implements MqttCallbackExtended {
    private MqttAsyncClient client;
    private static final short mqttResendInterval = 5 * 1000;
    private NIMMqttConnection connection;
    private String clientId;
    private String tcpUrl;
    private MqttConnectOptions conOpt;

    public NMqttClient(String tcpUrl, String clientId, NIMMqttConnection connection) {
        this.connection = connection;
        this.clientId = clientId;
        this.tcpUrl = tcpUrl;

    }

    public void setNIMMqttConnection(NIMMqttConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns 0 once the client is built, and -1 when the URL or id is empty or construction
     * throws; the callers in NIMMqttConnection do not check the result.
     */
    public int initMqttClient() {
        int ret = -1;
        try {
            if (!TextUtils.isEmpty(tcpUrl) && !TextUtils.isEmpty(clientId)) {
                conOpt = new MqttConnectOptions();
                conOpt.setUserName("YOUR_MQTT_USERNAME");
                conOpt.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
                // Clean session, automatic reconnect and a 180-second keep-alive apply to every
                // connect made with these options.
                conOpt.setCleanSession(true);
                conOpt.setAutomaticReconnect(true);
                conOpt.setKeepAliveInterval(180);// 心跳周期，单位：秒

                // 保存session到磁盘上
                String tmpDir = System.getProperty("java.io.tmpdir");
                MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);

                client = new MqttAsyncClient(tcpUrl, clientId, dataStore);
                client.setCallback(this);

                // With buffering on, Paho holds up to 5000 messages published while the link is
                // down instead of failing them.
                DisconnectedBufferOptions dbOpts = new DisconnectedBufferOptions();
                dbOpts.setBufferEnabled(true);
                dbOpts.setBufferSize(5 * 1000);// 断开之后更多的数据缓存
                client.setBufferOpts(dbOpts);

                ret = 0;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 连接断开
     */
    @Override
    public void connectionLost(Throwable cause) {
        // The client is closed before the connection is told. Its disconnect callback also queues
        // the unsubscribe order; an already disconnected client reports that success directly.
        if (client.isConnected()) {
            disconnect();
        } else {
            this.connection.mqttDisConnectSuccessed();
        }
        this.connection.connectionLost(cause);
    }

    /**
     * 消息交付成功
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

        connection.deliveryComplete(token);
    }

    /**
     * 消息到达
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        this.connection.messageArrived(topic, message);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        connection.connectComplete(reconnect, serverURI);
    }

    /**
     * 连接
     */
    public void connect() {
        // On success mqttConnectSuccessed is called; on failure an asynchronous disconnect starts
        // first, then mqttConnectFailed is called. A synchronous exception from client.connect is
        // only printed, so neither callback runs and the connection's state stays CONNECTING.
        IMqttActionListener w = new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                connection.mqttConnectSuccessed();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // 这里需要先关闭Client，在上层控制重连
                disconnect();
                connection.mqttConnectFailed(exception);
            }

        };
        try {
            client.connect(conOpt, null, w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器发布消息
     *
     * @param topicName 主题名称
     */
    public void publish(String topicName, int qos, byte[] payload) {
        // QoS comes from the caller; every call in NIMMqttConnection passes 1.
        final MqttMessage message = new MqttMessage(payload);
        message.setQos(qos);
        IMqttActionListener w = new IMqttActionListener() {


            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                connection.mqttSendSuccessed();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                connection.mqttSendFailed();
            }

        };
        try {
            client.publish(topicName, message, null, w);
        } catch (MqttException e) {
            try {
                // This disconnect has no listener, so the connection hears only mqttSendFailed,
                // not a disconnect result.
                client.disconnect();
            } catch (MqttException e1) {
                e1.printStackTrace();
            }
            connection.mqttSendFailed();// 这个会触发connectionLost
        }
    }

    /**
     * 向服务器订阅主题
     *
     * @param topics 主题名称
     */
    public void subscribe(String[] topics) {
        IMqttActionListener w = new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                connection.mqttSubscribeSuccessed();

            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                try {
                    connection.mqttSubscribeFailed(exception);
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }

        };

        try {
            // Both topics are requested at QoS 1; Paho requires the qos array to match the topic
            // count, so this fits exactly the two topics passed by NIMMqttConnection.
            client.subscribe(topics, new int[]{1, 1}, "Subscribe context", w);
        } catch (Exception e) {
            // 订阅失败则断开连接
            try {
                // Disconnects without a listener, so after a synchronous subscribe error the
                // connection gets neither a subscribe nor a disconnect callback.
                client.disconnect();
            } catch (MqttException e1) {
                e1.printStackTrace();
            }
        }

    }


    /**
     * Used by nimDisconnect, by connectionLost here and by a failed connect; a synchronous
     * MqttException is only printed and no callback reaches the connection.
     */
    public void disconnect() {
        IMqttActionListener w = new IMqttActionListener() {
            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                connection.mqttDisConnectFailed(exception);
            }

            @Override
            public void onSuccess(IMqttToken token) {
                connection.mqttDisConnectSuccessed();
            }
        };
        try {
            // Success leads to mqttDisConnectSuccessed, which queues unsubscribe and
            // disconnectSuccess. Failure is reported as a disconnect failure.
            client.disconnect("Disconnect sample context", w);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Either outcome makes the connection queue ORDER_DISCONNECT; a synchronous exception is only
     * printed and queues nothing.
     */
    public void unsubscribe(String[] topics) {
        IMqttActionListener w = new IMqttActionListener() {
            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                connection.mqttUnsubscribeFailed();
            }

            @Override
            public void onSuccess(IMqttToken token) {
                connection.mqttUnsubscribeSuccessed();
            }
        };

        try {
            client.unsubscribe(topics, "unSubscrib context", w);
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    public String getConnectionId() {
        return client.getClientId();
    }

    public boolean getConnectionStatus() {
        return client.isConnected();
    }


}
