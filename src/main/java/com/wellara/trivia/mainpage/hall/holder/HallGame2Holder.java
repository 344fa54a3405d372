/*
 * Shows a two-game card. bind stores the row and fills two slots from the first and second entries
 * of its game_info list. Tapping either picture opens the matching entry's link through
 * DeepLinkRouter. The click handler reads the item stored by the last bind. Each picture's view id
 * decides which list index openGame uses.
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

public class HallGame2Holder extends BaseRecycleViewHolder<HallCardItem>
    implements View.OnClickListener {

    protected SimpleDraweeView pic1View;
    private TextView title1View;
    private TextView desc1View;

    protected SimpleDraweeView pic2View;
    private TextView title2View;
    private TextView desc2View;

    protected Activity activity;
    /**
     * Set on every bind, including to null, and read by openGame on click.
     */
    protected HallCardItem item;

    public static HallGame2Holder create(LayoutInflater inflater, ViewGroup parent, Activity activity) {
        View covertView = inflater.inflate(R.layout.hall_game2_item, parent, false);
        HallGame2Holder holder = new HallGame2Holder(covertView, activity);
        return holder;
    }

    public HallGame2Holder(View covertView, Activity activity) {
        super(covertView);
        this.activity = activity;
        initViews();
    }

    protected void initViews() {
        pic1View = (SimpleDraweeView) findView(R.id.game1_pic);
        title1View = (TextView) findView(R.id.tv_title1);
        desc1View = (TextView) findView(R.id.tv_desc1);

        pic2View = (SimpleDraweeView) findView(R.id.game2_pic);
        title2View = (TextView) findView(R.id.tv_title2);
        desc2View = (TextView) findView(R.id.tv_desc2);

        // Only the two pictures react to taps, not the text or the card itself.
        pic1View.setOnClickListener(this);
        pic2View.setOnClickListener(this);
    }

    @Override
    public void bind(HallCardItem item, int index) {
        this.item = item;
        // The field is already null when this returns, so openGame ignores later taps on this
        // card.
        if (this.item == null) {
            return;
        }

        renderGames();
    }

    protected void renderGames() {
        List<GameInfo> game_info = item.game_info;
        // A null or empty list leaves both slots with whatever a recycled row showed.
        if (CollectionUtils.isEmpty(game_info)) {
            return;
        }

        GameInfo gameInfo = game_info.get(0);
        // The second slot is filled only after the first entry is non-null. A null first entry
        // skips both slots even when a second entry exists.
        if (gameInfo != null) {
            title1View.setText(gameInfo.getTitle());
            desc1View.setText(gameInfo.getDesc());
            ImageLoadUtils.loadImageOnly(gameInfo.getBgimage(), pic1View);

            // With a single entry, slot two keeps its earlier content, while tapping its picture
            // still goes through the bounds check in openGame.
            if (game_info.size() >= 2) {
                GameInfo gameInfo2 = game_info.get(1);
                if (gameInfo2 != null) {
                    title2View.setText(gameInfo2.getTitle());
                    desc2View.setText(gameInfo2.getDesc());
                    ImageLoadUtils.loadImageOnly(gameInfo2.getBgimage(), pic2View);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the view id is checked.
        if (ViewClickUtils.isFastDoubleClick(v)) {
            return;
        }

        // The view id picks the entry: a tap on game2_pic opens index 1, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.game1_pic:
                openGame(0);
                break;
            case R.id.game2_pic:
                openGame(1);
                break;
            default:
                break;
        }
    }

    private void openGame(int index) {
        if (activity == null || item == null) {
            return;
        }
        List<GameInfo> game_info = item.game_info;
        if (CollectionUtils.isEmpty(game_info)) {
            return;
        }
        // The index is checked against the current list; for example, a one-entry list with index
        // 1 gives 1 >= 1 and returns without routing.
        if (index < 0 || index >= game_info.size()) {
            return;
        }
        GameInfo gameInfo = game_info.get(index);
        // A null entry at a valid index is skipped silently.
        if (gameInfo != null) {
            DeepLinkRouter.getInstance().route(activity, gameInfo.getLink());
        }
    }
}
