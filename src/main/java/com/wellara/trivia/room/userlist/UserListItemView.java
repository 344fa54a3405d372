/*
 * Row view for one user: it inflates its own layout into itself, keeps the avatar and nickname
 * views, and setData fills them from a UserModel.
 */
package com.wellara.trivia.room.userlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.ImageLoadUtils;

public class UserListItemView extends LinearLayout{

    private TextView nickView;
    private SimpleDraweeView avatarView;
    public UserListItemView(@NonNull Context context) {
        super(context);
        nickView = null;
        avatarView = null;
        init();
    }

    public UserListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        nickView = null;
        avatarView = null;
        init();
    }

    public void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this makes the layout's views children of this LinearLayout, so the
        // findViewById lookups below find them.
        inflater.inflate(R.layout.item_userlist, this, true);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        nickView = (TextView) findViewById(R.id.tv_nick);
    }

    /**
     * Needs a non-null model and must run after init, since it dereferences data and both child
     * views.
     */
    public void setData(UserModel data){
        ImageLoadUtils.loadImageOnly(data.portrait, avatarView);
        nickView.setText(data.nick);
    }
}
