/*
 * Fans room messages out to registered observers. subscribeRoom ties one room at a time to
 * RoomConnection's shared stream. It keeps only messages that have a "b" object with an "ev"
 * string, pass the liveid check, and are not "c.lg". Each survivor is wrapped in a pooled
 * BroadcastMessage and passed to every JsonMessageObserver added through addJsonObserver. The
 * wrapper is recycled once all observers return, so observers must not keep it.
 */
package com.wellara.trivia.connection.room;

import android.support.v4.util.Pools;

import com.wellara.trivia.util.CrashReportAction1;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Observable;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description: 聊天室用的
 */

public class RoomMessageBroadcaster extends Observable {

    /**
     * Lazily created singleton. Double-checked locking on a volatile field makes only one instance
     * get built.
     */
    private static volatile RoomMessageBroadcaster instance;
    /**
     * Static, so only one room subscription exists at a time.
     */
    private static volatile Subscription roomSubscription;

    public static RoomMessageBroadcaster getInstance() {
        if (instance == null) {
            synchronized (RoomMessageBroadcaster.class) {
                if (instance == null) {
                    instance = new RoomMessageBroadcaster();
                }
            }
        }
        return instance;
    }


    // 广播聊天室消息
    void subscribeRoom(final RoomConnection room) {

        // Unsubscribing the previous room first keeps each message from being broadcast once per
        // past room.
        if ((roomSubscription != null) && !roomSubscription.isUnsubscribed()) {
            roomSubscription.unsubscribe();
        }

        roomSubscription = RoomConnection.pushObservable()
                //过滤出b字段不为空的
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject msgJson) {
                        // A liveid mismatch drops the message only when it carries CHECK_LIVEID 1.
                        // For example, liveid "12" reaching room "34" passes unless CHECK_LIVEID
                        // is 1, while liveid "0" or a missing liveid always passes.
                        if (msgJson.optJSONObject("b") == null) return false;

                        if (!LiveIdJson.isLiveIdMatch(msgJson, room.liveId)
                                && msgJson.optInt("CHECK_LIVEID") == 1) {
                            return false;
                        }

                        return true;
                    }
                })
                .map(new Func1<JSONObject, BroadcastMessage>() {
                    @Override
                    public BroadcastMessage call(JSONObject msgJson) {
                        /*
                        * 注意注意， 这里的msg是用来解析 b对象的 ev 字段的，没有b字段的直接在上一个
                        * 过滤中进行了过滤
                        * */
                        String ev = msgJson.optJSONObject("b").optString("ev", null);

                        // Returning null here is expected, and the next filter removes it.
                        if (ev == null) {
                            return null;
                        }

                        return BroadcastMessage.obtain(ev, msgJson);
                    }
                })
                //过滤掉类型为空的消息
                .filter(new Func1<BroadcastMessage, Boolean>() {
                    @Override
                    public Boolean call(BroadcastMessage broadcastMessage) {
                        return broadcastMessage != null;
                    }
                })
                //过滤掉lg的消息
                .filter(new Func1<BroadcastMessage, Boolean>() {
                    @Override
                    public Boolean call(BroadcastMessage broadcastMessage) {
                        return !"c.lg".equals(broadcastMessage.event);
                    }
                })
                .subscribe(new Action1<BroadcastMessage>() {
                               // Exceptions thrown by observers are logged and reported here, so
                               // one bad handler does not end the subscription. The second action
                               // handles errors from the stream itself, after which this
                               // subscription stops.
                               @Override
                               public void call(BroadcastMessage broadcastMessage) {
                                   try {
                                       notifyRoomMessage(broadcastMessage);
                                   } catch (Exception e) {
                                       LogUtils.error(true, "房间消息处理发生异常, msg: %s", broadcastMessage);
                                       CrashReport.postCatchedException(new RuntimeException("处理房间消息过程中发生异常", e));
                                   }
                               }
                           },
                        // 流中出错时上报异常
                        new CrashReportAction1("处理长链接接收到的消息发生异常"));
    }

    public void addJsonObserver(JsonMessageObserver jsonObserver) {
        addObserver(jsonObserver);
    }

    /**
     * java.util.Observable.notifyObservers does nothing unless the changed flag is set, hence
     * setChanged. The finally returns the wrapper to the pool even if an observer throws.
     */
    private void notifyRoomMessage(BroadcastMessage broadcastMessage) {
        setChanged();

        try {
            notifyObservers(broadcastMessage);
        } finally {
            broadcastMessage.recycle();
        }
    }

    /**
     * Reusable event-plus-payload holder drawn from a pool that keeps up to 10 idle instances.
     * obtain creates a new one when the pool is empty.
     */
    static class BroadcastMessage {
        private static final Pools.Pool<BroadcastMessage> pool = new Pools.SimplePool<>(10);
        public String event;
        public JSONObject data;

        @Override
        public String toString() {
            return "BroadcastMessage{" +
                    "event='" + event + '\'' +
                    ", data=" + data +
                    '}';
        }

        private BroadcastMessage() {
        }

        public static BroadcastMessage obtain(String event, JSONObject data) {
            BroadcastMessage msg = pool.acquire();
            if (msg == null)
                msg = new BroadcastMessage();
            msg.event = event;
            msg.data = data;
            return msg;
        }

        /**
         * Both fields are cleared before release, so a pooled object holds no old JSON. Releasing
         * the same object twice makes SimplePool throw IllegalStateException.
         */
        void recycle() {
            event = null;
            data = null;
            pool.release(this);
        }
    }
}
