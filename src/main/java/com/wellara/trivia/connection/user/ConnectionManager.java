/*
 * Routes JSON commands from callers to one current UserConnection and reports progress as
 * SendResult events keyed by a caller-chosen string. send builds a ConnMessage and returns an
 * observable of that key's SendResult events, and dispatches the message only once that observable
 * is subscribed. dispatch first makes sure a connection exists for the logged-in user. It then
 * either writes the message once or enters a timer loop that re-sends until a response arrives.
 * createConnection, getCurrent and setCurrent share the weakly held current connection under the
 * class lock, and getHost and getPort read its server address.
 */
package com.wellara.trivia.connection.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.wellara.trivia.connection.core.ConnectionHandler;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.core.primitives.UInt32;
import com.wellara.trivia.connection.core.message.InkeMessage;
import com.wellara.trivia.connection.status.ConnMessage;
import com.wellara.trivia.connection.status.SendResult;
import com.wellara.trivia.connection.util.JsonUtils;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConnectionManager {
    /**
     * Held weakly, so getCurrent can return null even after createConnection; each reader in this
     * class null-checks it.
     */
    @NonNull
    private static WeakReference<UserConnection> currentConnection = new WeakReference<UserConnection>(null);

    /**
     * Events for uniqueKey end after state 2, or after state 1 when shouldRetry is false. With
     * shouldRetry true, states 1, 3 and 4 all pass through until the response. The key is marked
     * for retry before subscription, so connectWithRetry's shouldRetry check already sees the
     * mark.
     */
    public static Observable<SendResult> send(@NonNull @Size(min = 1) final String uniqueKey,
                                              @NonNull final UInt16 cmd,
                                              @NonNull final JSONObject data,
                                              final boolean shouldRetry) {
        final ConnMessage msg = new ConnMessage(data.toString(), cmd, shouldRetry, uniqueKey);
        if (shouldRetry) {
            ConnMessage.markRetry(uniqueKey);
        }
        Observable<SendResult> results = SendResult.observeByKey(uniqueKey)
                .takeUntil(new Func1<SendResult, Boolean>() {
                    @Override
                    public Boolean call(SendResult sendResult) {
                        // state 2: response received; state 1: sent, final only when no retry is wanted
                        return sendResult.state == 2 || !shouldRetry && sendResult.state == 1;
                    }
                }).doOnNext(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult sendResult) {
                        onResult(sendResult);
                    }

                    public void onResult(SendResult sendResult) {
                    }
                });
        // Dispatched once the caller listens, so a fast reply is not lost before the subscription.
        return Observable.merge(results, Observable.<SendResult>empty().doOnCompleted(new Action0() {
            @Override
            public void call() {
                dispatch(msg);
            }
        }));
    }

    public static Observable<SendResult> send(@NonNull @Size(min = 1) String uniqueKey,
                                              @NonNull UInt16 cmd,
                                              @NonNull JSONObject data) {
        return send(uniqueKey, cmd, data, false);
    }

    /**
     * Runs on subscription. If ensureConnected leaves no connection, for instance when no user is
     * logged in, the message is dropped and no SendResult is posted for it.
     */
    private static void dispatch(ConnMessage msg) {
        ensureConnected();
        UserConnection current = getCurrent();
        if (current != null) {
            if (msg.shouldRetry) {
                // Fresh for each message and shared by every retry of it: done flips once on the
                // first response, sender keeps the first attempt's handler, and timer holds the
                // pending re-send.
                AtomicBoolean done = new AtomicBoolean(false);
                AtomicReference<ConnectionHandler> sender = new AtomicReference<ConnectionHandler>(null);
                AtomicReference<Subscription> timer = new AtomicReference<Subscription>(null);
                connectWithRetry(msg, done, sender, timer);
            } else {
                // Single attempt: posts state 1 when the handler's onOpen fires, and state 2 with
                // the response code and body on each packet.
                sendTo(msg.uniqueKey, msg.cmd, msg.data);
            }
        }
    }

    private static void sendTo(final String uniqueKey, UInt16 cmd, String data) {
        sendToConnection(cmd, data, new ConnectionHandler() {
            @Override
            public void onOpen() {
                SendResult.send(uniqueKey, 1, null);
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPacket(InkeMessage busBuf) {
                SendResult.sendWithCode(uniqueKey, busBuf.rescode, 2, JsonUtils.getBusBuf(busBuf));
            }
        });
    }

    /**
     * Retrying continues only while no response has been taken and ConnMessage still holds the
     * retry mark for this key.
     */
    private static boolean shouldRetry(AtomicBoolean done, ConnMessage msg) {
        return !done.get() && ConnMessage.isRetryMarked(msg.uniqueKey);
    }

    // Sends the message and keeps re-sending on a timer until a response arrives or retrying is no longer wanted.
    private static void connectWithRetry(final ConnMessage msg, final AtomicBoolean done, final AtomicReference<ConnectionHandler> handler, final AtomicReference<Subscription> timer) {
        // Sends now and arms a 2-second timer that posts state 3 and re-sends. If onOpen fires
        // first, it posts state 1 and replaces that timer with a 1-second one that posts state 4
        // and re-sends. For example, onOpen at 0.2s moves the next attempt from 2s to about 1.2s.
        if (shouldRetry(done, msg)) {
            final ConnectionHandler sender = new ConnectionHandler() {
                @Override
                public void onOpen() {
                    SendResult.send(msg.uniqueKey, 1, null);

                    // The pending timer is cancelled before a new one is stored, so at most one
                    // re-send is queued per message.
                    if (shouldRetry(done, msg)) {
                        Subscription s = timer.get();
                        if (s != null && !s.isUnsubscribed()) {
                            s.unsubscribe();
                        }
                        s = RxExecutors.Computation.delay(new Action0() {
                            @Override
                            public void call() {
                                SendResult.send(msg.uniqueKey, 4, null);
                                connectWithRetry(msg, done, handler, timer);
                            }
                        }, 1, TimeUnit.SECONDS);
                        timer.set(s);
                    }
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onPacket(InkeMessage response) {
                    Subscription s = timer.get();
                    if (s != null && !s.isUnsubscribed()) {
                        s.unsubscribe();
                    }
                    // compareAndSet lets only the first response post state 2, even if replies to
                    // several attempts arrive. Setting done also ends the recursion.
                    if (done.compareAndSet(false, true)) {
                        SendResult.sendWithCode(msg.uniqueKey, response.rescode, 2, JsonUtils.getBusBuf(response));
                    }
                }
            };
            // Only the first handler is stored. Later calls build a new one but send with the
            // stored one, so every attempt reports through the same done flag and timer.
            handler.compareAndSet(null, sender);
            sendToConnection(msg.cmd, msg.data, handler.get());

            // Checked again after the send, so no timer is armed once done is set or the retry
            // mark is cleared.
            if (shouldRetry(done, msg)) {
                Subscription prev = timer.get();
                if (prev != null && !prev.isUnsubscribed()) {
                    prev.unsubscribe();
                }
                timer.set(RxExecutors.Computation.delay(new Action0() {
                    @Override
                    public void call() {
                        SendResult.send(msg.uniqueKey, 3, null);
                        connectWithRetry(msg, done, handler, timer);
                    }
                }, 2, TimeUnit.SECONDS));
            }
        }
    }

    /**
     * Drops the message without notice when no connection is current.
     */
    private static void sendToConnection(UInt16 cmd, String data, ConnectionHandler handler) {
        UserConnection conn = getCurrent();
        if (conn != null) {
            conn.send(cmd, data, handler);
        }
    }

    public static void ensureConnected() {
        UserConnection current = getCurrent();
        if (current == null || !current.isConnected()) {
            createConnection();
        }
    }

    public static void disconnect() {
        UserConnection current = getCurrent();
        if (current != null) current.shutdown();
        setCurrent(null);
    }

    /**
     * Synchronized with getCurrent and setCurrent on the class lock. Does nothing unless a user is
     * logged in. A new connection replaces the old one when there is none or when its uid or the
     * configured tag differs; otherwise a disconnected connection is reconnected in place.
     */
    public static synchronized void createConnection() {
        UserConnection conn = getCurrent();
        if (UserManager.getInstance().isLoggedIn()) {
            final UInt32 uid = UInt32.of(UserManager.getInstance().getUid());
            String tag = NetworkConfig.getInstance().getTag();
            boolean shouldCreate = conn == null ||
                    !conn.session.equals(uid) ||
                    !TextUtils.equals(conn.tag, tag);
            if (shouldCreate) {
                if (conn != null) {
                    // The old connection is shut down before its replacement starts.
                    conn.shutdown();
                }
                conn = new UserConnection(uid, tag);
                conn.start();
                setCurrent(conn);
            } else if(!conn.isConnected()){
                conn.reconnect();
            }
        }
    }

    private static synchronized void setCurrent(UserConnection conn) {
        currentConnection = new WeakReference<UserConnection>(conn);
    }

    @Nullable
    public static synchronized UserConnection getCurrent() {
        return currentConnection.get();
    }

    /**
     * Returns an empty string when no connection is current.
     */
    public static String getHost() {
        UserConnection current = getCurrent();
        return current != null ? current.serverAddress.first : "";
    }

    /**
     * Returns 0 when no connection is current.
     */
    public static int getPort() {
        UserConnection current = getCurrent();
        return current != null ? current.serverAddress.second : 0;
    }
}
