/*
 * Turns a batch of track records into one upload. The records are encoded to a string,
 * gzip-compressed in memory, and sent as a raw byte body through the shared HTTP client, with the
 * target resolved from the CLIENT_LOG_UPLOAD key by TrackUrlBuilder. The result comes back only
 * through the caller's onSuccess or onFailure runnables.
 */
package com.wellara.trivia.track;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.wellara.trivia.network.BaseModel;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.HttpClient;
import com.quavatro.ingkee.network.http.param.ParamByteEntity;
import com.quavatro.ingkee.network.http.response.HttpResponse;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataEncoder;
import com.quavatro.inke.base.track.TrackUploader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import rx.functions.Action1;

class TrackDataUploader implements TrackUploader {
    /**
     * The annotation ties this params type to the URL key and builder; the body is the inherited
     * bytes field set in upload.
     */
    @ApiPath(urlKey = "CLIENT_LOG_UPLOAD", urlBuilder = TrackUrlBuilder.class)
    private static class TrackDataUploadParams extends ParamByteEntity {

    }

    @Override
    public void upload(@NonNull @Size(min = 1) List<TrackData> trackDataList, @NonNull final Runnable onSuccess, @NonNull final Runnable onFailure) {
        String s = TrackDataEncoder.encode(trackDataList);
        // getBytes uses the platform default charset, so the encoded text is compressed in that
        // encoding.
        byte[] compressed = compress(s.getBytes());
        // When compression yields no bytes, no request is sent and neither runnable runs, so the
        // caller gets no callback for that batch.
        if (compressed != null && compressed.length != 0) {
            TrackDataUploadParams params = new TrackDataUploadParams();
            params.bytes = compressed;
            HttpClient.getInstance(ContextUtils.getContext()).request(params, new HttpResponse<BaseModel>(BaseModel.class), null, (byte) 0)
                    .subscribe(new Action1<HttpResponse<BaseModel>>() {
                        @Override
                        public void call(HttpResponse<BaseModel> result) {
                            // A response that reaches this callback decides between onSuccess
                            // and onFailure.
                            if (result.isSuccess()) {
                                onSuccess.run();
                            } else {
                                onFailure.run();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error on the request stream, rather than a response, is printed
                            // and counted as a failure.
                            throwable.printStackTrace();
                            onFailure.run();
                        }
                    });
        }
    }

    /**
     * The stream is closed in the finally block before the buffer is read, because close writes
     * the gzip trailer. If an IOException interrupts writing, whatever bytes were already buffered
     * are still returned.
     */
    private static byte[] compress(byte[] dataToCompress) {
        GZIPOutputStream zout = null;
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        try {
            zout = new GZIPOutputStream(byteOutput);
            zout.write(dataToCompress);
            zout.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zout != null) {
                try {
                    // An exception from close is swallowed, and the buffer is returned as it
                    // stands.
                    zout.close();
                } catch (IOException e) {
                }
            }
        }
        return byteOutput.toByteArray();
    }
}
