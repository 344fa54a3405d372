/*
 * Puts a given service into the foreground under notification id 250, choosing the approach by API
 * level. Up to API 17 it uses an empty Notification. From 18 to 24 it uses a built notification
 * and also starts this helper service, which takes id 250 itself, removes it with
 * stopForeground(true) and stops. On API 25 and above nothing is done, and every exception is
 * swallowed.
 */
package com.wellara.trivia.connection.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quavatro.ingkee.base.utils.AppEnv;

public class ForegroundHelper extends Service {
    public static void promoteToForeground(Service service) {
        if (Build.VERSION.SDK_INT <= 17) {
            try {
                service.startForeground(250, new Notification());
            } catch (Exception ignore) {
            }
        } else if (Build.VERSION.SDK_INT < 25) {
            try {
                Context root = AppEnv.getContext();
                // The helper started next uses the same id 250, so its stopForeground(true)
                // removes this notification.
                service.startForeground(250, buildNotification());
                root.startService(new Intent(root, ForegroundHelper.class));
            } catch (Exception ignore) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(AppEnv.getContext());
        int iconId;
        // The small icon id is 0.
        iconId = 0;

        builder.setSmallIcon(iconId);
        builder.setAutoCancel(true);
        return builder.build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Order matters: the service takes the foreground with id 250 before removing that
            // notification and stopping itself.
            startForeground(250, buildNotification());
            stopForeground(true);
            stopSelf();
        } catch (Exception ignore) {
        }
        // The return value of super decides restart behaviour after stopSelf has been requested.
        return super.onStartCommand(intent, flags, startId);
    }
}
