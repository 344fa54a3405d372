/*
 * Renders one answer option of a quiz question as a row with answer text, a count label and a
 * colored bar. An integer status drives the row's look and whether it can be clicked. setData
 * binds the model and styles the text through the shared QuestionStateManager. setStatus then
 * picks a look, and for statuses 4, 5 and 6 it sizes the bar by the share of accept_num over
 * total, which getRatio computes. Call setData before setStatus, since the count text and the bar
 * ratio read the stored model.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.QuestionStateManager;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionItemModel;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

public class OptionView extends CustomBaseViewFrameLayout {
    private TextView answerText;

    private TextView numText;

    private View colorBar;

    /**
     * Starts at 3, the value whose branch shows the plain idle look, but no styling is applied
     * until setStatus runs.
     */
    private int status = 3;

    private HqQuestionItemModel itemModel;

    /**
     * Fallback bar width: the screen width minus 20dp on each side, read once per instance. For
     * example, a 1080px screen at density 3 gives 1080 - 2 × 60 = 960px. Math.max picks it
     * whenever getWidth() is smaller, including the 0 returned before layout.
     */
    private int minWidth = DisplayUtil.getScreenWidth(AppContext.getContext()) - DimenUtil.dp2px(AppContext.getContext(), 20) * 2;

    public OptionView(@NonNull Context context) {
        super(context);
    }

    public OptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected int getLayoutId() {
        return R.layout.layout_answer_option_item;
    }

    @Override protected void initView() {
        // The row starts unclickable; only statuses 1, 7 and 8 make it clickable.
        setClickable(false);
        colorBar = findViewById(R.id.color_bar);
        answerText = (TextView) findViewById(R.id.tv_answer);
        numText = (TextView) findViewById(R.id.tv_num);
    }

    /**
     * A null model is still stored, so getItemModelId then returns null, but the displayed text is
     * left unchanged. The count label is cleared here and is filled again only by statuses 4, 5
     * and 6.
     */
    public void setData(HqQuestionItemModel content) {
        this.itemModel = content;
        if (this.itemModel != null) {
            answerText.setText(content.content);
            QuestionStateManager.getInstance().applyStyle(answerText);
            numText.setText("");
        }
    }

    public int getNowType() {
        return status;
    }

    public String getItemModelId() {
        return itemModel == null ? null : itemModel.id;
    }

    /**
     * Each branch sets the bar and count visibility, the text color, and the selected and
     * clickable state itself, so the result does not depend on the previous status.
     */
    public void setStatus(int status) {
        this.status = status;
        switch (this.status) {
            // Statuses 1, 7 and 8 share the only selectable, clickable look, with the bar and the
            // count hidden.
            case 1:
            case 7:
            case 8:
                colorBar.setVisibility(View.GONE);
                numText.setVisibility(View.GONE);
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_31));
                setClickable(true);
                setSelected(true);
                break;
            case 2:
                numText.setVisibility(View.GONE);
                colorBar.clearAnimation();
                colorBar.setVisibility(View.VISIBLE);
                answerText.setTextColor(AppContext.getResources().getColor(R.color.inke_color_12));
                colorBar.setBackgroundResource(R.drawable.shape_bg_answer_item_choose);
                (((FrameLayout.LayoutParams) colorBar.getLayoutParams())).width = Math.max(getWidth(), minWidth);
                // Fades the bar in from transparent to opaque over 300 ms, speeding up toward the
                // end.
                ObjectAnimator animator = ObjectAnimator.ofFloat(colorBar, "alpha", 0f, 1f);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(300);
                animator.start();
                setSelected(false);
                setClickable(false);
                break;
            case 3:
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_32));
                colorBar.setVisibility(View.GONE);
                numText.setVisibility(View.GONE);
                setSelected(false);
                setClickable(false);
                break;
            case 4:
                numText.setVisibility(View.VISIBLE);
                if (itemModel != null) {
                    numText.setText(itemModel.accept_num);
                }
                colorBar.clearAnimation();
                colorBar.setVisibility(View.VISIBLE);
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_31));
                colorBar.setBackgroundResource(R.drawable.shape_bg_answer_item_correct);
                (((FrameLayout.LayoutParams) colorBar.getLayoutParams())).width = (int) (Math.max(getWidth(), minWidth) * getRatio());
                setSelected(false);
                setClickable(false);
                break;
            case 5:
                numText.setVisibility(View.VISIBLE);
                if (itemModel != null) {
                    numText.setText(itemModel.accept_num);
                }
                colorBar.clearAnimation();
                colorBar.setVisibility(View.VISIBLE);
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_31));
                // This background is the only difference from status 4.
                colorBar.setBackgroundResource(R.drawable.shape_bg_answer_item_fault_my);
                (((FrameLayout.LayoutParams) colorBar.getLayoutParams())).width = (int) (Math.max(getWidth(), minWidth) * getRatio());
                setSelected(false);
                setClickable(false);
                break;
            case 6:
                numText.setVisibility(View.VISIBLE);
                if (itemModel != null) {
                    numText.setText(itemModel.accept_num);
                }
                colorBar.clearAnimation();
                colorBar.setVisibility(View.VISIBLE);
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_31));
                // This status takes a plain color resource as the bar background instead of a
                // shape drawable.
                colorBar.setBackgroundResource(R.color.base_ft_color_30);
                (((FrameLayout.LayoutParams) colorBar.getLayoutParams())).width = (int) (Math.max(getWidth(), minWidth) * getRatio());
                setSelected(false);
                setClickable(false);
                break;
            // Any status not listed above gets the same look as status 3.
            default:
                answerText.setTextColor(AppContext.getResources().getColor(R.color.base_ft_color_32));
                colorBar.setVisibility(View.GONE);
                numText.setVisibility(View.GONE);
                setSelected(false);
                setClickable(false);
                break;
        }
    }

    /**
     * Returns accept_num / total as a float, or 0 when the model is missing, either string is
     * empty, total is not positive or accept_num is negative. There is no upper clamp, so an
     * accept_num above total yields a ratio above 1.
     */
    private float getRatio() {
        float ratio = 0;
        if (itemModel != null) {
            if (!TextUtils.isEmpty(itemModel.accept_num) && !TextUtils.isEmpty(itemModel.total)) {
                int accept_num = 0;
                // A parse failure on either field sets total to 0, so the ratio stays 0 and there
                // is no division by zero.
                int total = 1;
                try {
                    accept_num = Integer.parseInt(itemModel.accept_num);
                    total = Integer.parseInt(itemModel.total);
                } catch (Exception e) {
                    e.printStackTrace();
                    total = 0;
                }
                if (total > 0 && accept_num >= 0) {
                    ratio = (accept_num * 1.0f) / (total * 1.0f);
                }
            }
        }
        return ratio;
    }
}
