/*
 * Draws a view offscreen into an RGB_565 bitmap when a share finishes and hands it to the
 * BitmapCallback, if one is set; with no view nothing happens.
 */
package com.wellara.trivia.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellara.trivia.share.ShareFinishListener;

public class ShareTemplateHelper implements ShareFinishListener {
    private View view;
    private Context context;

    private BitmapCallback callback;

    public ShareTemplateHelper(Context context) {
        view = null;
        this.context = context;
    }

    @Override
    public void onFinish() {
        if (view != null) {
            // Zero specs mean UNSPECIFIED, so the view takes its wanted size; layout must follow
            // before draw, and a zero width or height makes createBitmap throw.
            view.measure(0, 0);
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
            if (callback != null) {
                callback.onCaptured(bitmap);
            }
        }
    }


    public interface BitmapCallback {
        void onCaptured(Bitmap bitmap);
    }
}
