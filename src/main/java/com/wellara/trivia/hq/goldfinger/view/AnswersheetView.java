/*
 * Shows one live trivia question with three options, a countdown and the revive-card box, and
 * submits the player's choice. setQuestion is the entry point: setContent resets the views and
 * fills in the text and options, then the permission model either locks every option (status 7) or
 * opens them (status 1), and for open questions the countdown starts 500 ms later. Each countdown
 * tick redraws the number and bounces the status frame, and the final tick calls onTimeOver, which
 * locks unanswered options (status 8) and sends "N" unless an answer was already sent.
 * setPermission must be called before setQuestion, and setLiveModel and setPresenter before any
 * answer can be sent.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.GameActionHelper;
import com.wellara.trivia.hq.goldfinger.GoldfingerTracker;
import com.wellara.trivia.hq.goldfinger.util.CountdownTimer;
import com.wellara.trivia.hq.goldfinger.util.HashUtils;
import com.wellara.trivia.hq.goldfinger.util.TextStyleUtils;
import com.wellara.trivia.hq.goldfinger.model.HqCardNumModel;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionContentModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionItemModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqStartModel;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;
import com.wellara.trivia.hq.goldfinger.presenter.AnswersheetPresenter;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 *  答题显示view
 */
@Deprecated
public class AnswersheetView extends CustomBaseViewFrameLayout implements View.OnClickListener {
    private FrameLayout statusFrame;
    private ImageView faultIcon;
    private TextView timeText;
    private TextView indexText;
    private TextView totalText;
    private TextView survivalNumText; // 晋级人数
    private TextView questionText;
    private OptionView optionFirst, optionSecond, optionThird;
    private View reviveContinueView;
    private LinearLayout reviveLayout; // 复活卡框
    private ImageView reviveIcon; // 复活卡
    private TextView reviveNumText;
    private LottieAnimationView correctAnimView; // 答对动画

    /**
     * Current question message, stored by setContent; sendAnswer reads the game id and the
     * question id, serial number and token from it.
     */
    private HqQuestionMessageModel questionMessage;
    private LiveModel liveModel;
    private HqCardNumModel cardModel;
    private HqPermissionModel permissionModel;
    /**
     * Cleared by resetViews for each new question and set by onClick and onTimeOver.
     */
    private boolean answered; // 本题已经提交答案

    /**
     * The delayed Runnable in setQuestion reads this when it runs rather than when it is posted,
     * so the countdown uses the last value written here.
     */
    private int countdownSeconds;
    private boolean countdownWarned; // 已经倒计时警告
    /**
     * Kept so that a new countdown, or detaching from the window, can unsubscribe the previous one
     * and stop its ticks from updating the views.
     */
    private Subscription countdownSubscription;
    private AnswersheetPresenter presenter;
    private HqTextModel shareText;


    private HqStartModel startModel = null;


    public AnswersheetView(Context context) {
        super(context);
    }


