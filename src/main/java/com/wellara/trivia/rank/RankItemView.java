/*
 * One row of a ranking list: rank number, avatar, nickname and reward amount. Callers set the rank
 * with setRank and the rest with setRankData.
 */
package com.wellara.trivia.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.rank.entity.RankItemModel;
import com.wellara.trivia.util.ImageLoadUtils;

import java.text.DecimalFormat;

/**
 * 单独一个rank item view
 * 包括左边的名次，中间的用户数据，右边的金额。
 */

public class RankItemView extends LinearLayout {



    private TextView rankView;
    private SimpleDraweeView headView;
    private TextView nickView;
    private TextView moneyView;


    public RankItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RankItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    public void initView()
    {
        // Passing true attaches the item_rank views straight into this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_rank,this,true);
        rankView = (TextView)findViewById(R.id.tv_rank);
        headView = (SimpleDraweeView)findViewById(R.id.iv_head);
        nickView = (TextView)findViewById(R.id.tv_nick);
        moneyView = (TextView)findViewById(R.id.tv_money);
    }

    public void setRank(String rank)
    {
        rankView.setText(rank);
    }

    /**
     * A null model or null user_info gives an empty nickname and an empty portrait url instead of
     * throwing. The money text still always starts with "¥ ".
     */
    public void setRankData(RankItemModel rankData)
    {
        String nick = "";
        String portrait="";
        if(rankData != null &&  rankData.user_info != null)
        {
            nick = rankData.user_info.nick;
            portrait = rankData.user_info.portrait;
        }
        nickView.setText(nick);
        // The "0.00" pattern always keeps two decimals: a reward of 12.5 shows "¥ 12.50" and 3
        // shows "¥ 3.00". A null model shows just "¥ ".
        DecimalFormat df = new DecimalFormat("0.00");
        String money = rankData != null ? df.format(rankData.reward) : "";
        moneyView.setText("¥ "+money);

        ImageLoadUtils.loadImage(portrait,headView,0);
    }
}
