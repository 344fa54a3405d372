/*
 * A header for the overall ranking that inflates layout_rank_header into itself and keeps its week
 * and all-time title TextViews.
 */
package com.wellara.trivia.rank;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;

/**
 * 总排行榜头部的view
 */

public class RankHeaderView extends LinearLayout {
    private TextView weekTitle;
    private TextView allTitle;
    public RankHeaderView(Context context) {
        super(context);
        initView();
    }

    public RankHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        // With a non-null root and no attach flag, inflate attaches the layout's views to this
        // LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_rank_header,this);
        weekTitle = (TextView)findViewById(R.id.tv_title_week);
        allTitle = (TextView)findViewById(R.id.tv_title_all);


    }
}
