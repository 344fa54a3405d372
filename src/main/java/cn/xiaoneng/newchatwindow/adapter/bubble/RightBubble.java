/*
 * Right-side bubble that gives Bubble its target TextView and uses the RightTextView's
 * sdk_tvContent as the size to expand to.
 */
package cn.xiaoneng.newchatwindow.adapter.bubble;

import android.content.Context;
import android.widget.TextView;

import cn.xiaoneng.newchatwindow.adapter.itemview.MsgTools;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightTextView;
import cn.xiaoneng.utils.entity.NMsg;

public class RightBubble extends Bubble {
    private RightTextView rightBubble;

    public RightBubble(Context context) {
        super(context);
    }

    /**
     * Must run before startAnimal, because it stores both views that startAnimal reads.
     */
    public void setText(MsgTools msgTools, RightTextView rightBubble, NMsg message, int position, TextView view) {
        this.rightBubble = rightBubble;
        this.view = view;
        msgTools.startAPPactivity(rightBubble, message, position);
    }

    public void startAnimal() {
        // If setText was never called, the null field throws here and the exception is only
        // logged, so no animation starts.
        try {
            hint_content = rightBubble.sdk_tvContent;
            startAnimal(view);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