    public AnswersheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_answer_sheet;
    }

    @Override
    protected void initView() {
        // A clickable view consumes the touches it receives, so taps on the sheet do not reach the
        // views beneath it.
        setClickable(true);
        correctAnimView = (LottieAnimationView) findViewById(R.id.answer_correct);
        reviveContinueView = (View) findViewById(R.id.ll_revive_continue);
        reviveLayout = (LinearLayout) findViewById(R.id.ll_revive);
        reviveIcon = (ImageView) findViewById(R.id.iv_revive);
        reviveNumText = (TextView) findViewById(R.id.tv_revive_num);
        statusFrame = (FrameLayout) findViewById(R.id.fr_status);
        faultIcon = (ImageView) findViewById(R.id.iv_fault);
        timeText = (TextView) findViewById(R.id.tv_time);
        indexText = (TextView) findViewById(R.id.tv_index);
        totalText = (TextView) findViewById(R.id.tv_total);
        survivalNumText = (TextView) findViewById(R.id.tv_survival_num);
        questionText = (TextView) findViewById(R.id.tv_question);
        optionFirst = (OptionView) findViewById(R.id.option_first);
        optionSecond = (OptionView) findViewById(R.id.option_second);
        optionThird = (OptionView) findViewById(R.id.option_third);
        optionFirst.setOnClickListener(this);
        optionSecond.setOnClickListener(this);
        optionThird.setOnClickListener(this);
        // Runs last because it uses the views found above.
        resetViews();
    }


    /**
     * Each branch first checks the option's status: 7 (set by setQuestion when the player may not
     * answer) or 8 (set by onTimeOver) only bounces the status frame and reports the click,
     * without answering. Otherwise the tapped option gets status 2, the other two get status 3,
     * and the tapped option's item id is sent. Example: tapping B on an open question sets A and C
     * to 3 and B to 2, then submits B's id.
     */
    public void onClick(View v) {
        int answer = -1; // 点击的答案，0 - 2
        String option = "";
        switch (v.getId()) {
            case R.id.option_first:
                LogUtils.log(true, "用户点击选项A", new Object[0]);
                if (optionFirst.getNowType() == 7) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleClick();
                    return;
                } else if (optionFirst.getNowType() == 8) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleTimeOverClick();
                    return;
                }
                answer = 0;
                option = optionFirst.getItemModelId();
                optionFirst.setStatus(2);
                optionSecond.setStatus(3);
                optionThird.setStatus(3);
                break;
            case R.id.option_second:
                LogUtils.log(true, "用户点击选项B", new Object[0]);
                if (optionSecond.getNowType() == 7) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleClick();
                    return;
                } else if (optionSecond.getNowType() == 8) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleTimeOverClick();
                    return;
                }
                answer = 1;
                option = optionSecond.getItemModelId();
                optionFirst.setStatus(3);
                optionSecond.setStatus(2);
                optionThird.setStatus(3);
                break;
            case R.id.option_third:
                LogUtils.log(true, "用户点击选项C", new Object[0]);
                if (optionThird.getNowType() == 7) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleClick();
                    return;
                } else if (optionThird.getNowType() == 8) {
                    playStatusBounce();
                    GameActionHelper.getInstance().handleTimeOverClick();
                    return;
                }
                answer = 2;
                option = optionThird.getItemModelId();
                optionFirst.setStatus(3);
                optionSecond.setStatus(3);
                optionThird.setStatus(2);
                break;
        }

        // answer stays -1 only for a view id other than the three options, and then nothing is
        // sent or tracked.
        if (answer != -1) {
            answered = true;
            sendAnswer(option);
            GoldfingerTracker.getInstance().onAnswerClick();
            GameActionHelper.getInstance().handleClick();
        }
    }

    /**
     * Skips the submission without any error if the live model, the question or the presenter is
     * not set yet. The last argument hashes the user id, question token and answer joined in that
     * order, so reordering them changes the value sent.
     */
    private void sendAnswer(String answer) {
        if (liveModel != null && questionMessage != null && questionMessage.question != null && presenter != null) {
            LogUtils.log(true, "向服务器发送答案 question: %s, answer: %s",
                    questionMessage.question, answer);
            presenter.submitAnswer(liveModel.id, questionMessage.game_id,
                    questionMessage.question.id, questionMessage.question.serial_num,
                    answer, questionMessage.question.token,
                    HashUtils.hash(UserManager.getInstance().getUid() + questionMessage.question.token + answer));
        }
    }

    public void setPresenter(AnswersheetPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Values outside 1..100 fall back to 10: 0 or 150 become 10, while 100 is kept. Before
     * subscribing, it restores the large 38 sp number, clears the warning flag and hides the fault
     * icon, and it drops any running countdown so that two timers never update the same text.
     */
    private void startCountdown(int seconds) {
        if (seconds <= 0 || seconds > 100) {
            seconds = 10;
        }
        countdownWarned = false;
        faultIcon.setVisibility(View.INVISIBLE);
        timeText.clearAnimation();
        timeText.setText("" + seconds);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
        statusFrame.clearAnimation();
        timeText.setVisibility(VISIBLE);
        TextStyleUtils.setRoundBackground(timeText, R.color.base_ft_color_32, 30);
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        countdownSubscription = CountdownTimer.start(seconds, new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(Integer time) {
                // A tick of 0 or less ends the countdown; positive ticks redraw the number and
                // bounce the frame.
                if (time > 0) {
                    timeText.setText(String.valueOf(time));
                    playTickAnimation(time);
                } else {
                    onTimeOver();
                }
            }
        });
    }

    /**
     * Scales the status frame from 1 to 1.3 and back over 300 ms. The first time remain is 3 or
     * less in a countdown, it also fades the time background from grey to red and reports one
     * warning, with countdownWarned guarding against a second one.
     */
    private void playTickAnimation(int remain) {
        statusFrame.clearAnimation();
        statusFrame.setScaleX(1f);
        statusFrame.setScaleY(1f);
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(statusFrame, "scaleX", 1f, 1.3f, 1f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(statusFrame, "scaleY", 1f, 1.3f, 1f);
        animatorList.add(objectAnimatorX);
        animatorList.add(objectAnimatorY);
        if (remain <= 3 && !countdownWarned) {
            countdownWarned = true;
            // The value runs from 1 to 100, and dividing it by 100 gives the blend fraction: 50
            // gives 0.5, halfway between the two colors. setDuration on the AnimatorSet applies
            // its 300 ms to this child too.
            ValueAnimator va = ObjectAnimator.ofInt(1, 100);
            va.setDuration(100);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The cast requires the time text background to be a GradientDrawable whenever
                    // the warning runs.
                    int color = TextStyleUtils.blendColor(((int) valueAnimator.getAnimatedValue()) * 1f / 100, 0xFFCECECE, 0xFFFF6A6A);
                    ((GradientDrawable) timeText.getBackground()).setColor(color);
                }
            });
            animatorList.add(va);
            GoldfingerTracker.getInstance().onCountdownWarning();
        }

        animatorSet.setInterpolator(new DecelerateInterpolator(2f));
        animatorSet.setDuration(300);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Switches the time text to the smaller time-over label. Options still at status 1 move to 8,
     * so later taps go to handleTimeOverClick, and "N" is sent if the player has not answered. The
     * final playTickAnimation(0) passes 0, which is at most 3, so the red warning still plays if
     * no earlier tick triggered it.
     */
    private void onTimeOver() {
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeText.setText(AppContext.getString(R.string.time_over));
        if (optionFirst.getNowType() == 1) {
            optionFirst.setStatus(8);
        }
        if (optionSecond.getNowType() == 1) {
            optionSecond.setStatus(8);
        }
        if (optionThird.getNowType() == 1) {
            optionThird.setStatus(8);
        }

        if (!answered) {
            answered = true;
            sendAnswer("N");
        }
        playTickAnimation(0);
    }


    /**
     * Clears per-question state: the answered flag, running animations, the time text, the revive
     * and correct-answer views, and the fault icon. It does not change option data or status;
     * setContent and setQuestion set those.
     */
    private void resetViews() {
        answered = false;
        optionFirst.setClickable(false);
        optionSecond.setClickable(false);
        optionThird.setClickable(false);
        TextStyleUtils.setRoundBackground(timeText, R.color.base_ft_color_32, 30);
        statusFrame.clearAnimation();
        timeText.clearAnimation();
        faultIcon.clearAnimation();
        timeText.setText("");
        reviveContinueView.setVisibility(GONE);
        correctAnimView.setVisibility(GONE);
        faultIcon.setVisibility(INVISIBLE);
        // setQuestion selects the revive box again only when the player is active.
        setCardSelected(false);
    }


    /**
     * 可用复活卡数量
     */
    public void setCard(HqCardNumModel cardModel) {
        // A null model shows "0", which setCardSelected then treats as having no cards.
        this.cardModel = cardModel;
        if (this.cardModel == null) {
            reviveNumText.setText("0");
        } else {
            reviveNumText.setText(this.cardModel.available);
        }
    }

    /**
     * A request for true takes effect only when the revive count text is non-empty and not "0":
     * "2" selects the box and "0" leaves it unselected. Because it reads the text that setCard
     * writes, setCard must run first for the count to apply.
     */
    private void setCardSelected(boolean enabled) {
        if (reviveLayout == null || reviveNumText == null) {
            return;
        }
        if (!enabled) {
            reviveLayout.setSelected(enabled);
            return;
        }
        if (TextUtils.isEmpty(reviveNumText.getText())) {
            enabled = false;
        } else {
            String cardNum = reviveNumText.getText().toString();
            if (TextUtils.isEmpty(cardNum) || "0".equals(cardNum)) {
                enabled = false;
            }
        }
        reviveLayout.setSelected(enabled);
    }

    /**
     * A null value at the time setQuestion runs makes the player count as not joined.
     */
    public void setPermission(HqPermissionModel model) {
        this.permissionModel = model;
    }


    /**
     * 互动问题
     */
    public void setQuestion(HqQuestionMessageModel model) {
        // Runs first so that the question text and options appear in every permission branch
        // below.
        setContent(model);
        if (permissionModel == null) {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.not_join));
            optionFirst.setStatus(7);
            optionSecond.setStatus(7);
            optionThird.setStatus(7);
            return;
        }
        // perm_new "2" shows eliminated, "1" opens the question, and any other value, including
        // null, shows not joined. Each locked branch sets all options to 7 and returns before any
        // countdown starts.
        if ("2".equals(permissionModel.perm_new)) {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.eliminate));
            optionFirst.setStatus(7);
            optionSecond.setStatus(7);
            optionThird.setStatus(7);
            return;
        } else if ("1".equals(permissionModel.perm_new)) {
            setCardSelected(true);
        } else {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.not_join));
            optionFirst.setStatus(7);
            optionSecond.setStatus(7);
            optionThird.setStatus(7);
            return;
        }
        // Starts at 10, and a missing question or an unparsable countdown keeps that value: "15"
        // gives 15 and "abc" gives 10. 0 is reset to 10, while negative values pass through here
        // and are clamped by startCountdown.
        countdownSeconds = 10;
        HqQuestionContentModel question = model.question;

        if (question != null) {
            try {
                countdownSeconds = Integer.parseInt(question.countdown);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (countdownSeconds == 0) {
            countdownSeconds = 10;
        }
        // The options open at once, but the countdown starts 500 ms later.
        statusFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown(countdownSeconds);
            }
        }, 500);
        optionFirst.setStatus(1);
        optionSecond.setStatus(1);
        optionThird.setStatus(1);
    }

    public void setShareText(HqTextModel model) {
        this.shareText = model;
    }

    /**
     * Resets the views and stores the message even when it is null, but the texts change only for
     * a non-null question. Options are filled in order, up to three. With fewer options, the
     * remaining OptionViews get no new data here, and items past the third are ignored.
     */
    private void setContent(HqQuestionMessageModel model) {
        resetViews();
        this.questionMessage = model;
        if (this.questionMessage != null && this.questionMessage.question != null) {
            HqQuestionContentModel question = this.questionMessage.question;
            indexText.setText(question.serial_num);
            totalText.setText("/" + question.total);
            survivalNumText.setText(question.survivor_num);
            questionText.setText(question.desc);

            List<HqQuestionItemModel> options = question.options;
            if (!CollectionUtils.isEmpty(options)) {
                optionFirst.setData(options.get(0));
                if (options.size() >= 2) {
                    optionSecond.setData(options.get(1));
                    if (options.size() >= 3) {
                        optionThird.setData(options.get(2));
                    }
                }
            }
        }
    }


    /**
     * Reuses the time text at 16 sp as a status label in place of the countdown number.
     */
    private void setNotJoinOrOut(String text) {
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextStyleUtils.setRoundBackground(timeText, R.color.base_ft_color_32, 30);
        timeText.setText(text);
        timeText.setVisibility(VISIBLE);
    }

    /**
     * The same 300 ms bounce as a tick, without the warning color, played when a locked option is
     * tapped and reported to the tracker.
     */
    private void playStatusBounce() {
        statusFrame.clearAnimation();
        statusFrame.setScaleX(1f);
        statusFrame.setScaleY(1f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(statusFrame, "scaleX", 1f, 1.3f, 1f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(statusFrame, "scaleY", 1f, 1.3f, 1f);
        animatorSet.setInterpolator(new DecelerateInterpolator(2f));
        animatorSet.setDuration(300);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.start();
        GoldfingerTracker.getInstance().onLockedOptionClick();
    }


    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so its ticks do not update a detached view.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
    }


}
