/*
 * Typing-indicator row for incoming messages: a horizontal LinearLayout with one TextView, which
 * setData fills with three dots before making the row visible. The MsgTools argument is ignored,
 * so all three constructors build the same view.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "The agent is typing" row (predict message).
 */
public class LeftPreviewView extends LinearLayout {

    private TextView dots;

    public LeftPreviewView(Context context) {
        super(context);
        init(context);
    }

    public LeftPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftPreviewView(Context context, MsgTools msgTools) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        dots = new TextView(context);
        addView(dots);
    }

    public void setData() {
        dots.setText("...");
        setVisibility(VISIBLE);
    }
}
