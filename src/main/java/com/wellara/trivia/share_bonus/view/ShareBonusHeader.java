/*
 * Custom header for the share-bonus screen that inflates its own layout, shows a reward amount and
 * an intro line, and handles the back and rules buttons. bind picks between a zero-reward display
 * (plain value plus the sign view) and a two-decimal amount given to the running-number view. It
 * fills the intro from a template whose ${child_num} and ${grand_num} placeholders are substituted
 * and highlighted. Tapping the rules button requests the rules over the network and shows them in
 * a dialog. Those subscriptions are collected and cleared when the view leaves the window.
 */
package com.wellara.trivia.share_bonus.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.view.NumberRunningTextView;
import com.wellara.trivia.room.dialog.CommonButtonDialog;
import com.wellara.trivia.share_bonus.BonusNetManger;
import com.wellara.trivia.share_bonus.entity.BonusHeaderInfoEntity;
import com.wellara.trivia.share_bonus.entity.BonusRuleEntity;
import com.wellara.trivia.util.TypefaceCache;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.android.ViewClickUtils;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.model.HttpRequest;

import java.text.DecimalFormat;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ShareBonusHeader extends LinearLayout implements View.OnClickListener {

    private TextView introText;
    private NumberRunningTextView bonusText;
    private BonusHeaderInfoEntity headerInfo;
    /**
     * Holds the rule-request subscriptions so onDetachedFromWindow can unsubscribe any that are
     * still pending.
     */
    private CompositeSubscription subscriptions=new CompositeSubscription();
    private TextView signText;

    public ShareBonusHeader(Context context) {
        super(context);
        initView();
    }

    public ShareBonusHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareBonusHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.share_bonus_header_layout,this,true);
        View back=findViewById(R.id.back);
        back.setOnClickListener(this);

        introText=(TextView)findViewById(R.id.bonus_intro);
        bonusText=(NumberRunningTextView) findViewById(R.id.share_bonus);
        signText=(TextView)findViewById( R.id.sign);
        View bonusRule=findViewById(R.id.bonus_rule);
        bonusRule.setOnClickListener(this);

        // The amount and the intro share the same bold typeface, taken from the shared cache.
        Typeface typeface= TypefaceCache.getInstance().getDinBoldTypeface(getContext().getAssets());
        bonusText.setTypeface(typeface);
        introText.setTypeface(typeface);
    }

    /**
     * A null headerInfo is ignored, leaving the previous amount and intro on screen.
     */
    public void bind(BonusHeaderInfoEntity headerInfo){
        if (headerInfo != null) {
            this.headerInfo=headerInfo;

            // For a zero reward, plain setText shows the float as text, for example "0.0", and the
            // sign view appears. The template is expanded only when it mentions child_num;
            // otherwise it is shown as it is.
            if (0f ==headerInfo.reward){
                bonusText.setText(String.valueOf(headerInfo.reward));
                signText.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(headerInfo.content)){
                    if (headerInfo.content.contains("child_num")){
                        Spannable introSpannable=buildIntroSpannable( headerInfo );
                        introText.setText(introSpannable);
                    } else {
                        introText.setText(headerInfo.content);
                    }
                }
            } else {
                // A non-zero reward is shown with two decimals, for example 3.456f becomes "3.46",
                // and it goes through setContent rather than setText.
                DecimalFormat decimalFormat= new DecimalFormat("0.00");
                String reward= decimalFormat.format(headerInfo.reward);
                bonusText.setContent(reward);

                signText.setVisibility( GONE );
                // Here the template always goes through buildIntroSpannable. Without placeholders
                // the text is copied unchanged and nothing is highlighted.
                if (!TextUtils.isEmpty(headerInfo.content)){
                    Spannable introSpannable=buildIntroSpannable( headerInfo );
                    introText.setText(introSpannable);
                }
            }
        }
    }

    @NonNull
    private Spannable buildIntroSpannable(BonusHeaderInfoEntity headerInfo) {
        SpannableString introSpannable;
        try {
            // Each index is found in a string where the other placeholder has already been
            // substituted, so the index matches the final text. Example: "${child_num} friends,
            // ${grand_num} more" with child_num 3 and grand_num 12 gives childIndex 0, grandIndex
            // 11 and the final text "3 friends, 12 more". That highlights "3" at 0..1 and "12" at
            // 11..13.
            int childIndex = headerInfo.content.replace("${grand_num}", String.valueOf(headerInfo.grand_num)).indexOf("${child_num}");
            String childFlag = String.valueOf(headerInfo.child_num);
            String contentTemp = headerInfo.content.replace("${child_num}", childFlag);
            int grandIndex = contentTemp.indexOf("${grand_num}");
            String grandFlag = String.valueOf(headerInfo.grand_num);
            String content = contentTemp.replace("${grand_num}", grandFlag);
            introSpannable = new SpannableString(content);

            highlightSpan(childIndex, introSpannable, childFlag.length());
            highlightSpan(grandIndex, introSpannable, grandFlag.length());
        } catch (Exception e){
            introSpannable = new SpannableString("");
            e.printStackTrace();
        }
        return introSpannable;
    }

    /**
     * A negative index means the placeholder was absent, so nothing is styled. Otherwise f
     * characters from the index get red colour and a 23 dip text size.
     */
    private void highlightSpan(int childIndex, Spannable introSpannable, int f) {
        if (childIndex < 0) {
            return;
        }
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        introSpannable.setSpan(foregroundColorSpan, childIndex, childIndex + f, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(23, true);
        introSpannable.setSpan(absoluteSizeSpan, childIndex, childIndex + f, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Context context = getContext();
                // Only an Activity host can be finished; with any other context, back does
                // nothing.
                if (context instanceof Activity)
                ((Activity)context).finish();
                break;
            case R.id.bonus_rule:
                     // Clicks rejected by the click throttle start no request.
                     if (!ViewClickUtils.isClickAllowed(v)) {
                         return;
                     }
                      Subscription subscribe = BonusNetManger.getBonusRule().filter(new Func1<HttpRequest<BonusRuleEntity>, Boolean>() {
                          @Override
                          public Boolean call(HttpRequest<BonusRuleEntity> data) {
                              // A null response, a failure flag or a missing payload shows a retry
                              // toast and filters the item out, so doOnNext never sees it.
                              boolean isValidData = data != null && data.isSuccess && null != data.getData();

                              if (!isValidData) {
                                  ToastHelper.showText("服务请求失败，请重试");
                              }
                              return isValidData;
                          }
                      })
                              .doOnNext(new Action1<HttpRequest<BonusRuleEntity>>() {
                                  @Override
                                  public void call(HttpRequest<BonusRuleEntity> data) {
                                      BonusRuleEntity ruleEntity = data.getData();
                                      // Empty rule text produces no dialog. Non-empty text is
                                      // shown left-aligned, with a title and a single acknowledge
                                      // button.
                                      if (!TextUtils.isEmpty(ruleEntity.rule)) {
                                          CommonButtonDialog dialog = new CommonButtonDialog(ShareBonusHeader.this.getContext());
                                          dialog.setTitle("分红规则");
                                          dialog.setContentWithGravity(ruleEntity.rule, Gravity.LEFT);
                                          dialog.setRightButtonText("我知道了");
                                          dialog.show();
                                      }
                                  }
                              }).subscribe(new DefaultSubscriber("ShareBonusHeader  分红规则"));
                      // Each allowed tap adds one subscription, and all of them are cleared
                      // together on detach.
                      subscriptions.add(subscribe);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing unsubscribes pending rule requests, so their callbacks no longer run after the
        // header is detached.
        subscriptions.clear();
    }
}
