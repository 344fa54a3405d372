/*
 * Runs the user's long connection inside a sticky service driven by intents whose ACTION extra
 * picks connect, disconnect, send a message, dispatch tasks or ensure connected. A single
 * UserConnection is kept in a volatile field. connect replaces it when the session's address or
 * token changes, and disconnect closes and clears it. Messages are sent once, or resent on timers
 * until Message.shouldRetry turns false or an error ends the attempt, with each outcome passed to
 * RetryStateReporter.
 */
package com.wellara.trivia.connection.userconnection.proxy;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.trivia.connection.core.ConnectionCallback;
import com.wellara.trivia.connection.core.error.ConnectionError;
import com.wellara.trivia.connection.core.primitives.ConnectionAddress;
import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.internal.ErrorConverter;
import com.wellara.trivia.connection.internal.ForegroundHelper;
import com.wellara.trivia.connection.internal.IntentService;
import com.wellara.trivia.connection.userconnection.UserConnection;
import com.wellara.trivia.connection.userconnection.UserConnectionTasks;
import com.wellara.trivia.connection.userconnection.UserSession;
import com.wellara.trivia.util.AppUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action0;

public class UserConnectionService extends IntentService {

    /**
     * Null before the first connect and after disconnect; volatile so that callbacks running on
     * other threads see the latest instance.
     */
    @Nullable
    private volatile UserConnection connection = null;

    public UserConnectionService() {
        super("用户链接");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundHelper.promoteToForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.quavatro.ingkee.base.utils.guava.b.b(AppUtils.isReady());
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed, so the connection
        // can come back.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing ACTION reads as -1 and matches no branch, so such intents are ignored.
        int m = intent.getIntExtra("ACTION", -1);
        if (m == 1) {
            connect();
        } else if (m == 4) {
            disconnect();
        } else if (m == 5) {
            Message message = intent.getParcelableExtra("extra_message");
            if (message != null) {
                handleMessage2(message);
            }
        } else if (m == 7) {
            ArrayList<String> idList = intent.getStringArrayListExtra("extra_taskid_list");
            String type = intent.getStringExtra("EXTRA_TYPE");
            // type 是一个字符串, 根据这个字符串来判定任务的不同.
            UserConnection userConnection = getConnection();
            // Task ids are dropped without dispatch if there is no connection yet; unlike message
            // sends, this branch does not try to connect first.
            if (userConnection != null && idList != null && type != null) {
                UserConnectionTasks.dispatch(userConnection, type, idList);
            }
        } else if (m == 6) {
            ensureConnected();
        }
    }

    private void handleMessage2(Message msg) {
        // Connecting first lets a message arrive before any explicit connect; if the user is not
        // logged in, no connection exists and the message is dropped.
        ensureConnected();
        if (getConnection() == null) {
            return;
        }

        if (msg.shouldRetry) {
            // New atomics are made per message, so they are shared by every resend of this message
            // and by its callback, and by nothing else.
            sendWithRetry(msg, new AtomicBoolean(false),
                    new AtomicReference<ConnectionCallback>(null),
                    new AtomicReference<Subscription>(null));
        } else {
            sendMessage(msg.uniqueKey, msg.cmd, msg.data);
        }
    }

