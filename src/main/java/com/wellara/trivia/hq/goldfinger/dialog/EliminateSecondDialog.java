/*
 * A variant of the elimination share dialog whose share panel is revealed by a "share with
 * friends" button. Tapping the button slides the ShareItemsView up and fades the button out
 * together. The views are bound in initViews during base construction.
 */
package com.wellara.trivia.hq.goldfinger.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

public class EliminateSecondDialog extends EliminateShareDialog {

    private TextView titleView;
    private TextView questionView;
    private TextView optionView;
    private TextView numView;
    private TextView friendButton;
    private ProgressBar progressBar;

    public EliminateSecondDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_eliminate_second_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.share_title);
        questionView = (TextView) findViewById(R.id.tv_question);
        optionView = (TextView) findViewById(R.id.tv_option);
        numView = (TextView) findViewById(R.id.tv_num);

        friendButton = (TextView) findViewById(R.id.share_friend);
        // The dialog itself is the click listener, so taps on this button reach onClick below.
        friendButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The progress bar starts empty.
        progressBar.setProgress(0);
    }


    @Override
    public void onClick(View v) {
        // Calling super first keeps the base handling, so the close button still dismisses the
        // dialog.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share_friend:
                showSharePanel();
                break;
        }
    }

    private void showSharePanel() {

        // Setting alpha to 0 does not stop clicks, so the button is made unclickable to keep later
        // taps from restarting the animation.
        friendButton.setClickable(false);

        shareItemsView.setVisibility(View.VISIBLE);
        // The panel starts 92 dp below its resting place, converted to pixels, and moves to 0 over
        // 500 ms while the button's alpha goes from 1 to 0.
        int height = DimenUtil.dp2px(AppContext.getContext(), 92);
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(shareItemsView, "translationY", height, 0);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(friendButton, "alpha", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(fadeOut, slideUp);
        animatorSet.start();

    }
}
