/*
 * An ImageView subclass that only forwards the three standard constructors and adds nothing of its
 * own; chat rows such as LeftVoiceView cast their head views to it.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Head portrait of a chat row.
 */
public class XNCustomImageView extends ImageView {

    public XNCustomImageView(Context context) {
        super(context);
    }

    public XNCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XNCustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
