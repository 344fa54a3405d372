/*
 * Wraps a UserListItemView as a recycler row holder and hands each bound item to it; create builds
 * the row view from the parent's context.
 */
package com.wellara.trivia.room.userlist;

import android.view.ViewGroup;

import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

public class UserListItemHolder extends BaseRecycleViewHolder {
    UserListItemView view;

    public UserListItemHolder(UserListItemView v) {
        super(v);
        view = v;
    }

    @Override
    public void bind(Object data, int position) {
        // Items that are not a UserModel are skipped, so the row keeps whatever it showed before.
        if (data instanceof UserModel) {
            view.setData((UserModel) data);
        }
    }

    public static BaseRecycleViewHolder create(ViewGroup parent) {
        return new UserListItemHolder(new UserListItemView(parent.getContext()));
    }
}
