/*
 * Performs one file upload per subscription of the returned Observable, on Schedulers.io(). run()
 * builds an OkHttp request around a FileBody that streams the file, executes it synchronously and
 * wraps the status and body text in an HttpResponse. FileBody and run() share one UploadTask:
 * FileBody updates progress while writing, and run() sets it to 1 after success. The optional
 * UploadService sees progress, then either onFinish or onError.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.HttpClientProvider;
import com.quavatro.ingkee.network.http.response.HttpResponse;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 文件上传：订阅时在 io 线程把文件作为请求体发到给定地址，
 * 发出 HttpResponse&lt;String&gt;（body 为服务器原文）；网络错误时回调 onError 并以错误结束。
 */
public class Uploader {

    @SuppressWarnings("rawtypes")
    public static Observable<HttpResult> upload(final UploadService service, final ReqUploadParam param) {
        // fromCallable defers run() to subscription time and turns any exception it throws into
        // the stream's error.
        return Observable.fromCallable(new Callable<HttpResult>() {
            @Override
            public HttpResult call() throws Exception {
                return run(service, param);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static HttpResponse<String> run(UploadService service, ReqUploadParam param) throws Exception {
        UploadTask task = new UploadTask(param.url);
        HttpResponse<String> result = new HttpResponse<>(String.class);
        try {
            // The last header named Content-Type, in any letter case, sets the body type; without
            // one the body is application/octet-stream.
            String type = null;
            for (Map.Entry<String, String> header : param.getHeaders().entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    type = header.getValue();
                }
            }
            RequestBody body = new FileBody(type == null ? MediaType.parse("application/octet-stream") : MediaType.parse(type), param, task, service);
            // A null method means POST; any other method is upper-cased, so "put" goes out as PUT.
            Request.Builder builder = new Request.Builder().url(param.url)
                    .method(param.method == null ? "POST" : param.method.toUpperCase(), body);
            for (Map.Entry<String, String> header : param.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            Response response = HttpClientProvider.getClient().newCall(builder.build()).execute();
            try {
                ResponseBody responseBody = response.body();
                // The body must be read here, before the finally closes the response.
                result.onResponse(param.url, param, response.code(), responseBody == null ? null : responseBody.string());
                // A non-2xx code becomes an IOException so it takes the same onError-and-rethrow
                // path as a network failure.
                if (!response.isSuccessful()) {
                    throw new IOException("upload failed: HTTP " + response.code() + " " + param.url);
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            if (service != null) {
                service.onError(task, param.url, e);
            }
            // Rethrowing ends the Observable with the same exception the listener received.
            throw e;
        }
        // For an empty file FileBody never writes progress, so this line is what moves it from 0
        // to 1.
        task.progress = 1f;
        if (service != null) {
            service.onFinish(result);
        }
        return result;
    }

    /**
     * 文件请求体，写出时报告进度
     */
    private static class FileBody extends RequestBody {
        private final MediaType type;
        private final ReqUploadParam param;
        private final UploadTask task;
        private final UploadService service;

        FileBody(MediaType type, ReqUploadParam param, UploadTask task, UploadService service) {
            this.type = type;
            this.param = param;
            this.task = task;
            this.service = service;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return param.file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            Source source = Okio.source(param.file);
            try {
                Buffer buffer = new Buffer();
                long done = 0;
                // Starting at -1 makes the first chunk always report.
                int lastPercent = -1;
                long n;
                while ((n = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, n);
                    done += n;
                    if (total > 0 && service != null) {
                        task.progress = (float) done / total;
                        int percent = (int) (task.progress * 100);
                        // Reports only when the whole percent changes: a 20000-byte file read in
                        // 8192-byte chunks gives done 8192, 16384 and 20000, percents 40, 81 and
                        // 100, so three calls.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            service.onProgress(task);
                        }
                    }
                }
            } finally {
                source.close();
            }
        }
    }
}
