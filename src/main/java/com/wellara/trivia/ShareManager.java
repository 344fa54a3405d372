package com.wellara.trivia;

import android.app.Activity;
import android.graphics.Bitmap;

import com.wellara.trivia.mainpage.model.MainPageShareInfo;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.mainpage.model.ShareInfoWrapper;
import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.share.ShareConfig;
import com.wellara.trivia.share.util.ShareResultPoster;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 分享：拉取分享配置（MEDUSA_SHARE，按场景），把图片分享到各平台。结果以事件发出（见 ShareResultPoster）。
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    /**
     * The platform of the last share, as the share dialogs name it.
     */
    public String currentPlatform;

    private Activity activity;
    private MainPageShareRoot shareConfig;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static ShareManager getInstance() {
        return instance;
    }

    private ShareManager() {
    }

    /**
     * The activity the next share starts from.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The share config last loaded (platforms, download_url...), or null before the first load.
     */
    public MainPageShareRoot getShareConfig() {
        return shareConfig;
    }

    public void loadShareData(String scene, ShareCallback<MainPageShareRoot> callback) {
        requestShareInfo(scene, null, callback);
    }

    /**
     * Loads the share config of a scene ("normal", "success", "fail"...); the callback gets it on
     * the main thread, and only when the server gave one.
     */
    public void requestShareInfo(String scene, Map<String, Object> shareData, final ShareCallback<MainPageShareRoot> callback) {
        ReqShareInfoParam param = new ReqShareInfoParam();
        param.scene = scene;
        param.source = ShareConfig.source;
        param.source_page = ShareConfig.sourcePage;
        if (shareData != null && shareData.get("win_money") instanceof Number) {
            param.win_money = ((Number) shareData.get("win_money")).floatValue();
        }
        Subscription subscription = RequestHelper.requestObservable(param, new HttpResult<>(ShareInfoWrapper.class), (byte) 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<HttpResult<ShareInfoWrapper>>("ShareManager requestShareInfo") {
                    @Override
                    public void onNext(HttpResult<ShareInfoWrapper> result) {
                        if (result != null && result.isSuccess && result.getData() != null && result.getData().share_info != null) {
                            shareConfig = result.getData().share_info;
                            if (callback != null) {
                                callback.onResult(shareConfig);
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Shares an image from the activity set with setActivity; nothing happens without one.
     */
    public void shareImage(SHARE_MEDIA media, Bitmap bitmap, MainPageShareInfo shareInfo) {
        if (activity == null || bitmap == null || media == null) {
            return;
        }
        ShareAction action = new ShareAction(activity).setPlatform(media)
                .withMedia(new UMImage(activity, bitmap))
                .setCallback(new ShareResultPoster());
        if (shareInfo != null) {
            action.withTitle(shareInfo.title).withText(shareInfo.content);
        }
        action.share();
    }

    /**
     * platform is the dialogs' name of the platform; callers record it in currentPlatform.
     */
    public void shareImage(String platform, SHARE_MEDIA media, Bitmap bitmap) {
        shareImage(media, bitmap, null);
    }

    /**
     * Drops the activity and stops the loads still running.
     */
    public void release() {
        activity = null;
        subscriptions.clear();
    }

    /**
     * Two versions name the callback differently; an implementer overrides one of them.
     */
    public interface ShareCallback<T> {
        default void onShareDataLoaded(T data) {
        }

        default void onResult(T data) {
            onShareDataLoaded(data);
        }
    }

    @ApiPath(urlKey = "MEDUSA_SHARE", builder = InkeDefaultURLBuilder.class)
    private static class ReqShareInfoParam extends ParamEntity {
        public String scene;
        public String source;
        public String source_page;
        public Float win_money;
    }
}
