/*
 * Animates a chat bubble TextView in two ways. One startAnimal overload grows the bubble's layout
 * size from its current size to hint_content's size. The other grows it from 50 px to a given
 * width and height, and showAlpha fades a view in. Subclasses assign view and hint_content before
 * calling startAnimal. Each animation reports that it has finished through mListener.onNext(), so
 * setOnNextListener has to be called before any animation ends.
 */
package cn.xiaoneng.newchatwindow.adapter.bubble;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.utils.common.XNTimer;

public class Bubble {
    /**
     * Bubble whose layout params startAnimal(TextView) animates; subclasses assign it in their
     * setText.
     */
    public TextView view;
    /**
     * Destination for startAnimal(TextView): its current width and height become the end values.
     * It should already be laid out, since an unmeasured view reports 0 and would collapse the
     * bubble.
     */
    public TextView hint_content;
    public Context context;
    public XNTimer xnTimer;
    /**
     * Called from each animation's end callback; null until setOnNextListener runs.
     */
    public OnNextListener mListener;

    public Bubble(Context context) {
        this.onCreate(context);
    }

    private void onCreate(Context context) {
        this.context = context;
        xnTimer = new XNTimer();
    }


    //点击后的消息展开
    public void startAnimal(TextView view) {
        // Both animators write into the same LayoutParams object and call requestLayout on each
        // frame. For example, going from 60x40 to 240x90 in 200 ms sets about 150x65 at the
        // halfway point.
        final TextView secondView = view;
        //高度变化动画
        ValueAnimator vaHigh = ValueAnimator.ofInt(view.getHeight(), hint_content.getHeight());
        vaHigh.setDuration(200);
        vaHigh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                secondView.getLayoutParams().height = animatedValue;
                secondView.requestLayout();
            }
        });
        ValueAnimator vaWidth = ValueAnimator.ofInt(view.getWidth(), hint_content.getWidth());
        vaWidth.setDuration(200);
        vaWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                secondView.getLayoutParams().width = animatedValue;
                secondView.requestLayout();
            }
        });
        // Only the width animator gets an end listener. Both animators start together and last 200
        // ms, so onNext fires once per call, when the width reaches its end value.
        vaWidth.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.onNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vaWidth.start();
        vaHigh.start();
    }

    //修改展开的宽度和高度
    public void startAnimal(View view, int width, int height) {
        final View secondView = view;
        //高度变化动画
        ValueAnimator vaHigh = ValueAnimator.ofInt(50, height);
        vaHigh.setDuration(200);
        vaHigh.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                secondView.getLayoutParams().height = animatedValue;
                secondView.requestLayout();
            }
        });
        ValueAnimator vaWidth = ValueAnimator.ofInt(50, width);
        vaWidth.setDuration(200);
        vaWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                secondView.getLayoutParams().width = animatedValue;
                secondView.requestLayout();
            }
        });
        // As in the other overload, onNext is driven by the width animator alone.
        vaWidth.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mListener.onNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vaWidth.start();
        vaHigh.start();
    }


    //渐显消息
    public ObjectAnimator showAlpha(View view) {
        final View finalView = view;
        // Alpha runs from 0 to 1 over 3000 ms, and the view is made visible at once so the fade
        // can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(3000);
        view.setVisibility(View.VISIBLE);
        animator.start();
        // The listener is attached after start(), but it still sees the end, which comes on a
        // later frame. Cancelling the returned animator also triggers onAnimationEnd, so onNext
        // runs on cancel as well.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set before the fade starts; once it ends mListener must be
                // non-null.
                finalView.setVisibility(View.VISIBLE);
                mListener.onNext();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Returned so the caller can cancel or inspect the fade.
        return animator;
    }


    public void setOnNextListener(OnNextListener listener) {
        this.mListener = listener;
    }

    public interface OnNextListener {
        void onNext();
    }

}
