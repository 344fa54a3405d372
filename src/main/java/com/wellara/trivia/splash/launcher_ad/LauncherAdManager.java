/*
 * Chooses a launch splash ad and reports it to one listener. The constructor reads the saved
 * config from the default Pickle store and keeps the first entry whose start/end window, in
 * seconds, contains the current time. refreshSplash asks the server for a new config, downloads
 * the images of entries that have not ended into the splash cache directory, and saves the config
 * so the next instance can read it; it never replaces currentSplash in this instance.
 * scheduleLaunchCallback works on the IO executor: it looks up the chosen entry's cached image
 * file and calls the callback from that background thread. Set the callback before scheduling,
 * because clearCallback only stops reports that have not yet been made.
 */
package com.wellara.trivia.splash.launcher_ad;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.util.CacheDirs;
import com.wellara.trivia.util.ImageUrlUtils;
import com.wellara.trivia.util.Pickles;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.download.FileDownloader;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.ResponseModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import rx.functions.Action1;
import rx.functions.Func1;

public class LauncherAdManager {

    private LauncherCallback callback;
    /**
     * Set only by the constructor. It is null when nothing is saved or no entry is live right now,
     * and then dispatchCurrentSplash reports show=false.
     */
    private SplashModel currentSplash;

    public void setCallback(LauncherCallback callback) {
        this.callback = callback;
    }

    public LauncherAdManager() {
        loadCachedSplash();
    }

