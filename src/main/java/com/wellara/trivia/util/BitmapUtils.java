/*
 * Two bitmap helpers. loadBitmap fetches and decodes an image through Fresco's pipeline,
 * optionally resized, and hands the caller its own copy, or null. toCircle crops a bitmap's centre
 * square into a new circular bitmap and leaves the source untouched.
 */
package com.wellara.trivia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 通过 Fresco 取得 Bitmap，以及裁成圆形
 */
public class BitmapUtils {

    /**
     * 在主线程回调；加载失败时回调 null
     */
    public static void loadBitmap(final String url, int width, int height, final BitmapLoadCallback callback) {
        // A null url is turned into an empty Uri, so Uri.parse never receives null.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url));
        // Both sizes must be positive to resize; e.g. 200 by 0 decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        // The subscriber runs on the UI thread executor, which is how the callback ends up on the
        // main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // With no callback, the decoded image is dropped.
                if (callback != null) {
                    // Fresco 回收原图，回调拿到的是一份拷贝
                    callback.onBitmapLoaded(url, bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    // A failed fetch reports null with the same url, so callers can tell success
                    // from failure only by the bitmap.
                    callback.onBitmapLoaded(url, null);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 取中间的正方形裁成圆形；null 返回 null
     */
    public static Bitmap toCircle(Bitmap source) {
        if (source == null) {
            return null;
        }
        // E.g. for 300 by 200, size is 200 and the shader is shifted left by 50, so the middle 200
        // by 200 square is drawn.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Centre and radius are both size/2, so the circle touches all four edges of the square
        // output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * Receives the requested url alongside the result, so one callback shared by several loads can
     * tell them apart.
     */
    public interface BitmapLoadCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }
}
