/*
 * RecyclerView adapter that binds a list of winners to rows showing a portrait, a name and a bonus
 * amount in a bold typeface. setWinners stores the list without notifying, so the caller must
 * trigger a refresh itself. The item count equals the list size, and only the first position gets
 * a configurable left margin.
 */
package com.wellara.trivia.hq.goldfinger.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.model.HqResultWinnerModel;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.DraweeViewUtils;
import com.wellara.trivia.util.ImageUrlUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class BonusWinnersAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Stored as given by setWinners; a null list yields zero items.
     */
    private List<HqResultWinnerModel> winners;
    /**
     * Left margin in pixels, applied only to the item at position 0.
     */
    private int firstItemMargin = 0;
    /**
     * Loaded once in the constructor and applied to every bonus view as it is created.
     */
    private final Typeface typeface;

    public BonusWinnersAdapter(Context context) {
        this.context = context;
        typeface = TypefaceCache.getInstance().getDinBoldTypeface(context.getAssets());
    }

    public void setWinners(List<HqResultWinnerModel> list) {
        this.winners = list;
    }

    public void setFirstItemMargin(int px) {
        this.firstItemMargin = px;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bonus_barrage_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.portrait = (SimpleDraweeView) view.findViewById(R.id.portrait);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.bonusNum = (TextView) view.findViewById(R.id.bonus_num);
        holder.bonusNum.setTypeface(typeface);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An empty list returns early, which also keeps the modulo below from dividing by zero.
        if (winners.size() == 0) {
            return;
        }

        if (!(holder instanceof ViewHolder)) {
            return;
        }

        // Because getItemCount equals the list size, the modulo leaves the index unchanged; for
        // example, with 3 winners, position 2 maps to index 2.
        HqResultWinnerModel winnerInfo = winners.get(position % winners.size());
        if (winnerInfo == null) {
            return;
        }

        final ViewHolder viewHolder = (ViewHolder) holder;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // The margin is reset for every other position because holders are recycled; a holder
        // reused after showing item 0 would otherwise keep its margin.
        if (position == 0) {
            layoutParams.leftMargin = firstItemMargin;
        } else {
            layoutParams.leftMargin = 0;
        }

        // The text is cleared when the name is empty so that a recycled row does not show a
        // previous winner's name.
        if (!TextUtils.isEmpty(winnerInfo.name)) {
            viewHolder.name.setText(winnerInfo.name);
        } else {
            viewHolder.name.setText("");
        }

        viewHolder.bonusNum.setText(formatBonus(winnerInfo.bonus));

        // Requests a 100x100 variant of the portrait URL; when that is empty, the image is cleared
        // with a null Uri so a recycled row does not keep an old portrait.
        String originUrl = ImageUrlUtils.sizedImageUrl(winnerInfo.portrait, 100, 100);
        if (!TextUtils.isEmpty(originUrl)) {
            DraweeViewUtils.setImageUrl(viewHolder.portrait, originUrl, ImageRequest.CacheChoice.SMALL);
        } else {
            viewHolder.portrait.setImageURI((Uri) null);
        }
    }

    @Override
    public int getItemCount() {
        return winners != null ? winners.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView portrait;
        TextView name;
        TextView bonusNum;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Formats the amount with exactly two decimals using HALF_UP rounding; for example, 3.5f
     * becomes "3.50" and 0.125f becomes "0.13". The decimal separator follows the default locale.
     */
    private String formatBonus(float money) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(money);
    }

}
