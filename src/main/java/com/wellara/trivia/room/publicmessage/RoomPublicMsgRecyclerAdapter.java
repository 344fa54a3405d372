/*
 * Binds public chat messages to rows in a RecyclerView. Each message's type field selects the view
 * type, and type 1 builds a PublicMsgViewHolder from the shared chat layout. onBindViewHolder
 * routes through bindViewHolder, which guards the bind. The holder renders the sender's nickname
 * as a colored prefix before the message text.
 */
package com.wellara.trivia.room.publicmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.trivia.R;
import com.wellara.trivia.message.publicChat.PublicMessage;
import com.wellara.trivia.util.TextSpanUtils;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class RoomPublicMsgRecyclerAdapter extends BaseRecyclerAdapter {

    private static final String logTag = RoomPublicMsgRecyclerAdapter.class.getSimpleName();
    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts to the base holder so binding goes through the guarded bindViewHolder below.
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    public RoomPublicMsgRecyclerAdapter(Context context) {
        super(context);
    }

    @Override public int getItemViewType(int position) {
        // Returns 0 for an empty list or a null message, otherwise the message's own type; only
        // type 1 gets a holder in createItemViewHolder.
        int type = 0;
        if (CollectionUtils.isEmpty(this.getData())) {
            type = 0;
        } else {
            PublicMessage chatMsg = (PublicMessage) getItem(position);
            type = chatMsg == null ? 0 : chatMsg.type;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int type) {
        BaseRecycleViewHolder viewHolder = null;
        // Type 1 yields a chat holder; every other type, including the 0 returned for empty data,
        // leaves viewHolder null.
        switch (type) {
            case 1:
                viewHolder = new PublicMsgViewHolder(inflateItemView(parent, RoomMsgBaseViewHolder.publicChatLayout));
                break;
            default:
                break;
        }

        return viewHolder;
    }

    private View inflateItemView(ViewGroup parent, int layoutId) {
        // Passes the parent so the row's XML layout params resolve, but attachToRoot is false
        // because RecyclerView attaches item views itself.
        return inflater.inflate(layoutId, parent, false);
    }

    /**
     * Skips a null holder and an empty list. An exception thrown while binding is caught here so
     * a single bad message does not crash the list.
     */
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        getItemViewType(position);
        if (holder != null) {
            try {
                if (!CollectionUtils.isEmpty(getData())) {
                    holder.bindData(getData().get(position), position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PublicMsgViewHolder extends RoomMsgBaseViewHolder {

        public PublicMsgViewHolder(View view) {
            super(view);
        }

        @Override protected void initViews() {
            super.initViews();
        }

        @Override
        public void bindData(PublicMessage data, int pos) {
            super.bindData(data, pos);
            if (data != null) {
                // Without a sender, both nickname and prefix are empty and only the content is
                // shown; with nick Ann and content hi, the text is Ann: hi and the span from 0 to
                // 3 colors Ann.
                String nickname = data.fromUser != null ? data.fromUser.nick : "";
                String prefix = data.fromUser != null ? nickname + ": " : "";
                // A null content is appended as the text null by string concatenation.
                String content = prefix + data.content;
                int color = resolveColor(R.color.msg_username);
                TextSpanUtils.setStyledText(contentText, content, 0, nickname.length(), color, true, 13);
            }
        }
    }

    /**
     * Empties the bitmapCache map.
     */
    public void clearBitmapCache() {
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }


    @ColorInt
    protected static int resolveColor(@ColorRes int resId) {
        return ContextCompat.getColor(AppContext.getAppContext(), resId);
    }

}
