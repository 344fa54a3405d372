/*
 * Started service that downloads an update APK, shows its progress in a notification, checks the
 * saved file's MD5 against the update model and then either opens the package installer or, when
 * upgrade mode is 4, posts an UpdateEvent on EventBus without any notification. onStartCommand
 * reads the model and URL from the intent and calls startDownload, whose listener forwards each
 * download callback to the handler as a message code. The handler then drives the notification
 * and, on completion, handleDownloadComplete. The notification fields, the handler and updateModel
 * are shared state between these steps, and stopSelf ends the service after install, failure or a
 * silent mode 4 success.
 */
package com.wellara.trivia.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.update.event.UpdateEvent;
import com.wellara.trivia.update.util.LauncherIconUtil;
import com.wellara.trivia.update.util.Md5Util;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.wellara.trivia.update.util.VersionUtil;
import com.wellara.trivia.update.entity.UpdateModel;
import com.wellara.trivia.util.CacheDirs;
import com.quavatro.ingkee.network.download.DownloadListener;
import com.quavatro.ingkee.network.download.DownloadManager;
import com.quavatro.ingkee.network.download.DownloadTaskInfo;
import com.quavatro.ingkee.network.download.param.ReqDonwloadParam;
import com.quavatro.ingkee.network.http.DefaultSubscriber;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UpdateService extends Service {
    public static String TAG = UpdateService.class.getSimpleName();
    private String downloadUrl;
    private UpdateModel updateModel;
    private NotificationManager notificationManager = null;
    private Notification.Builder notificationBuilder = null;
    private Intent mainIntent = null;
    private PendingIntent contentIntent = null;
    /**
     * Set in startDownload from the version parsed out of the APK file name, so every notify call
     * for one download replaces the same notification.
     */
    private int notificationId = 0;
    private int downloadStatus = -1;
    private String notificationTitle;
    /**
     * Message codes come from the download listener: 1 start, 2 progress, 3 finished, 4 error; any
     * other code just stops the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDownloadNotification();
                    break;
                case 2:
                    // The builder and manager exist only after code 1 built them outside mode 4,
                    // so progress for a mode 4 download is silently dropped.
                    if (notificationBuilder != null && notificationManager != null && msg.obj != null && msg.obj instanceof DownloadTaskInfo) {
                        DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;
                        // Progress is a fraction scaled to a percentage with two decimals, for
                        // example 0.4567 becomes "45.67%".
                        String percent = String.format("%.2f", (taskInfo.getProgress() * 100)) + "%";
                        if (StringUtils.isEmpty(notificationTitle)) {
                            notificationTitle = getResources().getString(R.string.download_doing);
                        }
                        notificationBuilder.setContentTitle(notificationTitle).setContentText(percent).setContentIntent(contentIntent);
                        notificationManager.notify(notificationId, notificationBuilder.getNotification());
                    }
                    break;
                case 3:
                    if (msg.obj != null && msg.obj instanceof DownloadTaskInfo) {
                        DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;
                        handleDownloadComplete(taskInfo);
                    }
                    break;
                case 4:
                    // On error the notification is switched to the failure text when one exists,
                    // and the service stops whether or not a notification was shown.
                    if (notificationBuilder != null && notificationManager != null) {
                        notificationBuilder.setContentTitle(getResources().getString(R.string.inke_name)).setContentText(getResources().getString(R.string.download_apk_fail)).setContentIntent(contentIntent);
                        notificationManager.notify(notificationId, notificationBuilder.getNotification());
                    }
                    stopSelf();
                    break;
                default:
                    stopSelf();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationTitle = getResources().getString(R.string.download_doing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing queued messages and nulling the handler makes sendHandlerMessage drop any
        // download callback that arrives after the service is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showDownloadNotification() {
        // A mode 4 update downloads silently: no builder or manager is created, so later
        // notification branches that test them for null do nothing.
        if (updateModel == null || updateModel.upgrade == null || updateModel.upgrade.mode != 4) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);
            mainIntent = new Intent(this, MainPageActivity.class);
            // Tapping the progress notification opens the main page; installApk later swaps this
            // intent for the installer intent.
            contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = notificationBuilder.setSmallIcon(LauncherIconUtil.getLauncherIcon())
                    .setContentTitle(getResources().getString(R.string.inke_name)).setContentText("0%")
                    .setContentIntent(contentIntent).getNotification();
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All branches return the base class result; the only difference is whether a download is
        // started.
        int ret = 0;
        if (intent != null && intent.getExtras() != null) {
            updateModel = (UpdateModel) intent.getSerializableExtra("UPDATE_INFO");
            downloadUrl = intent.getStringExtra("DOWNLOAD_URL");
            // A non-empty URL inside the update model overrides the DOWNLOAD_URL extra.
            if (updateModel != null && updateModel.upgrade != null && !StringUtils.isEmpty(updateModel.upgrade.url)) {
                downloadUrl = updateModel.upgrade.url;
            }
            DownloadTaskInfo taskInfo = DownloadManager.getTaskInfo(downloadUrl);
            // When the download manager already holds a task for this URL in state 2, no second
            // download is started.
            if (taskInfo == null || taskInfo.getState() != 2) {
                startDownload(downloadUrl);
                ret = super.onStartCommand(intent, flags, startId);
            } else {
                ret = super.onStartCommand(intent, flags, startId);
            }
        } else {
            ret = super.onStartCommand(intent, flags, startId);
        }
        return ret;
    }

    /**
     * Opens the system installer for the saved APK, updates the notification to the finished text
     * with the installer as its tap action, and then stops the service.
     */
    public void installApk(String apkAbsolutePath) {
        try {
            File taskFile = new File(apkAbsolutePath);
            if (taskFile.getParentFile() != null) {
                // Makes the parent and grandparent folders 755 and the file 644 so another process
                // can read the APK; exec does not wait for chmod, and any failure is only printed.
                java.lang.Runtime.getRuntime().exec(new String[]{"chmod", "755", taskFile.getParentFile().getAbsolutePath()});
                if (taskFile.getParentFile().getParentFile() != null) {
                    java.lang.Runtime.getRuntime().exec(new String[]{"chmod", "755", taskFile.getParentFile().getParentFile().getAbsolutePath()});
                }
            }
            String[] command = new String[]{"chmod", "644", apkAbsolutePath};
            java.lang.Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Uri uri = Uri.fromFile(new File(apkAbsolutePath));
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a file URI cannot be passed to another app, so a FileProvider content
            // URI with a read grant is used; its authority is the package name plus
            // ".fileProvider".
            if (Build.VERSION.SDK_INT >= 24) {
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", new File(apkAbsolutePath));
            } else {
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // contentIntent is non-null only when a progress notification was shown, so mode 4
            // never reaches this block.
            if (notificationManager != null && contentIntent != null) {
                contentIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentTitle(getResources().getString(R.string.inke_name));
                notificationBuilder.setContentText(getResources().getString(R.string.download_apk_finish));
                notificationBuilder.setContentIntent(contentIntent);
                Notification noti = notificationBuilder.getNotification();
                notificationManager.notify(notificationId, noti);
            }
            startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when starting the installer threw, so the service always ends after an install
        // attempt.
        stopSelf();
    }

    /**
     * Builds the saved file name from the URL's last segment, adding the upgrade version without
     * dots before the extension. A URL ending in /app.apk with version 2.3.1 gives app_231.apk;
     * with no version it stays app.apk; an empty URL gives the app name plus .apk.
     */
    private String buildApkFileName(String downloadUrl) {
        String fileName = getResources().getString(R.string.inke_name);
        StringBuilder sb = new StringBuilder();
        try {
            if (!StringUtils.isEmpty(downloadUrl)) {
                fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                if (updateModel != null && updateModel.upgrade != null && !StringUtils.isEmpty(updateModel.upgrade.version)) {
                    String fileNameWithUpgradeVersion;
                    // A segment without a dot makes lastIndexOf return -1 and substring throw, so
                    // the catch below yields the segment plus .apk, for example download.apk.
                    String fileNamePrefix = fileName.substring(0, fileName.lastIndexOf(".")).trim();
                    String fileNameSuffix = fileName.substring(fileName.lastIndexOf(".")).trim();
                    fileNameWithUpgradeVersion = fileNamePrefix +
                            "_" + updateModel.upgrade.version.replace(".", "") + fileNameSuffix;
                    sb.append(fileNameWithUpgradeVersion);
                } else {
                    sb.append(fileName);
                }
            } else {
                sb.append(fileName).append(".apk");
            }
        } catch (Exception e) {
            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append(fileName + ".apk");
            e.printStackTrace();
        }
        // Spaces are stripped so an app name containing spaces still gives a name without blanks.
        fileName = sb.toString().trim().replace(" ", "");

        return fileName;
    }

    /**
     * Download callbacks are forwarded to the handler, so notification and completion work run on
     * the handler's thread whatever thread the listener is called on; callbacks with a null task
     * or URL are ignored.
     */
    private void startDownload(String url) {
        ReqDonwloadParam downloadParam = createDownloadParam(url);
        notificationId = VersionUtil.parseVersion(downloadParam.fileName);
        DownloadManager.download(new DownloadListener() {
            @Override
            public void onStart(String url) {
                if (url != null) {
                    sendHandlerMessage(1, null);
                }
            }

            @Override
            public void onProgress(DownloadTaskInfo task) {
                if (task != null) {
                    sendHandlerMessage(2, task);
                }
            }

            @Override
            public void onFinish(DownloadTaskInfo task) {
                if (task != null) {
                    sendHandlerMessage(3, task);
                }
            }

            @Override
            public void onError(DownloadTaskInfo task, String error, Exception exception) {
                if (task != null) {
                    sendHandlerMessage(4, task);
                }
            }
        }, downloadParam).subscribe(new DefaultSubscriber("UpdateService startDownLoad()"));
    }

    /**
     * Once the handler has been nulled, by onDestroy or by a silent mode 4 completion, messages
     * are dropped.
     */
    private void sendHandlerMessage(int what, DownloadTaskInfo downloadTaskInfo) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = downloadTaskInfo;
            message.what = what;
            handler.sendMessage(message);
        }
    }

    private ReqDonwloadParam createDownloadParam(String url) {
        ReqDonwloadParam downloadParam = new ReqDonwloadParam(url);
        // Files go to the app's APK cache folder, under the name built by buildApkFileName.
        downloadParam.folder = CacheDirs.getApkDir().getAbsolutePath();
        downloadParam.fileName = buildApkFileName(url);
        return downloadParam;
    }

    /**
     * Does nothing unless the task's file path is non-empty, the file exists and an upgrade model
     * is present. It then compares the file's MD5 with the expected value: flag 0 means they
     * match, 1 means they do not.
     */
    private void handleDownloadComplete(DownloadTaskInfo task) {
        String taskFilePath = task.getFilePath();
        if (!StringUtils.isEmpty(taskFilePath)) {
            File taskFile = new File(taskFilePath);
            if (taskFile.exists()) {
                if (updateModel != null && updateModel.upgrade != null) {
                    int fileValidationFlag = 1;
                    String savedFileHashValue = Md5Util.hashFile(taskFile);
                    // The comparison ignores case, and an empty computed hash always counts as a
                    // mismatch.
                    if (!StringUtils.isEmpty(savedFileHashValue) && updateModel.upgrade.md5.equalsIgnoreCase(savedFileHashValue)) {
                        fileValidationFlag = 0;
                    } else {
                        fileValidationFlag = 1;
                    }
                    // In mode 4 a matching file is handed on through EventBus instead of being
                    // installed here.
                    if (updateModel.upgrade.mode == 4) {
                        if (fileValidationFlag == 0) {
                            if (handler != null) {
                                // The handler is cleared before posting so any later progress or
                                // error message for this download is ignored.
                                handler.removeCallbacksAndMessages(null);
                                handler = null;
                            }
                            EventBus.getDefault().post(new UpdateEvent(updateModel, task));
                            stopSelf();
                        }
                    } else {
                        // Outside mode 4 a mismatched file only shows the update failure text,
                        // while a matching one goes to installApk; the service stops in either
                        // case.
                        if (fileValidationFlag != 0) {
                            if (notificationBuilder != null && notificationManager != null) {
                                Notification noti = notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                                        .setContentText(getResources().getString(R.string.update_apk_fail)).setContentIntent(contentIntent).getNotification();
                                notificationManager.notify(notificationId, noti);
                            }
                        } else {
                            if (updateModel.upgrade.mode == 2) {
                            }
                            installApk(taskFilePath);
                        }
                        stopSelf();
                    }
                }
            }
        }
    }
}
