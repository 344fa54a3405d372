/*
 * Base holder for a public chat row: on construction it finds the content TextView and limits its
 * width, and bindData only keeps the message for subclasses to render.
 */
package com.wellara.trivia.room.publicmessage;

import android.view.View;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.AppContext;

public class RoomMsgBaseViewHolder extends BaseRecycleViewHolder<PublicMessage> {

    public static int publicChatLayout = R.layout.cell_room_publicchat;
    protected TextView contentText;
    protected PublicMessage message;

    public RoomMsgBaseViewHolder(View itemView) {
        super(itemView);
        // initViews runs from the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        initViews();
    }

    /**
     * TextView设置以及contentText大小设置
     */
    protected void initViews() {
        contentText = (TextView) findView(R.id.txt_chat_content);
        // A mask of 0 turns off automatic linking, so URLs or numbers in chat text stay plain.
        contentText.setAutoLinkMask(0);
        int width = AppContext.getDisplayMetrics().widthPixels > AppContext.getDisplayMetrics().heightPixels ? AppContext.getDisplayMetrics().heightPixels : AppContext.getDisplayMetrics().widthPixels;
        final int maxWidth = (int) (width * 0.75f);
        // Caps the text at half the screen width; on a 1080px-wide screen that is 540px.
        contentText.setMaxWidth(DimenUtil.getScreenWidth(getContext()) / 2);

    }

    @Override public void bindData(PublicMessage message, int pos) {
        this.message = message;
    }
}
