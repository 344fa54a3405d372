/*
 * Recycler adapter for the user list: every position gets a UserListItemHolder whatever the view
 * type, and binding passes the base adapter's item at that position to the holder.
 */
package com.wellara.trivia.room.userlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class UserListRecyclerAdapter extends BaseRecyclerAdapter {

    @Override
    public BaseRecycleViewHolder createHolder(ViewGroup vg, int type) {
        // The type argument is ignored, so all rows share one layout.
        return UserListItemHolder.create(vg);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseRecycleViewHolder) viewHolder , i);
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        ((UserListItemHolder) holder).bind(getItem(position) ,position);
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty rather than failing.
        return data ==  null ? 0 : data.size();
    }

    public UserListRecyclerAdapter(Context context){
        super(context);
    }
}
