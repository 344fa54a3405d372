/*
 * Binds a list of BonusLowerInfoEntity rows to a RecyclerView, one row per entry, showing avatar,
 * nickname, friend count, reward and time. setData swaps the list and redraws everything. The row
 * count comes from the list size, and each bind reads its row by adapter position.
 */
package com.wellara.trivia.share_bonus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.share_bonus.entity.BonusLowerInfoEntity;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.TypefaceCache;

import java.text.DecimalFormat;
import java.util.List;

public class BonusRelationAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BonusLowerInfoEntity> lowerInfos;
    /**
     * Loaded once per adapter and set on the gain and intro views of every new holder.
     */
    private final Typeface typeface;

    public BonusRelationAdapter(Context context) {
        this.context = context;
        typeface = TypefaceCache.getInstance().getDinBoldTypeface(this.context.getAssets());
    }

    /**
     * Keeps the list itself (null = no rows) and redraws.
     */
    public void setData(List<BonusLowerInfoEntity> lowerInfos) {
        // The adapter keeps the caller's list, so later changes to it show only after another
        // setData or notify call.
        this.lowerInfos = lowerInfos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are looked up once per holder here, so binds need no findViewById.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bonus_info_layout, parent, false);
        InfoViewHolder holder = new InfoViewHolder(view);
        holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.introView = (TextView) view.findViewById(R.id.intro);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.gainView = (TextView) view.findViewById(R.id.gain);
        holder.gainView.setTypeface(typeface);
        holder.introView.setTypeface(typeface);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InfoViewHolder) {
            int index = holder.getAdapterPosition();
            // Guards against a null list and against a position past the end of a list changed
            // since layout.
            if (lowerInfos != null && index < lowerInfos.size()) {
                BonusLowerInfoEntity lowerInfo = lowerInfos.get(index);
                if (lowerInfo != null && lowerInfo.user != null) {
                    InfoViewHolder viewHolder = (InfoViewHolder) holder;
                    ImageLoadUtils.loadImage(lowerInfo.user.portrait, viewHolder.avatarView, R.drawable.default_avatar);
                    setTextIfNotEmpty(lowerInfo.user.nick, viewHolder.nameView);
                    // String.valueOf never yields empty text, so introView always shows the
                    // friends value.
                    setTextIfNotEmpty(String.valueOf(lowerInfo.friends), viewHolder.introView);
                    // Reward gets a plus sign and two decimals: 3 becomes "+3.00" and 0.5 becomes
                    // "+0.50".
                    setTextIfNotEmpty("+" + new DecimalFormat("0.00").format(lowerInfo.reward), viewHolder.gainView);
                    setTextIfNotEmpty(lowerInfo.time, viewHolder.timeView);
                }
            }
        }
    }

    /**
     * Null or empty text clears the TextView.
     */
    private void setTextIfNotEmpty(String text, TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, matching the null check in onBindViewHolder.
        return lowerInfos != null ? lowerInfos.size() : 0;
    }

    /**
     * Plain field holder; onCreateViewHolder fills the fields.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView introView;
        TextView timeView;
        TextView gainView;

        InfoViewHolder(View itemView) {
            super(itemView);
        }
    }

}
