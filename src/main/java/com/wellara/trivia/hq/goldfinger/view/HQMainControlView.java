/*
 * Hosts up to three panels (bonus situation, winners list, option sheet) and animates them against
 * a separate player view that is only referenced, never added as a child. Each setter swaps in a
 * panel, and each show/hide call runs one 500 ms animation: the panel slides vertically while the
 * player view scales between full size and a computed factor. All animations share one
 * animatorSet, so starting one cancels any running one. setActivity and setPlayerView must both
 * have been called first, or no animation runs at all.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.wellara.trivia.hq.goldfinger.GameActionHelper;
import com.wellara.trivia.hq.goldfinger.GoldfingerViewControl;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;

public class HQMainControlView extends RelativeLayout implements GoldfingerViewControl.ViewCallback {
    
    
    /**
     * Used only to read the content view's height for the scale and pivot math; while null,
     * animateView and resetPlayerAnimation return early.
     */
    private Activity activity;
    
    /**
     * Holds the one animation in flight; animateView and resetPlayerAnimation cancel it first, so
     * only the latest show or hide takes effect.
     */
    private AnimatorSet animatorSet;
    
    // 奖金布局
    private BonusSituationView bonusSituationView;
    // 中奖名单布局
    private BonusWinnersView bonusWinnersView;
    
    // 选项底部布局
    private OptionSheetView optionSheetView;
    
    // 用户的view
    private View playerView;
    
    public HQMainControlView(Context context) {
        super(context);
    }
    
    
    public HQMainControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setActivity(Activity contextActivity) {
        this.activity = contextActivity;
    }
    
    
    /**
     * Replaces any earlier situation panel, so there is at most one through this field; the new
     * view is appended last and therefore drawn above earlier children.
     */
    @Override
    public void setSituationView(BonusSituationView view) {
        if (null != bonusSituationView) {
            removeView(bonusSituationView);
        }
        bonusSituationView = view;
        addView(bonusSituationView);
    }
    
    @Override
    public void setWinnersView(BonusWinnersView view) {
        if (null != bonusWinnersView) {
            removeView(bonusWinnersView);
        }
        bonusWinnersView = view;
        addView(bonusWinnersView);
    }
    
    @Override
    public void setOptionSheetView(OptionSheetView view) {
        if (null != optionSheetView) {
            removeView(optionSheetView);
        }
        optionSheetView = view;
        addView(optionSheetView);
    }
    
    
    /**
     * hideAll runs first so that at most one panel is visible; the chosen panel then slides in
     * while the player view shrinks.
     */
    @Override
    public void showSituation() {
        hideAll();
        if (null != bonusSituationView) {
            bonusSituationView.setVisibility(View.VISIBLE);
            animateView(bonusSituationView, true, bonusSituationView.getClass().getSimpleName());
        }
    }
    
    @Override
    public void showWinners() {
        hideAll();
        if (null != bonusWinnersView) {
            bonusWinnersView.setVisibility(View.VISIBLE);
            animateView(bonusWinnersView, true, bonusWinnersView.getClass().getSimpleName());
        }
        
    }
    
    @Override
    public void showOptionSheet() {
        hideAll();
        if (null != optionSheetView) {
            optionSheetView.setVisibility(View.VISIBLE);
            animateView(optionSheetView, true, optionSheetView.getClass().getSimpleName());
            // Fires only when an option sheet has been set, right after its slide-in animation
            // starts.
            GameActionHelper.getInstance().onOptionSheetShown();
        }
        
    }
    
    /**
     * Unlike show, this does not call hideAll; the panel only becomes GONE when the slide-out
     * finishes, and stays visible if animateView returns early.
     */
    @Override
    public void hideSituation() {
        if (null != bonusSituationView) {
            animateView(bonusSituationView, false, bonusSituationView.getClass().getSimpleName());
        }
    }
    
    @Override
    public void hideWinners() {
        if (null != bonusWinnersView) {
            animateView(bonusWinnersView, false, bonusWinnersView.getClass().getSimpleName());
        }
        
    }
    
    @Override
    public void hideOptionSheet() {
        if (null != optionSheetView) {
            animateView(optionSheetView, false, optionSheetView.getClass().getSimpleName());
        }
    }
    
    /**
     * Removes every BonusWinnersView child, not only the one held in bonusWinnersView; that field
     * keeps its reference afterwards.
     */
    @Override
    public void removeWinnersViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (null != view && view instanceof BonusWinnersView) {
                removeView(view);
            }
        }
    }
    
    @Override
    public void setPlayerView(View view) {
        this.playerView = view;
    }
    
    /**
     * Hides instantly without animating, and leaves the player view's scale unchanged.
     */
    @Override
    public void hideAll() {
        if (null != bonusWinnersView) {
            bonusWinnersView.setVisibility(GONE);
        }
        if (null != optionSheetView) {
            optionSheetView.setVisibility(GONE);
        }
        if (null != bonusSituationView) {
            bonusSituationView.setVisibility(GONE);
        }
    }
    
    /**
     * Restores the player view to full size first, then detaches every child panel.
     */
    @Override
    public void clearAll() {
        resetPlayerAnimation();
        removeAllViews();
    }
    
    
    private void animateView(final View view, final boolean show, String tag) {
        if (null != animatorSet) animatorSet.cancel();
        if (null == playerView || null == activity) return;
        // 获取view的高度
        view.measure(0, 0);
        int viewHeight = view.getMeasuredHeight();
        if (viewHeight == 0) {
            viewHeight = DimenUtil.dp2px(AppContext.getAppContext(), 410.0f);
        }
            
        // 获取屏幕减去所有UI的高度
        int screenHeight = Math.max(activity.findViewById(android.R.id.content).getHeight(),
                (AppContext.getDisplayInfo().getScreenHeight() - DisplayUtil.getStatusBarHeight(AppContext.getAppContext())));
            
        // 获取缩放比例
        float scale = (1.0f - (DimenUtil.dp2px(AppContext.getAppContext(), 410.0f) * 1.0f / screenHeight)) * 0.8f;
            
        playerView.clearAnimation();
        view.clearAnimation();
            
        // The pivot is given in the player view's own coordinates: 5 dp from the screen's right
        // edge and 70 dp above the bottom of screenHeight, so scaling pulls the player view toward
        // that point.
        playerView.setPivotX(DisplayUtil.getScreenWidth(AppContext.getAppContext()) - DimenUtil.dp2px(AppContext.getAppContext(), 5.0f));
        playerView.setPivotY(screenHeight - DimenUtil.dp2px(AppContext.getAppContext(), 70.0f));
            
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX, scaleY, animator;
            
        // Show moves the panel from one full height above its laid-out position down to 0 while
        // the player view goes from 1 to scale; hide runs both in reverse.
        if (show) {
            scaleX = ObjectAnimator.ofFloat(playerView, "scaleX", 1f, scale);
            scaleY = ObjectAnimator.ofFloat(playerView, "scaleY", 1f, scale);
            animator = ObjectAnimator.ofFloat(view, "translationY", -viewHeight, 0);
        } else {
            scaleX = ObjectAnimator.ofFloat(playerView, "scaleX", scale, 1f);
            scaleY = ObjectAnimator.ofFloat(playerView, "scaleY", scale, 1f);
            animator = ObjectAnimator.ofFloat(view, "translationY", 0, -viewHeight);
        }
            
        animatorSet.playTogether(scaleX, scaleY, animator);
        animatorSet.setInterpolator(new OvershootInterpolator(0.9f));
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // In the hide path, makes a panel that hideAll set to GONE visible again so it can
                // slide out.
                view.setVisibility(View.VISIBLE);
            }
                
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so a hide interrupted by
                // the next show still finishes its cleanup. A winners panel is detached
                // completely, while the other panels are only set to GONE so they can be shown
                // again.
                if (!show) {
                    if (view instanceof BonusWinnersView) {
                        removeWinnersViews();
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
                
            @Override
            public void onAnimationCancel(Animator animation) {
                        
            }
                
            @Override
            public void onAnimationRepeat(Animator animation) {
                        
            }
        });
        animatorSet.start();
    }
    
    
    /**
     * Snaps the player view back to scale 1 with a zero-length animation and then removes winners
     * panels. The set is local, so a later animateView cannot cancel it; without an activity or
     * player view, nothing happens and the winners panels stay.
     */
    public void resetPlayerAnimation() {
        if (null == playerView || null == activity) return;
        
        // 获取屏幕减去所有UI的高度
        int screenHeight = Math.max(activity.findViewById(android.R.id.content).getHeight(),
                (AppContext.getDisplayInfo().getScreenHeight() - DisplayUtil.getStatusBarHeight(AppContext.getAppContext())));
        
        // 获取缩放比例
        float scale = (1.0f - (DimenUtil.dp2px(AppContext.getAppContext(), 410.0f) * 1.0f / screenHeight)) * 0.8f;
        
        playerView.setPivotX(DisplayUtil.getScreenWidth(AppContext.getAppContext()) - DimenUtil.dp2px(AppContext.getAppContext(), 5.0f));
        playerView.setPivotY(screenHeight - DimenUtil.dp2px(AppContext.getAppContext(), 70.0f));
        
        if (null != animatorSet) animatorSet.cancel();
        AnimatorSet mAnimatorSet = new AnimatorSet();
        
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(playerView, "scaleX", scale, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(playerView, "scaleY", scale, 1f);
        mAnimatorSet.playTogether(scaleX, scaleY);
        mAnimatorSet.setDuration(0);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                removeWinnersViews();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
        });
        mAnimatorSet.start();
        
    }
    
}
