/*
 * Uploads a local file as the raw body of an HTTP POST to the image-upload server address, and
 * reports the outcome on the main thread. upload reads the server URL from ServiceInfoManager
 * under the "IMAGE_UPLOAD" key, then runs uploadFile on an IO executor with the values captured at
 * that moment. uploadFile streams the file in 5 KB chunks, posts percentage changes to an optional
 * ProgressListener, reads the response body, and posts onSuccess or onFailure to the
 * UploadCallback.
 */
package com.wellara.trivia.profile.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片上传的工具
 */
@Deprecated
public class ImageUploader {

    /**
     * A single shared instance. Each background task uses the values captured when upload is
     * called, not the fields as they are when the task runs.
     */
    private static final ImageUploader INSTANCE = new ImageUploader();
    private String uploadUrl = "";

    private String cacheFilePath = "";
    private ProgressListener progressListener;
    /**
     * Main-looper handler through which every progress and result callback is posted.
     */
    private Handler handler;

    private ImageUploader() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static ImageUploader getInstance() {
        return INSTANCE;
    }

    public void upload(final UploadCallback callback, String uploadUrl, String cacheFilePath) {
        LogUtils.log("dispatch:cacheFilePath: %s, uploadUrl: %s", cacheFilePath, uploadUrl);
        // The server URL is looked up again on each call, so a changed ServiceInfoManager value
        // applies to the next upload.
        final String serverUrl = ServiceInfoManager.getInstance().getServerUrl("IMAGE_UPLOAD");
        final String filePath = cacheFilePath;
        this.uploadUrl = serverUrl;
        this.cacheFilePath = cacheFilePath;

        //上传图片在子线程
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(serverUrl, filePath, callback);
            }
        });
    }

    @WorkerThread
    private void uploadFile(final String uploadUrl, final String cacheFilePath, final UploadCallback callback) {
        LogUtils.log("uploadFile:cacheFilePath: %s, uploadUrl: %s", cacheFilePath, uploadUrl);
        File file = new File(cacheFilePath);
        HttpURLConnection conn = null;
        OutputStream os = null;
        FileInputStream is = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000); //设置连接超时间为10秒
            conn.setRequestMethod("POST"); //设置请求类型为POST类型

            //Content-Length 是长传的文件的大小
            long fileLength = file.length();
            LogUtils.log("uploadFile:fileLength: %s", fileLength);
            // The body is the file's bytes with no multipart wrapper, so the declared length is
            // exactly the file size.
            conn.setRequestProperty("Content-Length", String.valueOf(fileLength));

            conn.setDoOutput(true); //允许上传数据
            conn.setDoInput(true);

            os = conn.getOutputStream();

            is = new FileInputStream(file);

            byte[] buffer = new byte[1024 * 5];

            long total = 0;
            int len;
            int progress;//每次上传进度
            int oldProgress = 0;//上次发送的进度

            final int responseCode;
            final String body;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len); //文件上传
                total += len;
                // Example: a 20480-byte file gives 25 after the first full 5120-byte chunk, then
                // 50, 75 and 100. An empty file never enters the loop, so its zero length is never
                // divided by.
                progress = (int) (total * 100.0f / fileLength);
                LogUtils.log("progress:" + progress + "oldProgress:" + oldProgress);

                if (progressListener != null) {
                    //进度改变的时候才发送.
                    if (progress != oldProgress) {
                        // Copied into a final local because the anonymous Runnable can capture
                        // only effectively final variables. The listener field itself is read
                        // again when the posted task runs.
                        final int finalProgress = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onProgress(finalProgress);
                            }
                        });
                        oldProgress = progress;
                    }
                }
            }

            responseCode = conn.getResponseCode();//获得服务器响应的码
            // Status codes below 400 read the normal stream, and 400 or above read the error
            // stream. A null stream is replaced by an empty one, so the body becomes an empty
            // string.
            InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getInputStream() : conn.getErrorStream();  //得到文件的上传结果
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }

            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader bufr = new BufferedReader(isr);
            String line;
            String result = "";
            // Lines are joined without separators, so a multi-line response arrives as one string.
            while ((line = bufr.readLine()) != null) {
                result += line;
            }
            LogUtils.log("result:" + result);
            body = result;
            in.close();
            is.close();
            os.close();
            conn.disconnect();

            LogUtils.log("responseCode:" + responseCode);
            // Only status 200 counts as success. Any other code, including other 2xx codes, goes
            // to onFailure with the response body as the message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //回调结果
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        LogUtils.log("图片上传成功");
                        callback.onSuccess(responseCode, body);
                    } else {
                        callback.onFailure(responseCode, body, null);
                    }
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // URL and I/O failures both go to notifyError, which reports status 0 with the
            // exception text and the exception itself.
            notifyError(e, callback);
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(e, callback);
        } finally {
            CloseUtils.closeQuietly(is);
            CloseUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts to the main thread, like the success path, so the callback does not run on the upload
     * thread.
     */
    private void notifyError(final Exception e, final UploadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(0, e.toString(), e);
            }
        });
    }

    public interface UploadCallback {
        void onSuccess(int statusCode, String responseBody);

        void onFailure(int statusCode, String msg, Throwable throwable);
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }
}
