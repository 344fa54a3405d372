/*
 * Shows the bonus panel in two states that share the title and description texts. showSituation
 * shows the current average bonus and how many players remain, using the large running number.
 * showResult shows a round where nobody won, hiding that number and showing the no-bonus view with
 * next round's pool. Each of them switches the visibility of the other state's views.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.GoldfingerTracker;
import com.wellara.trivia.hq.goldfinger.model.HqBonusSituationModel;
import com.wellara.trivia.hq.goldfinger.model.HqResultMessageModel;
import com.wellara.trivia.util.TypefaceCache;
import com.quavatro.ingkee.base.utils.AppContext;

public class BonusSituationView extends FrameLayout {
    private TextView titleText;
    private TextView topDescText;
    private NumberRunningTextView personNumText; // 大数字,奖金额
    private NumberRunningTextView personNumNextText; // 没人拿到红包,下期累计奖金额
    private TextView bottomDescText;
    private LinearLayout noneBonusView;

    public BonusSituationView(Context context) {
        super(context);
        initViews();
    }

    public BonusSituationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BonusSituationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.bonus_situation_layout, this, true);
        personNumText = (NumberRunningTextView) findViewById(R.id.person_num);
        personNumNextText = (NumberRunningTextView) findViewById(R.id.person_num_next);
        titleText = (TextView) findViewById(R.id.title);
        topDescText = (TextView) findViewById(R.id.top_description);
        bottomDescText = (TextView) findViewById(R.id.bottom_description);
        noneBonusView = (LinearLayout) findViewById(R.id.none_bonus_view);
        setClickable(true);
        TypefaceCache fm = TypefaceCache.getInstance();
        Typeface tf = fm.getDinBoldTypeface(getContext().getAssets());
        personNumText.setTypeface(tf);
        personNumNextText.setTypeface(tf);
    }


    /**
     * A null model leaves the panel unchanged. Otherwise it shows the large number, hides the
     * no-bonus view, and formats survivor_num into the remaining-players text.
     */
    public void showSituation(HqBonusSituationModel bonusSituation) {
        if (bonusSituation == null) {
            return;
        }
        personNumText.setVisibility(VISIBLE);
        // Reset to "0" on every call before the new amount is set.
        personNumText.setContent("0");
        noneBonusView.setVisibility(GONE);
        personNumText.setContent(String.valueOf(bonusSituation.bonus_avg));
        titleText.setText(AppContext.getString(R.string.bonus_introduce));
        topDescText.setText(AppContext.getString(R.string.current_bonus_situation));
        String bottomDesc = String.format(AppContext.getString(R.string.hq_remain_person_num), bonusSituation.survivor_num);
        bottomDescText.setText(bottomDesc);
        GoldfingerTracker.getInstance().onBonusSituationShown();
    }


    /**
     * A null result leaves the panel unchanged. An empty top_text or bottom_text keeps whatever
     * text was there before, such as the text written by showSituation. The next-round number
     * stays "0" unless bonus_pool.next_round is non-empty.
     */
    public void showResult(HqResultMessageModel result) {
        if (result == null) {
            return;
        }
        personNumNextText.setContent("0"); // 没人拿到红包时数字的默认值
        // Stops the large number before hiding it, because this state shows the next-round number
        // instead.
        personNumText.stopRunning();
        personNumText.setVisibility(GONE);
        noneBonusView.setVisibility(VISIBLE);
        titleText.setText(AppContext.getString(R.string.none_bonus_today));
        if (!TextUtils.isEmpty(result.top_text)) {
            topDescText.setText(result.top_text);
        }
        if (!TextUtils.isEmpty(result.bottom_text)) {
            bottomDescText.setText(result.bottom_text);
        }
        if (result.bonus_pool != null && !TextUtils.isEmpty(result.bonus_pool.next_round)) {
            personNumNextText.setContent(result.bonus_pool.next_round);
        }

    }

}
