/*
 * An ImageView that reports the size of each new picture. When a drawable with positive intrinsic
 * width and height is set while the view has layout params, setImageDrawable passes both sizes and
 * those params to the OnLimitListener, so it can adjust them.
 */
package cn.xiaoneng.utils.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of a chat row. When a picture is set it asks its OnLimitListener to fit the view's
 * size to the picture's.
 */
public class RoundedImageView extends ImageView {

    public interface OnLimitListener {
        void onLimit(int msgWidth, int msgHeight, android.view.ViewGroup.LayoutParams params);
    }

    private OnLimitListener onLimitListener;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLimitListener(OnLimitListener listener) {
        this.onLimitListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable is set first, so the listener runs with the view already holding it.
        super.setImageDrawable(drawable);
        // Drawables without a size, such as a ColorDrawable reporting -1, and views not yet given
        // layout params skip the callback.
        if (onLimitListener != null && drawable != null && getLayoutParams() != null
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The listener gets the view's own params object, so changes to it apply at the next
            // layout.
            onLimitListener.onLimit(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), getLayoutParams());
        }
    }
}