    private void loadCachedSplash() {
        SplashInfoModel splashInfo = loadSplashInfo();
        if (splashInfo == null) {
            return;
        }
        if (CollectionUtils.isEmpty(splashInfo.flash_page)) {
            return;
        }
        // Both bounds are exclusive and the first match wins. With start 100 and end 200, the
        // entry is skipped at now=100 and chosen at now=150.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        for (SplashModel splashModel : splashInfo.flash_page) {
            if (splashModel.end_time > currentTime && splashModel.start_time < currentTime) {
                currentSplash = splashModel;
                return;
            }
        }
    }

    public void clearCallback() {
        callback = null;
    }

    public void refreshSplash() {
        fetchSplashInfo();
    }

    public void scheduleLaunchCallback() {
        // Because this runs on the IO executor, the callback also runs off the main thread, and
        // receivers must post UI work themselves.
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                dispatchCurrentSplash();
            }
        });

    }

    private void dispatchCurrentSplash() {
        if (currentSplash == null) {
            // The field is read once into a local, so a clearCallback from another thread cannot
            // null it between the check and the call.
            LauncherCallback cb = callback;
            if (cb != null) {
                cb.onLauncherCallback(null, "", false);
            }
            return;
        }
        // Both branches deliver, so any flash_type, including null (which becomes "null"), reaches
        // deliverSplash.
        switch (String.valueOf(currentSplash.flash_type)) {
            case SplashModel.FLASH_NORMAL:
                deliverSplash(currentSplash);
                break;
            default:
                deliverSplash(currentSplash);
                break;
        }
    }

    private void deliverSplash(SplashModel splashModel) {
        LauncherCallback cb = callback;
        if (cb != null) {
            String splashImage = resolveCachedImage(splashModel);
            // Empty means the image is not on disk yet. resolveCachedImage has already started the
            // download, so a later dispatch can find the file.
            if (TextUtils.isEmpty(splashImage)) {
                cb.onLauncherCallback(null, "", false);
            } else {
                cb.onLauncherCallback(splashModel, splashImage, true);
            }
        }
    }

    private void fetchSplashInfo() {
        // The filter lets through only successful responses with a non-empty flash_page. This is
        // what lets doOnNext read the entity and call get(0) without further checks.
        RequestHelper.requestWithCallback(new RequestSplashParam(), new ResponseModel(SplashInfoModel.class), null, (byte) 0)
                //请求结果过滤器
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object objectResponseModel) {
                        if (objectResponseModel == null) {
                            return false;
                        }
                        ResponseModel<SplashInfoModel> splashResponseModel = (ResponseModel<SplashInfoModel>) objectResponseModel;
                        if (splashResponseModel.isSuccess()) {
                            SplashInfoModel splashInfo = splashResponseModel.getResultEntity();
                            if (splashInfo != null && !CollectionUtils.isEmpty(splashInfo.flash_page)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                //如果请求结果正确就根据广告页的情况预缓存广告页图片资源
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object objectResponseModel) {
                        ResponseModel<SplashInfoModel> splashResponseModel = (ResponseModel<SplashInfoModel>) objectResponseModel;
                        SplashInfoModel splashInfo = splashResponseModel.getResultEntity();
                        //注意,当前只有是 normal 类型启动页才加载图片,其他类型直接忽略,不加载
                        SplashModel splashModel = splashInfo.flash_page.get(0);
                        if (splashModel != null) {
                            if (TextUtils.equals(splashModel.flash_type, SplashModel.FLASH_NORMAL)) {
                                if (!StringUtils.isEmpty((CharSequence) splashModel.image)) {
                                    cacheSplashList(splashInfo.flash_page, false);
                                }
                            }
                            //无论请求对应类型的启动页图片是否成功, 都保存启动广告配置
                            saveSplashInfo(splashInfo);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber("requestLaunchModel"));
    }

    /**
     * Makes sure the image of every entry that has not ended is on disk. With shouldLoadImageOne
     * true, the first entry that has already started turns the tag on and it stays on. For [A not
     * yet started, B started, C], A gets false while B and C get true.
     */
    private void cacheSplashList(ArrayList<SplashModel> splashList, boolean shouldLoadImageOne) {
        if (splashList == null || splashList.size() < 1) {
            return;
        }
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int size = splashList.size();
        boolean shouldLoadImageOneTag = false;
        for (int i = 0; i <= size - 1; i++) {
            SplashModel splashItem = splashList.get(i);
            if (isSplashActive(splashItem)) {
                if (shouldLoadImageOne && !shouldLoadImageOneTag && splashItem.start_time < currentTime) {
                    shouldLoadImageOneTag = true;
                }
                cacheSplashImage(splashItem, shouldLoadImageOneTag);
            }
        }
    }

    private void cacheSplashImage(final SplashModel splashItem, final boolean shouldLoadImageOneTag) {
        final String imageUrl = ImageUrlUtils.fullImageUrl(splashItem.image);
        // The cache file is keyed by the last URL segment. If that file already exists, no
        // download is started.
        final String filePath = buildCachePath(imageUrl);

        final FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
            @Override
            public void onStart(String path) {
            }

            @Override
            public void onComplete(String path) {
                final File file = new File(path);
                if (!file.exists()) {
                }
            }
        };
        final File file = new File(filePath);
        if (file.exists()) {
            if (shouldLoadImageOneTag) {
                listener.onComplete(file.getAbsolutePath());
            }
        } else {
            RxExecutors.Io.execute(new Runnable() {
                @Override
                public void run() {
                    // The listener is attached only when the tag is set. Untagged downloads run
                    // with a null listener.
                    FileDownloader.download(imageUrl, file, shouldLoadImageOneTag ? listener : null);
                }
            });
        }
    }

    /**
     * Returns the file path only when the image is already cached. Otherwise it starts a
     * background download and returns null, and the caller treats that as "do not show".
     */
    private String resolveCachedImage(final SplashModel splashItem) {
        if (splashItem == null) {
            return null;
        }
        final String imageUrl = ImageUrlUtils.fullImageUrl(splashItem.image);
        final String filePath = buildCachePath(imageUrl);
        final File file = new File(filePath);
        if (!file.exists()) {
            cacheSplashImage(splashItem, false);
            return null;
        }
        return filePath;
    }

    /**
     * Only end_time and image are checked, not start_time. Entries whose window has not opened yet
     * are therefore downloaded ahead of time.
     */
    private boolean isSplashActive(SplashModel splashItem) {
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if (splashItem != null
                && splashItem.end_time > currentTime
                && !TextUtils.isEmpty(splashItem.image)) {
            return true;
        }
        return false;
    }

    private String buildCachePath(String url) {
        // Takes the text after the last '/'; a URL ending in "/img/ad_1.jpg" gives "ad_1.jpg".
        // With no '/', lastIndexOf returns -1 and the whole string is used.
        String fileName = url
                .substring(url.lastIndexOf('/') + 1);
        return new File(CacheDirs.getSplashAdDir(), fileName).getPath();
    }

    private void saveSplashInfo(SplashInfoModel compatibleSplash) {
        // Uses the same key that loadSplashInfo reads; the two must change together.
        Pickles.getDefaultPickle().put("trivia_launch_data_to_disk", compatibleSplash);
    }

    private SplashInfoModel loadSplashInfo() {
        // The TypeToken supplies the generic Type used to rebuild the stored object. A null result
        // is handled by loadCachedSplash.
        Type type = new TypeToken<SplashInfoModel>(){}.getType();
       SplashInfoModel model =  (SplashInfoModel)Pickles.getDefaultPickle().get("trivia_launch_data_to_disk",type);
        return model;
    }

    public interface LauncherCallback {
        /**
         * show is true only when splashModel is non-null and splashImagePath names an existing
         * cached file.
         */
        void onLauncherCallback(SplashModel splashModel, String splashImagePath, boolean show);
    }

    /**
     * A request with no parameters. The annotation names the URL key and the builder class that
     * RequestHelper uses for the request.
     */
    @ApiPath(urlKey = "MEDUSA_BASE_FLASH_PAGE", builder = InkeDefaultURLBuilder.class)
    private static class RequestSplashParam extends ParamEntity {

    }
}
