/*
 * Adds dividerHeight pixels of space above every chat item, the first included, through the top
 * offset alone, and logs the height each time offsets are computed.
 */
package com.wellara.trivia.room.publicmessage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatro.ingkee.base.utils.android.AndroidUnit;
import com.quavatro.ingkee.base.utils.log.LogUtils;

public class RoomPublicChatMsgDecoration extends RecyclerView.ItemDecoration {

    private static final String logTag = RoomPublicChatMsgDecoration.class.getSimpleName();
    /**
     * A 1dp default in pixels, replaced by the constructor argument.
     */
    private int dividerHeight = (int) AndroidUnit.DP.toPx(1);

    public RoomPublicChatMsgDecoration(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LogUtils.log(logTag, new Object[]{"mDividerHeight=" + dividerHeight});
        outRect.top = dividerHeight;
    }
}
