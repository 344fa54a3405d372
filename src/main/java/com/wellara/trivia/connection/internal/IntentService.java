/*
 * Runs each start intent on one private background thread, in arrival order. onCreate creates a
 * HandlerThread and a handler bound to its looper. onStart posts each intent to that handler as a
 * message, and subclasses do the work in onHandleIntent. This class never calls stopSelf when the
 * queue empties, and onDestroy only quits the looper.
 */
package com.wellara.trivia.connection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class IntentService extends Service {

    private String name;
    private boolean redeliverIntent;


    /**
     * Volatile because they are set in onCreate and read later from other lifecycle callbacks.
     */
    private volatile Looper looper;
    private volatile ServiceHandler handler;

    public IntentService(String name) {
        super();
        this.name = name;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + this.name + "]");
        thread.start();

        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this.looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Relies on onCreate having created the handler first; the startId is carried in arg1.
        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // 3 is START_REDELIVER_INTENT and 2 is START_NOT_STICKY; redeliverIntent is never assigned
        // in this class, so it stays false and 2 is returned.
        return this.redeliverIntent ? 3 : 2;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any intents still queued and ends the background thread.
        looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent paramIntent);
}
