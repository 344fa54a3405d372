package com.quavatro.ingkee.base.utils.download;

import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking download of one URL to a file; call it off the main thread. The body is written to
 * target + ".tmp" and renamed when complete, so target exists only as a whole file.
 */
public final class FileDownloader {

    private static OkHttpClient client;

    private FileDownloader() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * @return true when target now holds the downloaded file
     */
    public static boolean download(String url, File target, DownloadListener listener) {
        if (listener != null) {
            listener.onStart(target.getAbsolutePath());
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.warn("download: cannot create %s", dir);
            return false;
        }
        File tmp = new File(target.getPath() + ".tmp");
        try {
            Response response = client().newCall(new Request.Builder().url(url).build()).execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    LogUtils.warn("download failed: HTTP %s, url: %s", response.code(), url);
                    return false;
                }
                copy(body.byteStream(), tmp);
            } finally {
                response.close();
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp + " to " + target);
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException: not an http(s) URL.
            LogUtils.error(e, "download failed, url: %s", url);
            tmp.delete();
            return false;
        }
        if (listener != null) {
            listener.onComplete(target.getAbsolutePath());
        }
        return true;
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * onStart before the request, onComplete after target is in place (not called on failure);
     * both get target's path.
     */
    public interface DownloadListener {
        void onStart(String path);

        void onComplete(String path);
    }
}
