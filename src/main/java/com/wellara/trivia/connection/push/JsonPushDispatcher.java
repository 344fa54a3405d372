/*
 * Process-wide singleton that passes JSON push payloads to subscribers through a
 * java.util.Observable. dispatch() runs every current subscriber synchronously on the caller's
 * thread. subscribe() wraps the action in an Observer and returns a Cancellable that removes it.
 */
package com.wellara.trivia.connection.push;

import android.support.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Cancellable;

public class JsonPushDispatcher {

    private final static JsonPushDispatcher instance = new JsonPushDispatcher();
    private final ChangeNotifier notifier = new ChangeNotifier();

    private JsonPushDispatcher() {
    }

    public static JsonPushDispatcher getInstance() {
        return instance;
    }

    public void dispatch(@NonNull JSONObject buz) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // again, so every dispatch must set it first.
        notifier.setChanged();
        notifier.notifyObservers(buz);
    }

    public Cancellable subscribe(@NonNull Action1<JSONObject> listener) {
        // Each call creates a new Observer, so subscribing the same action twice makes it run
        // twice per dispatch.
        final Observer observer = toObserver(listener);
        notifier.addObserver(observer);
        return new Cancellable() {
            @Override
            public void cancel() throws Exception {
                notifier.deleteObserver(observer);
            }
        };
    }

    private static Observer toObserver(final Action1<JSONObject> listener) {
        return new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The cast holds because dispatch() is the only caller of notifyObservers and it
                // always passes a JSONObject.
                listener.call((JSONObject) o);
            }
        };
    }

    /**
     * Observable.setChanged is protected; this override makes it public so the dispatcher can call
     * it.
     */
    private static class ChangeNotifier extends Observable {

        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }

    }
}
