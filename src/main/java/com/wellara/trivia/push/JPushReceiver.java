/*
 * Handles JPush broadcasts for the app: taps on a notification bring the app forward or start it,
 * and custom messages go to PushCommandHandler. For a tap, launchApp first stores any "url" from
 * the notification extras in the static HallPageFragment.pendingPath. It then tries three ways to
 * show the app, in order: move the app's own task to the front, move the first running task to the
 * front, or start the launch activity. Nothing is done when PageTracker reports a page already
 * showing.
 */
package com.wellara.trivia.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.wellara.trivia.mainpage.hall.HallPageFragment;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.inke.base.track.PageTracker;

import java.util.List;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // A notification simply arriving needs no handling here, so the receiver returns before
        // any of the checks below.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            return;
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            LogUtils.log("用户点击通知栏");
            Log.i("JPushReceiver", "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
            // 用户点击通知栏跳转
            try {
                launchApp(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is a separate if rather than an else-if of the chain above, but an
        // opened-notification action never equals these actions, so at most one branch runs.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            String msg_id = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            String content_extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            // Custom (non-notification) messages carry the command in EXTRA_MESSAGE; only the
            // message text and the extra JSON are passed on.
            if (PushCommandHandler.handleCommand(message, content_extra)) {
                return;
            }
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String registrationId = JPushInterface.getRegistrationID(context);
        }
    }

    /**
     * 无页面正在显示时才启动App
     * 否则不处理
     */
    private static void launchApp(@NonNull Context context, Intent intent) {
        // When a page is showing, this returns before the extras are read, so pendingPath is left
        // unchanged.
        if (PageTracker.isPageShowing()) {
            LogUtils.log("有页面正在显示，不用启动了");
            return;
        }

        // 提前解析url
        String contentExtra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(contentExtra)) {
            try {
                JSONObject jsonObject = new JSONObject(contentExtra);
                String url = jsonObject.optString("url");
                // An empty or missing "url" leaves any earlier pendingPath in place; only
                // malformed JSON clears it.
                if (!TextUtils.isEmpty(url)) {
                    HallPageFragment.pendingPath = url;
                }
            } catch (Exception e) {
                e.printStackTrace();
                HallPageFragment.pendingPath = null;
            }
        }

        // 尝试把已有任务移到前台
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // The AppTask route is tried first; the running-tasks route is the fallback when it
            // returns false, for example below API 21.
            if (moveAppTaskToFront(manager)) {
                LogUtils.log("从后台移动到前台");
                return;
            }
            if (moveToFrontTask(manager)) {
                LogUtils.log("从后台移动到前台");
                return;
            }
        }

        // 启动App
        PackageManager packageManager = context.getPackageManager();
        Intent launch = packageManager.getLaunchIntentForPackage("com.wellara.trivia");
        if (launch != null) {
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            LogUtils.log("launch app");

        }
    }

    /**
     * Asks for at most 3 running tasks and moves the first one in the list to the front. Any
     * exception is caught and reported as false, so the caller falls through to a fresh launch.
     */
    private static boolean moveToFrontTask(ActivityManager manager) {
        List<ActivityManager.RunningTaskInfo> tasks = null;
        try {
            tasks = manager.getRunningTasks(3);
            if (tasks != null && !tasks.isEmpty()) {
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = tasks;
                final ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
                manager.moveTaskToFront(runningTaskInfo.id, 0);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean moveAppTaskToFront(ActivityManager manager) {
        // getAppTasks exists only from API 21, so older devices always return false here.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }

        try {
            List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
            if (appTaskList != null && !appTaskList.isEmpty()) {
                // Only the first AppTask is brought forward; a null entry gives false, as an empty
                // list does.
                final ActivityManager.AppTask appTask = appTaskList.get(0);
                if (appTask != null) {
                    appTask.moveToFront();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
