/*
 * Keeps the last 30 volume samples in a ring buffer and draws them as vertically centered bars,
 * with the oldest at the left.
 */
package cn.xiaoneng.chatoperator.voice.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume wave shown while recording: bars of the latest volume levels (0-199).
 */
public class ShellWaveView extends View {

    private static final int BARS = 30;
    private final int[] levels = new int[BARS];
    /**
     * The ring slot the next sample goes into, which also holds the oldest sample.
     */
    private int next;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShellWaveView(Context context) {
        super(context);
        paint.setColor(0xFF4A90E2);
    }

    public ShellWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4A90E2);
    }

    public void input(int volume) {
        levels[next] = volume;
        next = (next + 1) % BARS;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float barWidth = (float) w / BARS;
        for (int i = 0; i < BARS; i++) {
            int level = levels[(next + i) % BARS];
            // A level of 200 fills the height, and 0 still draws a 2 px bar; with h=100, a level
            // of 50 gives a 25 px bar.
            float barHeight = Math.max(2, h * level / 200f);
            float top = (h - barHeight) / 2;
            // Each bar is inset 1 px on both sides to leave gaps between bars.
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, top + barHeight, paint);
        }
    }
}