    private void sendMessage(String uniqueKey, UInt16 cmd, String data) {
        sendToConnection(cmd, data, new ConnectionCallback() {
            @Override
            public void onSuccess() {
                RetryStateReporter.report(uniqueKey, 1, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ConnectionError error) {
                RetryStateReporter.report(uniqueKey, 2, ErrorConverter.convert(error));
            }
        });
    }

    private static boolean shouldContinueRetry(AtomicBoolean isFinished, Message msg) {
        return !isFinished.get() && Message.shouldRetry(msg.uniqueKey);
    }

    private void sendWithRetry(final Message msg,
                               final AtomicBoolean finished,
                               final AtomicReference<ConnectionCallback> callbackRef,
                               final AtomicReference<Subscription> timerRef) {
        if (!shouldContinueRetry(finished, msg)) {
            return;
        }

        // compareAndSet keeps the callback built on the first attempt, so all resends report
        // through one callback bound to the same flags and timer.
        callbackRef.compareAndSet(null, new ConnectionCallback() {
            @Override
            public void onSuccess() {
                RetryStateReporter.report(msg.uniqueKey, 1, null);

                // A success while a retry is still wanted replaces any pending resend timer with a
                // 1-second one; for example, a send at 0 s that succeeds at 0.3 s is resent at 1.3
                // s, not 2 s.
                if (shouldContinueRetry(finished, msg)) {
                    Subscription timer = timerRef.get();
                    if (timer != null && !timer.isUnsubscribed()) {
                        timer.unsubscribe();
                    }

                    // 一秒后仍需重试则再次发送
                    Subscription timer2 = RxExecutors.Computation.delay(new Action0() {
                        @Override
                        public void call() {
                            RetryStateReporter.report(msg.uniqueKey, 4, null);
                            sendWithRetry(msg, finished, callbackRef, timerRef);
                        }
                    }, 1, TimeUnit.SECONDS);
                    timerRef.set(timer2);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(ConnectionError error) {
                Subscription timer = timerRef.get();
                if (timer != null && !timer.isUnsubscribed()) {
                    timer.unsubscribe();
                }

                // Cancelling the timer and setting finished stop all later resends, and
                // compareAndSet makes sure this failure is reported at most once.
                if (finished.compareAndSet(false, true)) {
                    RetryStateReporter.report(msg.uniqueKey, 2, ErrorConverter.convert(error));
                }
            }
        });
        sendToConnection(msg.cmd, msg.data, callbackRef.get());

        // If no success arrives, the message is resent every 2 seconds; re-checking here ends the
        // loop once Message.shouldRetry turns false or finished is set.
        if (shouldContinueRetry(finished, msg)) {
            // Cancelling the old timer first keeps a single pending resend per message.
            Subscription timer = timerRef.get();
            if (timer != null && !timer.isUnsubscribed()) {
                timer.unsubscribe();
            }

            // 两秒后仍需重试则再次发送
            Subscription timer2 = RxExecutors.Computation.delay(new Action0() {
                @Override
                public void call() {
                    RetryStateReporter.report(msg.uniqueKey, 3, null);
                    sendWithRetry(msg, finished, callbackRef, timerRef);
                }
            }, 2, TimeUnit.SECONDS);

            timerRef.set(timer2);
        }

    }

    private void sendToConnection(UInt16 cmd, String data, ConnectionCallback callback) {
        UserConnection userConnection = getConnection();
        // With no connection the send is skipped and the callback never fires, so no outcome is
        // reported.
        if (userConnection != null) {
            userConnection.send(cmd, data, callback);
        }
    }

    private void ensureConnected() {
        UserConnection userConnection = getConnection();
        if (userConnection == null || !userConnection.isConnected()) {
            connect();
        }
    }

    private void disconnect() {
        UserConnection userConnection = getConnection();
        if (userConnection != null) {
            userConnection.close();
        }
        // Clearing the field makes the next connect build a new connection instead of reusing the
        // closed one.
        connection = null;
    }

    private void connect() {
        UserConnection userConnection = getConnection();
        // When logged out nothing happens, and any existing connection is left as it is.
        if (UserSession.isLoggedIn()) {
            ConnectionAddress address = ConnectionAddress.from(UserSession.getServerAddress());
            String token = UserSession.getToken();
            // The connection is reused only if both address and token match the session; any
            // difference closes the old one and opens a new one.
            boolean isSameConnection = userConnection != null &&
                    userConnection.address.equals(address) &&
                    TextUtils.equals(userConnection.token, token);
            if (!isSameConnection) {
                if (userConnection != null) {
                    userConnection.close();
                }

                userConnection = new UserConnection(address, token);
                userConnection.connect();
                connection = userConnection;
            } else if (!userConnection.isConnected()) {
                userConnection.reconnect();
            }
        }
    }

    @Nullable
    public UserConnection getConnection() {
        return connection;
    }
}
