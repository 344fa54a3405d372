/*
 * Abstract click-listening holder for public messages; its no-argument constructor passes a null
 * item view to BaseRecycleViewHolder.
 */
package com.wellara.trivia.room.publicmessage;

import android.view.View;

import com.wellara.trivia.message.publicChat.PublicMessage;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public abstract class MsgBaseViewHolder extends BaseRecycleViewHolder<PublicMessage> implements View.OnClickListener {

    protected MsgBaseViewHolder() {
        super(null);
    }
}
