/*
 * Keeps one current room session and routes its traffic. create replaces the previous session,
 * subscribes to the room's long-connection broadcasts, sends enter and sync requests, and hooks
 * the session into RoomMessageBroadcaster. Three sources flow into one static PublishSubject:
 * responses to these requests, responses to sendMessage, and JSON pushed from JsonPushDispatcher
 * once registerPush has run. pushObservable exposes that subject on the computation scheduler.
 * reconnectIfInRoom repeats the enter and sync requests after the long connection comes back.
 */
package com.wellara.trivia.connection.room;

import android.support.annotation.NonNull;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.user.ConnectionManager;
import com.wellara.trivia.connection.push.JsonPushDispatcher;
import com.wellara.trivia.connection.status.Commands;
import com.wellara.trivia.connection.status.ConnMessage;
import com.wellara.trivia.connection.status.SendResult;
import com.wellara.trivia.connection.broadcast.BroadcastManager;
import com.wellara.trivia.connection.broadcast.SaConnectionHolder;
import com.wellara.trivia.connection.util.JsonUtils;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.util.ExecuteControl;
import com.bridaro.game.ddz.plugin.SendCallBack;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.DefaultSubscriber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class RoomConnection {
    /**
     * Configured with times(1) and a process life span, so the dispatcher subscription that
     * forwards every push into pushMessage is set up for a single run per process rather than once
     * per registerPush call.
     */
    private static final ExecuteControl registerExecutor =
            ExecuteControl.builder()
                    .key("room.conn.register.single.push")
                    .times(1)
                    .lifeSpan(ExecuteControl.LifeSpan.ProcessLifeCycle)
                    .action(new Runnable() {
                        @Override
                        public void run() {
                            JsonPushDispatcher.getInstance().subscribe(new Action1<JSONObject>() {
                                @Override
                                public void call(JSONObject msgJson) {
                                    RoomConnection.pushMessage(msgJson);
                                }
                            });
                        }
                    })
                    .build();

    /**
     * Shared hub for every message, whether pushed from the server or parsed from a send response.
     * A PublishSubject only delivers to subscribers present at onNext time, so messages pushed
     * before subscribeRoom runs are not replayed.
     */
    private static final PublishSubject<JSONObject> pushSubject = PublishSubject.create();

    /**
     * Session set by the last create call. It is null until the first create, and sends then
     * return early.
     */
    private static RoomConnection current = null;

    @Override
    public String toString() {
        return "ConnectionManager{" +
                "liveId='" + liveId + '\'' +
                ", from='" + from + '\'' +
                ", slot=" + slot +
                ", saConn=" + saConnection +
                ", isInRoom=" + inRoom +
                '}';
    }

    public final String liveId;
    public final String from;
    public final int slot;
    private SaConnectionHolder saConnection = null;

    /**
     * Set true in startConnection and read by buildSendObservable and reconnectIfInRoom. volatile
     * so the write is seen by reads on other threads.
     */
    private volatile boolean inRoom = false;

    private RoomConnection(String liveId, String from, int slot) {
        this.liveId = liveId;
        this.from = from;
        this.slot = slot;
    }

    /**
     * Key passed to ConnectionManager.send, shaped liveId#from#slot$uniq. For example, liveId
     * "88", from "home", slot 1 and uniq "SYNC" give "88#home#1$SYNC". The same room and purpose
     * always yield the same key, which lets clearEnterState name the enter request again later.
     */
    private String buildKey(String uniq) {
        return liveId + '#' + from + '#' + slot
                + '$' + uniq;
    }

    private String enterRoomKey() {
        return buildKey("ENTER_ROOM");
    }

    /**
     * Stamps this room's liveId onto the request in place and returns the same object. A
     * JSONException is swallowed, so the message is returned either way.
     */
    private JSONObject withLiveId(JSONObject msg) {
        try {
            msg.put("liveid", liveId);
        } catch (JSONException ignored) {
        }
        return msg;
    }

    public static void registerPush() {
        registerExecutor.execute();
    }

    /**
     * Single entry into the shared stream. Both the dispatcher subscription and dispatchResponse
     * call it, so server pushes and request responses reach observers through one path.
     */
    public static void pushMessage(JSONObject msgJson) {
        pushSubject.onNext(msgJson);
    }

    /**
     * Adds buffering for slow consumers, delivery on the computation scheduler and removal of null
     * entries. The doOnNext stage reads getCurrent().liveId, so create must have run before any
     * message flows through here.
     */
    static Observable<JSONObject> pushObservable() {
        return pushSubject.asObservable()
                .onBackpressureBuffer()
                .observeOn(Schedulers.computation())
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jsonObject) {
                        return jsonObject != null;
                    }
                })
                .onErrorReturn(new Func1<Throwable, JSONObject>() {
                    @Override
                    public JSONObject call(Throwable e) {
                        return null;
                    }
                })
                .doOnNext(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject msgJson) {
                        if (!LiveIdJson.isLiveIdMatch(msgJson,
                                RoomConnection.getCurrent().liveId)) {
                            LiveIdJson.getLiveId(msgJson);
                        }
                    }
                });
    }

    /**
     * Only results with state 2 are dispatched. The response is tried first as one JSON object,
     * then as an array whose elements are pushed in order. Elements for which getObjectAt returns
     * null are skipped, and text that parses as neither is dropped.
     */
    private void dispatchResponse(SendResult result) {
        if (result.state == 2) {
            JSONObject msgJson = JsonUtils.parseObject(result.response);
            if (msgJson != null) {
                pushMessage(msgJson);
            } else {
                JSONArray ja = JsonUtils.parseArray(result.response);
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; ++i) {
                        msgJson = JsonUtils.getObjectAt(ja, i);
                        if (msgJson != null) {
                            pushMessage(msgJson);
                        }
                    }
                }
            }
        }
    }

    public static RoomConnection getCurrent() {
        return current;
    }

    /**
     * Order matters. The old room's enter request is marked no-retry before the new room starts,
     * and subscribeRoom replaces the broadcaster's previous room subscription. current is assigned
     * last, so during startConnection getCurrent still returns the old room, or null.
     */
    public static RoomConnection create(String liveId, String from, int slot) {
        RoomConnection oldRoom = getCurrent();
        if (oldRoom != null) {
            oldRoom.clearEnterState();
        }
        RoomConnection newRoom = new RoomConnection(liveId, from, slot);
        newRoom.startConnection();

        // 重点, 回调后续的消息都由这里发出
        RoomMessageBroadcaster.getInstance().subscribeRoom(newRoom);

        current = newRoom;
        return newRoom;
    }

    /**
     * The start time is marked before anything is sent, so SpeedTracker.report measures from here
     * to the enter response. inRoom is set before the requests so later sends are accepted.
     */
    private void startConnection() {
        SpeedTracker.markConnectStart();

        inRoom = true;

        // 订阅长连接房间消息
        BroadcastManager.subscribe(liveId);

        // 发送加入指定liveId的房间消息
        enterRoom();

        // 发送同步指定liveID房间的消息
        syncRoom();
    }

    /**
     * Sends a "c.sync" request under command twenty-five with the "$SYNC" key and a false final
     * flag. It then hops to the main thread and feeds any state-2 response into the shared stream.
     */
    public void syncRoom() {
        JSONObject request = buildSyncPayload();
        ConnectionManager.send(buildKey("SYNC"),
                Commands.commandTwentyFive, withLiveId(request), false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult result) {
                        dispatchResponse(result);
                    }
                });
    }

    /**
     * "b" becomes {"ev":"c.sync"} with no id, because the id passed is empty. rid, liveid and from
     * name the room, and withLiveId later writes liveid again with the same value.
     */
    private JSONObject buildSyncPayload() {
        JSONObject request = new JSONObject();
        try {
            request.put("b", RoomRequestBuilder.buildRequest("",
                    "c.sync"));
            request.put("rid", liveId);
            request.put("liveid", liveId);
            request.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Sends the "c.jr" enter request under command two with the enter-room key and a true flag,
     * unlike syncRoom's false. For each result, doOnNext reports timing on state 2 before the
     * subscriber dispatches it.
     */
    private void enterRoom() {
        JSONObject request = buildEnterPayload();
        ConnectionManager.send(enterRoomKey(), Commands.commandTwo,
                withLiveId(request), true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult result) {
                        handleEnter(result);
                    }

                    public void handleEnter(SendResult result) {
                        if (result != null && result.state == 2) {
                            SpeedTracker.report(RoomConnection.this);
                        }

                    }
                })
                .subscribe(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult result) {
                        dispatchResponse(result);
                    }
                });
    }

    @NonNull
    private JSONObject buildEnterPayload() {
        JSONObject request = new JSONObject();
        try {
            request.put("b", RoomRequestBuilder.buildRequest("",
                    "c.jr"));
            request.put("rid", liveId);
            request.put("liveid", liveId);
            request.put("from", from);
            request.put("logid", ServiceInfoManager.getInstance().getLogId());
        } catch (JSONException ignore) {
        }
        return request;
    }

    /**
     * Uses the same key enterRoom sent under, so ConnMessage can identify that room's enter
     * request.
     */
    private void clearEnterState() {
        ConnMessage.markNoRetry(enterRoomKey());
    }

    /**
     * Fire-and-forget send on the current room. The result goes only to a default subscriber and,
     * for state 2, into the shared stream.
     */
    public static void sendMessage(UInt16 cmd, JSONObject msg) {
        buildSendObservable(cmd, msg, null)
                .subscribe(new DefaultSubscriber<SendResult>("ua 消息处理"));
    }

    public static void sendMessage(UInt16 cmd, JSONObject msg, SendCallBack callback) {
        buildSendObservable(cmd, msg, callback)
                .subscribe(new DefaultSubscriber<SendResult>("ua 消息处理"));
    }

    /**
     * There are three outcomes. With no current room, or one not in the room, an immediate state-5
     * result is returned and the callback is not told. With the connection down, the callback gets
     * sendFailed and a state-0 result is returned. Otherwise the message, stamped with liveId, is
     * sent under a key built from the command number, such as "...$CMD->7".
     */
    private static Observable<SendResult> buildSendObservable(UInt16 cmd, JSONObject msg, final SendCallBack callback) {
        final RoomConnection current = getCurrent();
        if (current == null || !current.inRoom) {
            return Observable.just(new SendResult("", UInt16.of(0), 5, ""));
        }
        if (!ConnectionManager.getCurrent().isConnected()) {
            if (callback != null) {
                callback.sendFailed();
            }
            return Observable.just(new SendResult("", UInt16.of(0), 0, ""));
        }

        return ConnectionManager.send(
                current.buildKey("CMD->" + cmd.intValue()), cmd, current.withLiveId(msg))
                .doOnNext(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult sendResult) {
                        current.dispatchResponse(sendResult);
                        if (sendResult.state == 2) {
                            if (callback != null) {
                                callback.sendSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.sendFailed();
                            }
                        }
                    }
                });
    }

    /* 重新链接长链接时进行的操作 */
    public static void reconnectIfInRoom() {
        // Does nothing unless a room is current and entered. Otherwise the enter and sync requests
        // are sent again, and the holder's state is reset only when saConnection is non-null.
        RoomConnection current = RoomConnection.getCurrent();
        boolean isInRoom = current != null && current.inRoom;
        if (isInRoom) {
            LogUtils.warn(true, "用户在房间里，长链接重新链接上，需要重新发送进入房间消息", current, current.saConnection);
            current.enterRoom();
            current.syncRoom();
            SaConnectionHolder saConnection = current.saConnection;
            if (saConnection != null) {
                saConnection.resetState();
            }
        }
    }
}
