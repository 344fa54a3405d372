/*
 * Shows a single-game card. bind stores the row and fills the title, description and background
 * image from the first entry of its game_info list. A tap anywhere on the card routes the activity
 * to that same entry's link. The item field is the state shared by bind and onClick, so a click
 * always acts on the row bound last.
 */
package com.wellara.trivia.mainpage.hall.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.mainpage.hall.model.GameInfo;
import com.wellara.trivia.mainpage.hall.model.HallCardItem;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.List;

public class HallGame1Holder extends BaseRecycleViewHolder<HallCardItem>
    implements View.OnClickListener {

    protected SimpleDraweeView picView;
    private TextView titleView;
    private TextView descView;
    protected Activity activity;

    /**
     * Set on every bind, including to null, and read by onClick.
     */
    protected HallCardItem item;

    public static HallGame1Holder create(LayoutInflater inflater, ViewGroup parent, Activity activity) {
        View covertView = inflater.inflate(R.layout.hall_game1_item, parent, false);
        HallGame1Holder holder = new HallGame1Holder(covertView, activity);
        return holder;
    }

    public HallGame1Holder(View covertView, Activity activity) {
        super(covertView);
        this.activity = activity;
        initViews();
    }

    protected void initViews() {
        picView = (SimpleDraweeView) findView(R.id.game_pic);
        titleView = (TextView) findView(R.id.tv_title);
        descView = (TextView) findView(R.id.tv_desc);

        // The whole card is the click target, not just the picture.
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void bind(HallCardItem item, int index) {
        this.item = item;
        // The field is already null when this returns, so a later click on a card bound to null
        // does nothing.
        if (this.item == null) {
            return;
        }

        renderGame();
    }

    protected void renderGame() {
        List<GameInfo> game_info = item.game_info;

        // Only index 0 is used. A null or empty list, or a null first entry, leaves the views with
        // whatever a recycled row showed before.
        if (!CollectionUtils.isEmpty(game_info)) {
            GameInfo gameInfo = game_info.get(0);
            if (gameInfo != null) {
                titleView.setText(gameInfo.getTitle());
                descView.setText(gameInfo.getDesc());
                ImageLoadUtils.loadImageOnly(gameInfo.getBgimage(), picView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any routing.
        if (ViewClickUtils.isFastDoubleClick(v)) {
            return;
        }

        // Without an activity or a bound row there is nothing to route from or to.
        if (activity == null
                || item == null
                ) {
            return;
        }

        List<GameInfo> game_info = item.game_info;
        if (!CollectionUtils.isEmpty(game_info)) {
            GameInfo gameInfo = game_info.get(0);
            if (gameInfo != null) {
                // The entry's link goes to DeepLinkRouter as is, with the activity as the starting
                // context.
                DeepLinkRouter.getInstance().route(activity, gameInfo.getLink());
            }
        }
    }
}
