/*
 * Base for share card views: subclasses inflate a layout into this LinearLayout and fill it
 * through the protected helpers. loadBackground draws the background bitmap, then calls setHead
 * with the current user's portrait, or null when UserManager has no current user. Subclasses'
 * setHead goes through loadImage, which draws a circular avatar and then fires the finish
 * listener. When loading starts from loadBackground, the listener therefore fires only after both
 * images are set. renderHtml turns a template string into styled text through SizeFontTagHandler.
 */
package com.wellara.trivia.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.share.ShareFinishListener;
import com.wellara.trivia.share.SizeFontTagHandler;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.BitmapUtils;
import com.quavatro.ingkee.base.utils.ContextUtils;

public abstract class AbstractShareTemplate extends LinearLayout implements ShareTemplate {
    /**
     * Read when an image finishes, not when loading starts, so setting it any time before the
     * callback arrives is enough.
     */
    private ShareFinishListener finishListener;
    public AbstractShareTemplate(Context context) {
        super(context);
    }

    /**
     * Both paths crop to a circle with BitmapUtils.toCircle; width and height go to
     * BitmapUtils.loadBitmap as the requested size.
     */
    protected void loadImage(String url, final ImageView imageView, final int width, final int height) {
        // For an empty url the listener is notified once the default avatar is drawn.
        // Otherwise it is notified only after the loaded bitmap is set.
        if (TextUtils.isEmpty(url)) {
            // The default avatar is decoded from resources synchronously, so on this path the
            // listener fires before loadImage returns.
            imageView.setImageBitmap(BitmapUtils.toCircle(BitmapFactory.decodeResource(ContextUtils.getResources(), R.drawable.default_avatar)));
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        BitmapUtils.loadBitmap(url, width, height, new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(final String url, Bitmap bitmap) {
                Bitmap circle = BitmapUtils.toCircle(bitmap);
                imageView.setImageBitmap(circle);
                if (finishListener != null) { // call finish listener whenever image is ready
                    finishListener.onFinish();
                }
            }
        });
    }

    protected void loadBackground(String url, final ImageView imageView, final int width, final int height) {
        // The head is requested only after the background bitmap is set, which orders the two
        // loads.
        BitmapUtils.loadBitmap(url, width, height, new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(String id, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);

                // set head
                UserModel model = UserManager.getInstance().getCurrentUser();
                // With no user, null is passed, which loadImage treats as empty and answers with
                // the default avatar; a null or empty portrait does the same.
                if (model != null) {
                    setHead(model.portrait);
                } else {
                    setHead(null);
                }
            }
        });
    }

    /**
     * Html.fromHtml handles <font> itself and passes only unknown tags to the TagHandler. Renaming
     * font to sizefont sends it to SizeFontTagHandler, which also applies a size. The \b stops
     * names such as <fontx> from matching. A new handler per call keeps attribute state from
     * carrying over between renders.
     */
    protected void renderHtml(String template, TextView textView) {
        if (!TextUtils.isEmpty(template)) {
            // Replaces only "font" tag names. For example, <font
            // color='#f00'> becomes <sizefont color='#f00'>. A null or empty template leaves the
            // TextView unchanged.
            textView.setText(Html.fromHtml(template.replaceAll("<(/?)font\\b", "<$1sizefont") , null, new SizeFontTagHandler()));
        }
    }

    @Override
    public void setOnFinishListener(ShareFinishListener listener) {
        this.finishListener = listener;
    }
}
