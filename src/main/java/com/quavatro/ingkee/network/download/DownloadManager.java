/*
 * Downloads a URL to a local file on RxJava's io scheduler once the returned Observable is
 * subscribed. run() resolves the file name and records a DownloadTaskInfo in a process-wide map
 * keyed by URL. It then fetches with the shared OkHttpClient, streams into a ".download" temp file
 * through copy(), and renames that file onto the target. The same DownloadTaskInfo is updated in
 * place through the running, finished and failed states, passed to every listener callback and
 * finally emitted.
 */
package com.quavatro.ingkee.network.download;

import android.text.TextUtils;

import com.quavatro.ingkee.network.download.param.ReqDonwloadParam;
import com.quavatro.ingkee.network.http.HttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 文件下载：订阅时在 io 线程把 url 下载到 folder/fileName（先写临时文件，完成后改名），
 * 过程通过 DownloadListener 回调，Observable 最后发出完成的任务；失败时回调 onError 并以错误结束。
 */
public class DownloadManager {
    /**
     * Keeps the latest task per URL; a later download of the same URL replaces the entry, and
     * nothing here removes entries.
     */
    private static final Map<String, DownloadTaskInfo> TASKS = new ConcurrentHashMap<>();

    /**
     * Nothing happens until subscription, and each subscription downloads again; listener may be
     * null.
     */
    public static Observable<DownloadTaskInfo> download(final DownloadListener listener, final ReqDonwloadParam param) {
        return Observable.fromCallable(new Callable<DownloadTaskInfo>() {
            @Override
            public DownloadTaskInfo call() throws Exception {
                return run(listener, param);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 这个地址最近一次下载的任务，没有时为 null
     */
    public static DownloadTaskInfo getTaskInfo(String url) {
        return url == null ? null : TASKS.get(url);
    }

    private static DownloadTaskInfo run(DownloadListener listener, ReqDonwloadParam param) throws Exception {
        String name = param.fileName;
        if (TextUtils.isEmpty(name)) {
            String path = param.url == null ? "" : param.url.replaceAll("[?#].*$", "");
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        File folder = new File(param.folder);
        File target = new File(folder, name);
        File temp = new File(folder, name + ".download");
        DownloadTaskInfo info = new DownloadTaskInfo(param.url, target.getAbsolutePath());
        TASKS.put(String.valueOf(param.url), info);
        info.state = DownloadTaskInfo.STATE_RUNNING;
        if (listener != null) {
            listener.onStart(info);
        }
        try {
            // Sits inside the try so that a failure to create the folder also reports onError and
            // marks the task failed.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create folder " + folder);
            }
            Request request = new Request.Builder().url(param.url).build();
            Response response = HttpClientProvider.getClient().newCall(request).execute();
            try {
                ResponseBody body = response.body();
                // A non-2xx status becomes an IOException, so it takes the same error path as a
                // network failure.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download failed: HTTP " + response.code() + " " + param.url);
                }
                copy(body, temp, info, listener);
            } finally {
                response.close();
            }
            // && binds tighter than ||: this fails if an existing target cannot be deleted, and
            // otherwise fails if the rename fails. The rename happens only after the response is
            // closed.
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot move download to " + target);
            }
            // Set here because copy() leaves progress at 0 when the length is unknown.
            info.progress = 1f;
            info.state = DownloadTaskInfo.STATE_FINISHED;
            if (listener != null) {
                listener.onFinish(info);
            }
            return info;
        } catch (Exception e) {
            // Removes the partial temp file so that no .download file is left behind after a
            // failure.
            temp.delete();
            info.state = DownloadTaskInfo.STATE_FAILED;
            if (listener != null) {
                listener.onError(info, param.url, e);
            }
            // Rethrown after the listener has been told, so the Observable ends with onError.
            throw e;
        }
    }

    private static void copy(ResponseBody body, File temp, DownloadTaskInfo info, DownloadListener listener) throws IOException {
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            // Starting at -1 makes the first chunk always report, because no real percentage
            // equals it.
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // contentLength() is -1 when the length is unknown, which skips progress updates
                // and onProgress calls entirely. Example: with total 200000, the first 8192 bytes
                // give 0.04096, which is percent 4.
                if (total > 0) {
                    info.progress = (float) done / total;
                    int percent = (int) (info.progress * 100);
                    if (percent != lastPercent && listener != null) {
                        lastPercent = percent;
                        listener.onProgress(info);
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
