/*
 * Runs a single-file upload as an RxJava chain. upload copies the entity's local path into its
 * address entity. uploadRequest then builds a ReqUploadParam from that address's url, file, method
 * and headers, and delegates to Uploader.upload. The singleton holds no state, and nothing runs
 * until the returned Observable is subscribed.
 */
package com.wellara.trivia.util.recorder;

import com.quavatro.ingkee.network.upload.UploadService;
import com.quavatro.ingkee.network.upload.Uploader;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import java.io.File;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * 上传管理器。
 *
 * <p>用法：{@code UploadManager.getInstance().upload(uploadService, entity)}
 */
public final class UploadManager {

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        // The holder class is initialised on first use, so the instance is created lazily with
        // thread safety from class loading.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UploadManager INSTANCE = new UploadManager();
    }

    /**
     * 执行上传，返回上传结果
     *
     * @param uploadService 底层上传服务
     * @param fileEntity 上传文件实体
     * @return 上传结果 Observable
     */
    public Observable<com.quavatro.ingkee.network.http.response.HttpResult> upload(final UploadService uploadService, final UploadFileEntity fileEntity) {
        return Observable.just(fileEntity)
                .map(new Func1<UploadFileEntity, UploadAddressEntity>() {
                    @Override
                    public UploadAddressEntity call(UploadFileEntity entity) {
                        // This writes into the caller's own uploadAddressEntity. It must run
                        // before uploadRequest, which reads fileLocalPath. If uploadAddressEntity
                        // is null, the exception here reaches the subscriber as onError.
                        entity.uploadAddressEntity.fileLocalPath = entity.filePath;
                        return entity.uploadAddressEntity;
                    }
                })
                .flatMap(new Func1<UploadAddressEntity, Observable<? extends com.quavatro.ingkee.network.http.response.HttpResult>>() {
                    @Override
                    public Observable<? extends com.quavatro.ingkee.network.http.response.HttpResult> call(UploadAddressEntity addressEntity) {
                        // flatMap over a single item simply switches to the upload Observable for
                        // that address.
                        return uploadRequest(addressEntity, uploadService);
                    }
                });
    }

    /**
     * 将上传地址实体包装为可上传的 ReqUploadParam 并执行请求
     */
    static Observable<com.quavatro.ingkee.network.http.response.HttpResult> uploadRequest(UploadAddressEntity addressEntity, final UploadService uploadService) {
        // Wrapping the one entity in just plus concatMap defers building the request until
        // subscription.
        return Observable.just(addressEntity)
                .concatMap(new Func1<UploadAddressEntity, Observable<com.quavatro.ingkee.network.http.response.HttpResult>>() {
                    @Override
                    public Observable<com.quavatro.ingkee.network.http.response.HttpResult> call(UploadAddressEntity entity) {
                        // fileLocalPath must already be set for the next lines. entity.headers
                        // may be null, in which case no headers are added.
                        ReqUploadParam reqUploadParam = new ReqUploadParam(entity.url, new File(entity.fileLocalPath));
                        reqUploadParam.method = entity.method;
                        if (entity.headers != null) {
                            // Headers go into a new LinkedHashMap, keeping their parsed order in
                            // the request.
                            reqUploadParam.headers(new LinkedHashMap<>(entity.headers.map));
                        }

                        return Uploader.upload(uploadService, reqUploadParam);
                    }
                });
    }
}
