/*
 * Owns one IM session: it builds the message converter, the MQTT and HTTP connections, the router,
 * the sender and the receiver, then chooses between the MQTT long link and an HTTP fallback.
 * connect() tries MQTT and blocks while waiting for onConnectSuccess, falling back to an HTTP
 * login after the retry limit. Either success starts the sender and receiver threads and schedules
 * keepalives. send() tracks each outgoing message by id so a timer can resend it and drop it after
 * 20 s. Incoming messages go through receive() to the receiver thread, which advances the static
 * localMaxVersion that keepalives, disconnects and pulls report.
 */
package cn.xiaoneng.network.netcore;

import android.os.SystemClock;

import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.connect.http.IMHttpConnection;
import cn.xiaoneng.network.connect.mqtt.NIMMqttConnection;
import cn.xiaoneng.network.message.MessageCreater;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.GlobalTimer;
import cn.xiaoneng.network.utils.NLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMManager {

    /*
     *  服务连接成功
     */
    public static final int STATUS_LOGIN_SUCCESS = 10;
    /*
     *  服务连接失败
     */
    public static final int STATUS_LOGIN_FAILED = 11;
    /*
     *  服务断开成功
     */
    public static final int STATUS_DISCONNECT_SUCCESS = 20;
    /*
     * 服务断开失败
     */
    public static final int STATUS_DISCONNECT_FAILED = 21;
    /*
     * 服务连接丢失
     */
    public static final int STATUS_CONNECTION_LOST = 31;
    /**
     * Highest version accepted in sequence by the receiver thread, shared by every instance. 0
     * means nothing has been received yet.
     */
    public static long localMaxVersion = 0;
    /**
     * "android" plus the construction time in ms, giving each manager its own session id.
     */
    public String sessionId;
    public boolean httpConnectSuccess;
    public boolean mqttConnectionSuccess;

    //网络回调
    private NIMCallback nimCallback;
    //轮询拉取消息的时间间隔
    public static volatile long nextCheckInterval = 0;
    /**
     * Monitor that connect() waits on for the MQTT result and that onConnectSuccess notifies.
     */
    private final byte[] responseLock = new byte[0];
    //长连接连接异常重连试次数
    private int maxReconnectTimes = 2;
    /**
     * Counts MQTT attempts; only onConnectSuccess resets it to 0.
     */
    private int reconnectTime;
    private boolean isConnecting;

    //网络消息发送
    private NIMSender nIMSender;
    //消息接收
    public NIMReceiver nimReceiver;
    public NIMMsgRouter nIMMsgRouter;
    //SDK配置信息
    private NIMClientConfig config;


    private IMHttpConnection httpConnection;
    private NIMMqttConnection mqttConnection;

    //最近一次消息时间
    public long lastMsgTime = 0;
    /**
     * Keepalive interval handed to the timer, 90 000 ms.
     */
    public long kalive_timeout = 90*1000;
    private ConnectKaliveRun kaliveRun;

    /**
     * Static, so startPullMessageTask allows at most one polling task across all managers.
     */
    private static PullMsgRunnable pullMsgRun;
    public MessageCreater creater;

    /**
     * Order matters here. The creater and both connections receive this manager, and the router
     * must exist before the sender and receiver that share it. No network work starts until
     * connect().
     */
    public NIMManager(NIMClientConfig config,NIMCallback callback){
        this.config = config;
        this.nimCallback = callback;
        sessionId = "android" + System.currentTimeMillis();
        NLog.i("NIM","NIMManager  当前sessionid = "+sessionId);
        creater = new MessageCreater();
        creater.initCreater(this,config);
        httpConnection = new IMHttpConnection(config,this);
        mqttConnection = new NIMMqttConnection(config,this);
        nIMMsgRouter = new NIMMsgRouter(callback);
        nIMSender = new NIMSender(mqttConnection,nIMMsgRouter);
        nimReceiver = new NIMReceiver(this,nIMMsgRouter);
        httpConnectSuccess = false;
        mqttConnectionSuccess = false;
        reconnectTime = 0;
        isConnecting = false;
        kaliveRun = new ConnectKaliveRun();

    }

    //网络连接
    public void connect(){
        // Re-entry guard. It is cleared by onConnectSuccess, onConnectFailed, or when this call
        // finishes. Until then, later calls return at once.
        if(!isConnecting){
            isConnecting = true;
            synchronized (responseLock){
                // Each pass makes one MQTT attempt and waits up to 10 s. With maxReconnectTimes 2,
                // the first timeout makes reconnectTime 1 and the second makes it 2, ending the
                // loop, so the caller blocks about 20 s before the HTTP fallback.
                while (true){
                    if(!mqttConnectionSuccess) {
                        try {
                            NLog.i("NIM", "IM  .............创建长连接........");
                            mqttConnection.logicConnect();
                            // wait releases responseLock, so onConnectSuccess can take it and call
                            // notifyAll.
                            responseLock.wait(10000);
                        } catch (Exception e) {
                            // onConnectFailed may call connect() again on this thread. That call
                            // gets past the guard because onConnectFailed clears isConnecting, and
                            // the monitor is re-entrant.
                            onConnectFailed();
                            break;
                        }
                        reconnectTime++;
                    }
                    if(reconnectTime >=maxReconnectTimes)
                        break;
                    if(mqttConnectionSuccess){
                        break;
                    }
                }
                // The HTTP fallback runs only when MQTT gave up at the retry limit and no HTTP
                // session exists. Its outcome goes straight to the callback.
                if(!mqttConnectionSuccess && !httpConnectSuccess && reconnectTime >= maxReconnectTimes){
                    boolean success = httpConnection.login();
                    NLog.i("NIM", "IM  .............创建短连接........");
                    if(!success){
                        nimCallback.onLoginStatus(NIMManager.STATUS_LOGIN_FAILED);
                    }else{
                        nimCallback.onLoginStatus(NIMManager.STATUS_LOGIN_SUCCESS);
                    }


                }
                isConnecting = false;
            }
        }
    }

    /**
     * While attempts remain it counts one more and calls connect() again; at the limit it reports
     * STATUS_LOGIN_FAILED instead.
     */
    public void onConnectFailed(){
        mqttConnectionSuccess = false;
        isConnecting = false;
        NLog.i("NIM", "IM  .............长连接连接失败........");
        if(reconnectTime < maxReconnectTimes) {
            reconnectTime++;
            connect();
        }else{
            nimCallback.onLoginStatus(NIMManager.STATUS_LOGIN_FAILED);
        }
    }

    /**
     * Resets the attempt counter and wakes a blocked connect(). It opens the router so the
     * sender's get() yields messages, starts both worker threads and hands the keepalive task to
     * GlobalTimer at kalive_timeout. NIMReceiver.start ignores repeat calls.
     */
    public void onConnectSuccess(){
        mqttConnectionSuccess = true;
        isConnecting = false;
        reconnectTime = 0;
        synchronized (responseLock){
            responseLock.notifyAll();
        }
        nIMMsgRouter.connected();
        nIMSender.start(config.get_mqtt_clientId());
        nimReceiver.start(config.get_mqtt_clientId());
        nimCallback.onLoginStatus(NIMManager.STATUS_LOGIN_SUCCESS);
        NLog.i("NIM", "IM长连接 ................连接成功..................");
        // Recreated here because disconnect() sets it to null.
        if(kaliveRun == null)
            kaliveRun = new ConnectKaliveRun();
        GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout);

    }

    /**
     * Same start-up as onConnectSuccess for the HTTP path, but it leaves the retry counter and any
     * waiting connect() untouched.
     */
    public void onHttpConnectSuccess(){
        NLog.i("NIM", "IM短连接 ..........连接成功.............");
        httpConnectSuccess = true;
        nIMMsgRouter.connected();
        nIMSender.start(config.get_mqtt_clientId());
        nimReceiver.start(config.get_mqtt_clientId());
        nimCallback.onLoginStatus(NIMManager.STATUS_LOGIN_SUCCESS);
        if(kaliveRun == null)
            kaliveRun = new ConnectKaliveRun();
        GlobalTimer.getInstance().addRunable(kaliveRun, kalive_timeout);
    }

    /**
     * Stops polling, clears both link flags, closes MQTT and drops the keepalive task, so the next
     * success creates a fresh one. The router is closed only by disconnectSuccess or
     * disconnectFailed.
     */
    public void disconnect(){
        NLog.i("NIM", "用户断开连接");
        stopIMTimer();
        mqttConnectionSuccess = false;
        httpConnectSuccess = false;
        mqttConnection.initiativeDisconnect();
        if(kaliveRun !=null){
            GlobalTimer.getInstance().removeRunable(kaliveRun);
            kaliveRun = null;
        }
        stopIMTimer();
    }


    /**
     * 发送心跳
     */
    private void sendKalive(){
        // MQTT is preferred; with neither link up, nothing is sent.
        if(mqttConnectionSuccess)
            mqttConnection.sendKalive();
        else
        if(httpConnectSuccess)
            httpConnection.sendKeepLive();

    }
    private class ConnectKaliveRun implements Runnable{
        @Override
        public void run() {
            sendKalive();
        }
    }


    //网络消息发送
    private SendMsgRunnable sendingRun = new SendMsgRunnable();
    /**
     * Send time and message, both keyed by message id. The two maps are updated together and read
     * by sendingRun.
     */
    private Map<String, Long> sendingMsgTime = new ConcurrentHashMap<>();
    private Map<String, NIMMessage> sendingMsgMap = new ConcurrentHashMap<>();

    /**
     * The message id must be set before this call, because ConcurrentHashMap rejects null keys. A
     * repeated id replaces the earlier entry and restarts its clock. The trailing connect() can
     * block this thread for a whole retry cycle.
     */
    public void send(NIMMessage message){

        long curTime = System.currentTimeMillis();
        try{
            if(mqttConnection != null){
                // 长连接超过90秒未收到消息，视为已断开
                if(curTime - mqttConnection.last_Message_Arrive_Time > 90000)
                    mqttConnectionSuccess = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        sendingMsgTime.put(message.getMessageid(), curTime);
        sendingMsgMap.put(message.getMessageid(),message);
        if(mqttConnectionSuccess){
            try {
                NLog.i("NIM","长连接发送");
                nIMMsgRouter.sendMessage(message);

                // Only MQTT sends schedule the resend task at 7000 ms, though HTTP sends are
                // tracked in the maps too.
                GlobalTimer.getInstance().addRunable(sendingRun, 7000);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            NLog.i("NIM","短连接发送");
            httpConnection.sendMessage(message.getType(),message);
        }
        if (!mqttConnectionSuccess) {
            NLog.i("NIM", "......发送消息....重试长连接......连接......");
            connect();
        }
    }

    private class SendMsgRunnable implements Runnable{

        @Override
        public void run() {
            // Example: a message sent at 0 ms and checked at 7 000 ms has age 7 000 and is resent
            // over MQTT. Checked at 14 000 ms it goes over HTTP, and from 20 000 ms it is removed.
            // Each entry costs a 100 ms sleep, so a pass over n messages takes n × 100 ms.
            synchronized (this) {
                if (sendingMsgMap.size() == 0) {
                    // With nothing tracked the task removes itself; the next MQTT send adds it
                    // again.
                    GlobalTimer.getInstance().removeRunable(this);
                } else {
                    long curTime = System.currentTimeMillis();
                    for (Map.Entry<String, Long> msg : sendingMsgTime.entrySet()) {
                        long time = msg.getValue();
                        String msgId = msg.getKey();
                        long betweenTime = curTime - time;
                        // Message age decides the action. At 5–10 s it is resent over MQTT, and at
                        // over 10 s and under 20 s over HTTP. At 20 s or more it is dropped, and a
                        // younger message is kept for a later pass.
                        if (betweenTime >= 5000 && betweenTime <= 10000) {
                            nIMMsgRouter.sendMessage(sendingMsgMap.get(msgId));
                            NLog.i("NIM", "内部重发消息  长连接发送" + sendingMsgMap.get(msgId));

                        } else if (betweenTime > 10000 && betweenTime < 20000) {
                            NLog.i("NIM", "内部重发消息  短连接发送" + sendingMsgMap.get(msgId));
                            httpConnection.sendMessage(sendingMsgMap.get(msgId).getType(), sendingMsgMap.get(msgId));
                        } else if (betweenTime >= 20000) {
                            removeSendingMsg(msgId);
                        }
                        SystemClock.sleep(100);
                    }

                }
            }
        }
    }

    /**
     * Clears the id from both maps; an unknown id is ignored.
     */
    public void removeSendingMsg(String msgId){
        if(sendingMsgMap.containsKey(msgId)){
            sendingMsgMap.remove(msgId);
            sendingMsgTime.remove(msgId);
        }
    }

    //服务器时间
    public void serverTime(long time){
        nimCallback.onServerTime(time);
    }

    //接收服务器消息
    public synchronized void receive(NIMMessage message){
        // The method is synchronized, so callers from connection threads are serialized.
        // lastMsgTime feeds the polling check in PullMsgRunnable.
        lastMsgTime = System.currentTimeMillis();
        NLog.i("NIM  本地最大版本号:  "+localMaxVersion);
        nimReceiver.receive(message);
    }
    // 拉取消息
    public void pullMessage(long versionid){
        // Requests messages after versionid: with localMaxVersion 41, the request starts at 42.
        httpConnection.pullMessage(versionid + 1);
    }
    // 轮询拉取消息

    public void startPullMessageTask(long interval ){
        // Polling starts only when none is running and interval is non-zero; interval 0 leaves it
        // off. nextCheckInterval is volatile because the timer thread reads it.
        if(pullMsgRun == null){
            NLog.i("NIM","interval = " + interval + "  versionid = " + localMaxVersion +" pullMsgTimeout = "+lastMsgTime );
            if(interval != 0){
                nextCheckInterval = interval;
                pullMsgRun = new PullMsgRunnable();
                GlobalTimer.getInstance().addRunable(pullMsgRun,nextCheckInterval);
            }
        }

    }

    public void stopIMTimer(){
        if(pullMsgRun != null){
            GlobalTimer.getInstance().removeRunable(pullMsgRun);
            pullMsgRun = null;
        }

    }

    private class PullMsgRunnable implements Runnable{

        public PullMsgRunnable() {
        }
        @Override
        public void run() {
            long curTime = System.currentTimeMillis();
            // Pulls only after at least one message has arrived and the link has then been quiet
            // for longer than the interval. Example: with an interval of 30 000 ms and the last
            // message 45 000 ms ago, it pulls from localMaxVersion + 1.
            if(lastMsgTime != 0 && nextCheckInterval != 0){
                if(curTime - lastMsgTime > nextCheckInterval) {
                    NLog.i("NIM", "拉取的历史消息   轮询拉取消息  + 最大版本号 :" + localMaxVersion);
                    pullMessage(localMaxVersion);
                }
            }
        }
    }

    /**
     * 主动断开
     */
    public void disconnectSuccess(){
        // Closing the router wakes a sender blocked in get(), which then gets null.
        nIMMsgRouter.connectLost();
        nimCallback.onLoginStatus(NIMManager.STATUS_DISCONNECT_SUCCESS);
    }

    /**
     * 断开失败
     */
    public void disconnectFailed(Exception ex){
        nIMMsgRouter.connectLost();
        nimCallback.onLoginStatus(NIMManager.STATUS_DISCONNECT_FAILED);
    }

    /**
     * 连接异常断开
     */
    public void connectionLost(Throwable cause){
        // Only the MQTT flag is cleared. The router stays open and no reconnect starts here.
        mqttConnectionSuccess = false;
        nimCallback.onLoginStatus(NIMManager.STATUS_CONNECTION_LOST);
    }


}
