// Stand-in for the JPush SDK (cn.jpush.android.*), which is not served. On init it gives the device
// a registration id and tells the app's receivers with the REGISTRATION broadcast, as JPush does
// once registered; debug mode, crash handler and alias calls have nothing to do here.
// No push server is reached; a test delivers a push by sending ACTION_* broadcasts with EXTRA_*.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean initialized;
    private static String registrationId = "";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void stopCrashHandler(Context context) {
    }

    public static void init(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (JPushInterface.class) {
            if (initialized) {
                return;
            }
            initialized = true;
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        }
        final Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(appContext.getPackageName());
        intent.addCategory(appContext.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(appContext));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(intent);
            }
        });
    }

    /** The id given by init; "" before that. */
    public static synchronized String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static synchronized boolean isInitializedForTest() {
        return initialized;
    }
}
