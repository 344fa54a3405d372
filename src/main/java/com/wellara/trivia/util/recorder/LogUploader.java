/*
 * Singleton that uploads the current log file when the phone is shaken or when uploadLog is called
 * directly. A shake calls uploadLog, which asks LogUtils for its file and then posts to the main
 * thread. There, uploadLogFile builds a one-entry UploadParam, requests upload addresses, pairs
 * each address with its file by index, and starts the transfers. Shake detection is paused while a
 * request runs and restarted on each failure path. The steps share the instance fields logFile,
 * taskId and uploadParam, so a second upload started before the first ends overwrites them.
 */
package com.wellara.trivia.util.recorder;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.log.file.callback.LogFileCallback;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.ErrorReturnFunction;
import com.quavatro.ingkee.network.http.response.HttpResponse;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.upload.UploadListener;
import com.quavatro.ingkee.network.upload.UploadTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class LogUploader {

    /**
     * Holder idiom: the JVM creates INSTANCE lazily, and only once, when getInstance first touches
     * this class.
     */
    private static final class SingletonHolder {
        private static final LogUploader INSTANCE = new LogUploader();
    }

    public static LogUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final String logTag = "LogUploader";
    private final String logType = "log";
    /**
     * Bound to the main looper, so uploadLogFile runs on the main thread whatever thread the
     * log-file callback uses.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Collects each address-request subscription that uploadLogFile makes.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Set by the LogUtils callback before uploadLogFile runs. collectLogFiles dereferences it, so
     * uploadLogFile must only run after that callback.
     */
    private File logFile;
    /**
     * Copied into each file entry and printed in status log lines. The shake path passes the
     * current time in milliseconds.
     */
    private String taskId;

    /**
     * Non-null only between startShakeDetection and stopShakeDetection; every use below checks it
     * for null first.
     */
    private ShakeShake shakeShake;

    String logName = "TriviaRecorder";
    /**
     * Resolved under the external storage root when the singleton is created. initLogger passes it
     * to LogUtils.init together with logName.
     */
    String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Trivia/recorder_log";

    public void initLogger() {
        LogUtils.init(logName, logDirPath);
    }

    // 注册一个手机传感器监听，开始监听手机晃动
    public void startShakeDetection(final Context context) {
        // Only a weak reference is kept, so the listener does not keep the context alive. Once the
        // reference is cleared, or the Activity is finishing, shakes are ignored.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        if (contextRef.get() != null) {
            shakeShake = new ShakeShake(contextRef.get());
            // Detection starts before the listener is set. ShakeShake reads its listener at shake
            // time, so a very early shake just skips the callback.
            shakeShake.startDetection();
            shakeShake.setOnShakeListener(new ShakeShake.OnShakeListener() {
                @Override
                public void onShake() {
                    if (contextRef.get() == null || contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isFinishing()) {
                        return;
                    }
                    try {
                        // The current time in milliseconds serves as the task id. reportResult
                        // true turns the outcome into toasts and, on success, a clipboard copy of
                        // the URL.
                        uploadLog(String.valueOf(System.currentTimeMillis()), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stops the sensors and drops the detector. Failure callbacks that arrive later see null and
     * do not restart detection.
     */
    public void stopShakeDetection() {
        if (shakeShake != null) {
            shakeShake.stopDetection();
            shakeShake = null;
        }
    }

    /**
     * Stores taskId at once, then waits for LogUtils to supply the file. The upload itself runs
     * later, on the main thread, through mainHandler.
     */
    public void uploadLog(final String taskId, final boolean reportResult) {
        this.taskId = taskId;
        LogUtils.requestLogFile(new LogFileCallback() {
            @Override
            public void onLogFile(File logFile) {
                LogUploader.this.logFile = logFile;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadLogFile(reportResult);
                    }
                });
            }
        });
    }

    /**
     * Runs a chain: request addresses for the file list, drop an empty reply, parse it, drop an
     * unsuccessful or empty result, then start one CDN upload per file.
     */
    private void uploadLogFile(final boolean reportResult) {
        // Stored in the field because the upload callbacks look entries up through uploadParam
        // later; each call replaces it.
        uploadParam = buildUploadParam();
        // buildUploadParam never returns null, so the case that actually stops here is an empty
        // list, which happens when the log file does not exist.
        if (uploadParam == null || CollectionUtils.isEmpty(uploadParam.entityList)) {
            if (reportResult) {
                ToastHelper.showText("日志文件不存在！");
            }
            return;
        }
        // Paused so that shakes during an upload do not start another one; each failure branch
        // below restarts it.
        if (shakeShake != null) {
            shakeShake.stopDetection();
        }
        Subscription subscription = UploadUrlCtrl.requestUploadUrls(UploadUtils.buildUploadJson(uploadParam.entityList), null)
                .filter(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> result) {
                        // A filtered item ends the chain; this log line records it and shaking is
                        // re-enabled.
                        if (result == null || TextUtils.isEmpty(result.getData())) {
                            LogUtils.log(logTag + "getUploadToken error!!!");
                            if (shakeShake != null) {
                                shakeShake.startDetection();
                            }
                        }
                        return result != null && !TextUtils.isEmpty(result.getData());
                    }
                })
                .map(new Func1<HttpResult<String>, UploadAddressResultEntity>() {
                    @Override
                    public UploadAddressResultEntity call(HttpResult<String> result) {
                        LogUtils.log(logTag + "resolveUploadJson");
                        // Parses the raw reply text into address entries. The next filter rejects
                        // a null or unsuccessful parse.
                        return UploadUtils.parseUploadAddresses(result.getData());
                    }
                })
                .filter(new Func1<UploadAddressResultEntity, Boolean>() {
                    @Override
                    public Boolean call(UploadAddressResultEntity result) {
                        // Uses the same restart-then-drop pattern as the first filter, here for a
                        // failed or empty address list.
                        if (result == null || !result.isSuccess() || CollectionUtils.isEmpty(result.response)) {
                            LogUtils.log(logTag + "UploadAddressResultEntity error!!!");
                            if (shakeShake != null) {
                                shakeShake.startDetection();
                            }
                        }
                        return result != null && result.isSuccess() && !CollectionUtils.isEmpty(result.response);
                    }
                })
                .doOnNext(new Action1<UploadAddressResultEntity>() {
                    @Override
                    public void call(UploadAddressResultEntity result) {
                        // Addresses are paired with files by position, so response needs at least
                        // as many entries as entityList. With one log file, entry 0 takes
                        // response[0].
                        int length = uploadParam.entityList.size();
                        for (int i = 0; i < length; i++) {
                            UploadFileEntity entity = uploadParam.entityList.get(i);
                            entity.uploadAddressEntity = result.response.get(i);
                            // 0 marks the transfer as not started; the callbacks later set 2 on
                            // success or 3 on failure.
                            entity.uploadState = 0;
                            uploadCdnTask(entity, reportResult);
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any upstream error, including one thrown inside the steps above,
                        // re-enables shaking before DefaultSubscriber receives it.
                        if (shakeShake != null) {
                            shakeShake.startDetection();
                        }
                    }
                }).subscribe(new DefaultSubscriber("UploadBusinessModel uploadCDNTask()"));
        subscriptions.add(subscription);
    }

    /**
     * Starts one transfer through UploadManager. The listener gets a task or response rather than
     * the entity, so each callback finds its entry in uploadParam by comparing upload URLs.
     */
    private void uploadCdnTask(final UploadFileEntity entity, final boolean reportResult) {
        LogUtils.log(logTag + "uploadCDNTask---type=" + entity.type + ", state=" + entity.uploadState +
                ", filePath=" + entity.filePath + ", length=" + entity.length + ", base64=" + entity.base64);
        UploadManager.getInstance().upload(
                new UploadListener() {
                    @Override
                    public void onProgress(UploadTask uploadTask) {
                        // Reports progress only for the first entry whose address URL equals the
                        // task URL.
                        if (uploadParam.entityList != null) {
                            int length = uploadParam.entityList.size();
                            for (int i = 0; i < length; i++) {
                                UploadFileEntity target = uploadParam.entityList.get(i);
                                if (target.uploadAddressEntity != null &&
                                        uploadTask.getUrl() != null &&
                                        uploadTask.getUrl().equals(target.uploadAddressEntity.url)
                                        ) {
                                    reportProgress(target.type, uploadTask.getProgress());
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish(final HttpResponse httpResponse) {
                        // Marks each entry whose address URL equals the finished request URL as 2
                        // and logs full progress. When asked, it also reports success with that
                        // URL.
                        Observable.from(uploadParam.entityList)
                                .filter(new Func1<UploadFileEntity, Boolean>() {
                                    @Override
                                    public Boolean call(UploadFileEntity target) {
                                        return target.uploadAddressEntity != null && httpResponse.getRequest() != null && target.uploadAddressEntity.url.equals(httpResponse.getRequest().requestUrl);
                                    }
                                })
                                .doOnNext(new Action1<UploadFileEntity>() {
                                    @Override
                                    public void call(UploadFileEntity target) {
                                        target.uploadState = 2;
                                        reportProgress(target.type, (float) 1);
                                        if (reportResult) {
                                            // Status 0 makes reportStatus copy this request URL to
                                            // the clipboard.
                                            reportStatus(0, httpResponse.getRequest().requestUrl);
                                        }
                                    }
                                }).subscribe(new DefaultSubscriber("uploadCDNTask onFinish"));
                    }

                    @Override
                    public void onError(final UploadTask uploadTask, String key, Exception e) {
                        // Restarted before matching, so shaking resumes even if no entry matches
                        // this task.
                        if (shakeShake != null) {
                            shakeShake.startDetection();
                        }

                        Observable.from(uploadParam.entityList)
                                .filter(new Func1<UploadFileEntity, Boolean>() {
                                    @Override
                                    public Boolean call(UploadFileEntity target) {
                                        return target.uploadAddressEntity != null && uploadTask != null && target.uploadAddressEntity.url.equals(uploadTask.getUrl());
                                    }
                                })
                                .doOnNext(new Action1<UploadFileEntity>() {
                                    @Override
                                    public void call(UploadFileEntity target) {
                                        // 3 marks failure. Status 1 only shows a failure toast.
                                        target.uploadState = 3;
                                        if (reportResult) {
                                            reportStatus(1, target.uploadAddressEntity.url);
                                        }
                                    }
                                }).subscribe(new DefaultSubscriber("uploadCDNTask onError"));
                    }
                },
                entity
        )
                .onErrorReturn(new ErrorReturnFunction() {
                    @Override
                    public HttpResponse handleError(Throwable throwable) {
                        // An error from the upload Observable itself restarts detection, goes to
                        // the crash reporter, and becomes a null response, so the subscriber below
                        // completes instead of failing.
                        if (shakeShake != null) {
                            shakeShake.startDetection();
                        }
                        CrashReport.postCatchedException(throwable);
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    /**
     * Shared by uploadLogFile and every upload callback; replaced each time uploadLogFile runs.
     */
    private UploadParam uploadParam;

    private UploadParam buildUploadParam() {
        // FROM_LOCAL marks files from this device. The constructor also reads the current uid.
        UploadParam result = new UploadParam(UploadParam.FROM_LOCAL);
        result.entityList = collectLogFiles();
        return result;
    }

    private List<UploadFileEntity> collectLogFiles() {
        List<UploadFileEntity> logs = new ArrayList();
        // A missing file yields an empty list, which uploadLogFile treats as nothing to upload.
        if (this.logFile.exists()) {
            UploadFileEntity entity = new UploadFileEntity();
            entity.filePath = this.logFile.getAbsolutePath();
            entity.type = this.logType;
            entity.length = this.logFile.length();
            entity.task = taskId;
            UploadUtils.fillFileInfo(entity, this.logFile);
            logs.add(entity);
        }
        return logs;
    }

    /**
     * Only logs. The percentage is truncated, not rounded: progress 0.257 logs uploadProgress=25.
     */
    private synchronized void reportProgress(String type, float progress) {
        LogUtils.log(logTag + "type=%s, progress=%s, uploadProgress=%s", type, progress, (int) (progress * 100));
    }

    /**
     * Status 0 means success: the content, an upload URL, goes to the clipboard and a success
     * toast is shown. Any other status shows a failure toast.
     */
    private void reportStatus(int status, String content) {
        LogUtils.log(logTag + "uploadCDNTask report status:%s taskid:%s content:%s", status, taskId, content);
        if (status == 0) {
            ClipboardManager cm = (ClipboardManager) ContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text", content);
            cm.setPrimaryClip(mClipData);
            ToastHelper.showText("上传成功,下载地址已复制到剪贴板");
        } else {
            ToastHelper.showText("上传失败");
        }
    }

}
