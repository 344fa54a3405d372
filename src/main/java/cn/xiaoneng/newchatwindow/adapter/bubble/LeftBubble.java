/*
 * Left-side bubble that gives Bubble its target TextView and uses the LeftTextView's tvContent as
 * the size to expand to.
 */
package cn.xiaoneng.newchatwindow.adapter.bubble;

import android.content.Context;
import android.widget.TextView;

import cn.xiaoneng.newchatwindow.adapter.itemview.LeftTextView;
import cn.xiaoneng.newchatwindow.adapter.itemview.MsgTools;
import cn.xiaoneng.utils.entity.NMsg;

public class LeftBubble extends Bubble {
    private LeftTextView leftBubble;

    public LeftBubble(Context context) {
        super(context);
    }

    /**
     * Must run before startAnimal, because it stores both views that startAnimal reads.
     */
    public void setText(MsgTools msgTools, LeftTextView leftBubble, NMsg message, int position, TextView view) {
        this.leftBubble = leftBubble;
        this.view = view;
        msgTools.startAPPactivity(leftBubble, message, position);
    }

    public void startAnimal() {
        // If setText was never called, the null field throws here and the exception is only
        // logged, so no animation starts.
        try {
            hint_content = leftBubble.tvContent;
            startAnimal(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
