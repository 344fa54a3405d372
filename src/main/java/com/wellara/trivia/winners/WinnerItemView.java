/*
 * Winner tile that inflates its own layout and shifts its content vertically. The shift depends on
 * how many tiles have been created so far, so tiles in a horizontal list appear staggered. setData
 * fills in the amount, nickname and avatar.
 */
package com.wellara.trivia.winners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.room.model.TriviaGameResultModel;
import com.wellara.trivia.util.ImageLoadUtils;
import com.quavatro.ingkee.base.ui.util.DimenUtil;

import java.text.DecimalFormat;

public class WinnerItemView extends FrameLayout {

    private TextView moneyText;
    private TextView nickText;
    private SimpleDraweeView headImage;

    // counts created items so that consecutive items get staggered vertical offsets
    private static int instanceCount = 0;
    private int screenWidth;
    private int itemHeight;
    private int itemOffset;

    public WinnerItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_winner, this);
        moneyText = (TextView) findViewById(R.id.tv_money);
        nickText = (TextView) findViewById(R.id.tv_nick);
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);

        // Measuring with unspecified specs gives the layout's natural height, which is the base of
        // the shift below.
        this.measure(0, 0);
        itemHeight = getMeasuredHeight();

        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

        screenWidth = DimenUtil.getScreenWidth(getContext());
        itemOffset = DimenUtil.dp2px(getContext(), 60.0F);
        // Offsets repeat every four tiles: half the screen width, plus 60dp, unchanged, then minus
        // 60dp. For example, with a width of 1080 px, 60dp = 180 px and a height of 300 px,
        // scrollY comes out as -240, -420, -240 and -60, moving the content down by those amounts.
        int offset = screenWidth / 2;
        if (instanceCount % 4 == 0) {
            offset -= 0;
        } else if (instanceCount % 4 == 1) {
            offset += itemOffset;
        } else if (instanceCount % 4 == 2) {
            offset += 0;
        } else {
            offset -= itemOffset;
        }

        this.scrollTo(0, itemHeight - offset);
        // The counter is static and only grows. The pattern therefore follows creation order
        // across all tiles, not adapter position, and a recycled tile keeps its original shift.
        instanceCount++;

    }

    public void setData(TriviaGameResultModel.Winners winner) {
        if (winner != null) {
            DecimalFormat format = new DecimalFormat("0.0");
            // The amount is shown with one decimal, for example bones 12.36 shows "+12.4". A null
            // winner leaves the tile unchanged.
            moneyText.setText("+" + format.format(winner.bones));
            String nick = winner.name;
            String headUrl = winner.portrait;
            nickText.setText(nick);
            ImageLoadUtils.loadImageInDp(headUrl, headImage, R.drawable.default_head_1, 60, 60);
        }
    }
}
