// Stand-in for the Umeng share SDK (com.umeng.socialize.*), which is not served: an image to
// share, given as a URL, a drawable resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class UMImage {

    private final Context context;
    private final int resId;
    private final Bitmap bitmap;

    /** A URL image: nothing downloads it, so it shares no bytes. */
    public UMImage(Context context, String imageUrl) {
        this(context, 0, null);
    }

    public UMImage(Context context, int resId) {
        this(context, resId, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, 0, bitmap);
    }

    private UMImage(Context context, int resId, Bitmap bitmap) {
        this.context = context;
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** PNG bytes of a resource or bitmap image; null for a URL image or one that can't be read. */
    public byte[] toByte() {
        Bitmap image = bitmap;
        if (image == null && resId != 0) {
            image = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
