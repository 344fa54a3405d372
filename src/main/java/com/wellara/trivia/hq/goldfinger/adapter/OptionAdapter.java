/*
 * RecyclerView adapter for answer options, where each row is an OptionView bound to an
 * HqQuestionItemModel taken from the base adapter's getData. A tap on an option is forwarded to
 * the registered OnOptionClickListener with the model and position last bound to that holder.
 */
package com.wellara.trivia.hq.goldfinger.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionItemModel;
import com.wellara.trivia.hq.goldfinger.view.OptionView;
import com.quavatro.ingkee.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

public class OptionAdapter extends BaseRecyclerAdapter {

    private OnOptionClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts the holder to BaseRecycleViewHolder without a check before delegating.
        bindOptionHolder((BaseRecycleViewHolder) holder, position);
    }

    public OptionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup group, int viewType) {
        return new BaseHolder(inflater.inflate(R.layout.layout_option_item, group, false));
    }

    /**
     * Skips binding when the data is null or empty, when num is out of range, or when the model is
     * null, which leaves the holder showing whatever it showed before; for example, with 4 items,
     * num 4 returns early.
     */
    public void bindOptionHolder(BaseRecycleViewHolder holder, int num) {

        List<HqQuestionItemModel> data = getData();

        if (data == null || data.size() == 0) {
            return;
        }

        if (num > data.size() - 1) {
            return;
        }

        HqQuestionItemModel model = data.get(num);

        if (model == null) {
            return;
        }

        holder.bindData(model, num);
    }

    public void setOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped option's model and the position it was bound at.
     */
    public interface OnOptionClickListener {
        void onOptionClick(HqQuestionItemModel data, int position);
    }

    class BaseHolder extends BaseRecycleViewHolder<HqQuestionItemModel> {

        private OptionView optionView;
        /**
         * Updated on every bind so that the click handler reads the current model rather than the
         * one present when the holder was created.
         */
        private HqQuestionItemModel data;
        private int position;

        public BaseHolder(View v) {
            super(v);
            optionView = (OptionView) v.findViewById(R.id.option);
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setOptionClickListener also takes
                    // effect for holders that already exist.
                    if (OptionAdapter.this.listener != null) {
                        OptionAdapter.this.listener.onOptionClick(data, position);
                    }
                }
            });
        }

        @Override
        public void bindData(HqQuestionItemModel data, int position) {
            this.position = position;
            this.data = data;
            // A null model still updates data and position, but the OptionView keeps its previous
            // content and status.
            if (data == null) {
                return;
            }
            optionView.setData(this.data);
            // The option's visual state comes from the model's type field.
            optionView.setStatus(this.data.type);

        }
    }
}
