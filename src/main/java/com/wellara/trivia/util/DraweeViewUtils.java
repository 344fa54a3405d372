/*
 * Sets images on a SimpleDraweeView through Fresco and remembers each view's last url, so a repeat
 * call with the same url does nothing. Every public setter ends in load. load records the url,
 * then either clears the view for an empty url or builds a request and a controller.
 */
package com.wellara.trivia.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * {@link SimpleDraweeView} 设置图片地址：同一地址不重复加载（Forced 除外）
 */
public class DraweeViewUtils {

    /**
     * 每个 view 最近一次设置的地址
     */
    private static final Map<SimpleDraweeView, String> LAST_URLS = new WeakHashMap<>();

    public static void setImageUrl(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        setImageUrlAutoPlay(view, url, cacheChoice, false);
    }

    public static void setImageUrlAutoPlay(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, boolean autoPlay) {
        if (view == null) {
            return;
        }
        // A WeakHashMap is not thread-safe, so every access holds its lock; its weak keys let
        // views be garbage-collected.
        synchronized (LAST_URLS) {
            // A null url never counts as a repeat, so it always reaches load and clears the view.
            if (url != null && url.equals(LAST_URLS.get(view))) {
                return;
            }
        }
        load(view, url, cacheChoice, autoPlay);
    }

    /**
     * 无论地址是否变化都重新加载
     */
    public static void setImageUrlForced(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice) {
        if (view == null) {
            return;
        }
        // The url is still recorded, so a later setImageUrl with the same url is skipped.
        load(view, url, cacheChoice, false);
    }

    public static void setFileImageUrl(SimpleDraweeView view, String path, ImageRequest.CacheChoice cacheChoice) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        setImageUrl(view, Uri.fromFile(new File(path)).toString(), cacheChoice);
    }

    private static void load(SimpleDraweeView view, String url, ImageRequest.CacheChoice cacheChoice, boolean autoPlay) {
        synchronized (LAST_URLS) {
            // The url is recorded before loading, so even an empty url counts for the next repeat
            // check.
            LAST_URLS.put(view, url);
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setCacheChoice(cacheChoice == null ? ImageRequest.CacheChoice.DEFAULT : cacheChoice)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
