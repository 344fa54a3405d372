/*
 * Shows one live quiz question as an answer sheet: the question text and counters, a list of
 * options in a RecyclerView, a countdown badge and a revive-card indicator. A host supplies the
 * live model, presenter, permission and card count through setters, then calls setQuestion.
 * setQuestion fills the content, picks a state from permission.perm_new and starts the countdown.
 * A tap or the timeout sends one answer through the presenter. Later, showReplayResult marks the
 * correct option and shows the right, wrong or unanswered state, then either shows the revive
 * prompt or posts a ReviveEvent. Each option's display state lives in its type field, which the
 * adapter renders after setData or a notify call.
 */
package com.wellara.trivia.hq.goldfinger.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.GameActionHelper;
import com.wellara.trivia.hq.goldfinger.GoldfingerTracker;
import com.wellara.trivia.hq.goldfinger.QuestionStateManager;
import com.wellara.trivia.hq.goldfinger.adapter.OptionAdapter;
import com.wellara.trivia.hq.goldfinger.event.ReviveEvent;
import com.wellara.trivia.hq.goldfinger.model.HqCardNumModel;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionContentModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionItemModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayResultModel;
import com.wellara.trivia.hq.goldfinger.model.HqStartModel;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;
import com.wellara.trivia.hq.goldfinger.presenter.AnswersheetPresenter;
import com.wellara.trivia.hq.goldfinger.util.CountdownTimer;
import com.wellara.trivia.hq.goldfinger.util.HashUtils;
import com.wellara.trivia.hq.goldfinger.util.TextStyleUtils;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * Listens to its own adapter for option taps; the listener is registered in initView.
 */
public class OptionSheetView extends CustomBaseViewFrameLayout implements OptionAdapter.OnOptionClickListener {
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    /**
     * Shared with the adapter through setData, so changing an item's type here and then notifying
     * the adapter redraws that option. setContent swaps in the question's own list.
     */
    private List<HqQuestionItemModel> options = new ArrayList<>();
    private TextView timeView;
    private TextView indexView;
    private TextView totalView;
    private TextView survivalView;
    private TextView questionView;
    /**
     * The running countdown timer. It is unsubscribed before a new one starts, and again in
     * resetState and reset, so only one timer ticks at a time.
     */
    private Subscription countdownSubscription;
    private LinearLayout reviveLayout;
    private ImageView reviveIcon;
    private TextView reviveNumView;
    private View reviveContinueView;//复活行为弹框
    private AnswersheetPresenter sheetPresenter;
    /**
     * Set once the user taps an answer or the time runs out, so only one answer is sent per
     * question. resetState clears it.
     */
    private boolean answered;
    private FrameLayout statusLayout;
    private ImageView faultView;

    //答案正确的显示layout
    private LottieAnimationView correctAnimView;
    private HqStartModel startModel = null;
    private HqQuestionMessageModel questionMessage;
    private HqReplayResultModel replayResult;
    private LiveModel liveModel;
    private HqCardNumModel cardNum;
    private HqPermissionModel permission;
    /**
     * Lets the red warning fade run only once per countdown; startCountdown clears it.
     */
    private boolean warningPlayed;
    private HqTextModel shareText;
    /**
     * Seconds for the current question. The delayed runnables in setQuestion read it when they
     * run.
     */
    private int countdown;

    //补充状态说明Layout
    private ImageView reviveNowImg;
    private TextView reviveNowText;
    private TextView reviveNoTip;
    /**
     * First id from the replay result's own_answer, passed on in the ReviveEvent.
     */
    private String ownAnswer;

    public OptionSheetView(Context context) {
        super(context);
    }

    public OptionSheetView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_option_sheet;
    }

    @Override
    protected void initView() {
        // A clickable view consumes touches, so taps on the sheet do not reach views beneath it.
        setClickable(true);
        correctAnimView = (LottieAnimationView) findViewById(R.id.answer_correct);
        reviveContinueView = findViewById(R.id.ll_revive_continue);
        reviveLayout = (LinearLayout) findViewById(R.id.ll_revive);
        reviveIcon = (ImageView) findViewById(R.id.iv_revive);
        reviveNumView = (TextView) findViewById(R.id.tv_revive_num);
        statusLayout = (FrameLayout) findViewById(R.id.fr_status);
        faultView = (ImageView) findViewById(R.id.iv_fault);
        timeView = (TextView) findViewById(R.id.tv_time);
        indexView = (TextView) findViewById(R.id.tv_index);
        totalView = (TextView) findViewById(R.id.tv_total);
        survivalView = (TextView) findViewById(R.id.tv_survival_num);
        questionView = (TextView) findViewById(R.id.tv_question);
        reviveNowImg = (ImageView) findViewById(R.id.revive_now_img);
        reviveNowText = (TextView) findViewById(R.id.revive_now_tv);
        reviveNoTip = (TextView) findViewById(R.id.revive_no_tip);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager mLinearLayoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        //设置RecyclerView的方向
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new OptionAdapter(getContext());
        // The adapter holds the same list object as options until setContent or setQuestion hands
        // it another.
        adapter.setData(options);
        recyclerView.setAdapter(adapter);
        adapter.setOptionClickListener(this);
    }

    /**
     * 向服务器发送答案接口
     */
    private void sendAnswer(String answerId) {
        // Returns silently if the live model, question or presenter is missing, so an answer sent
        // before those setters ran is dropped.
        if (liveModel == null || questionMessage == null
                || questionMessage.question == null
                || sheetPresenter == null) {
            return;
        }
        LogUtils.log(true,
                "向服务器发送答案 question: %s, answer: %s",
                questionMessage.question, answerId);
        // The last argument hashes the user id, question token and answer id, concatenated in that
        // order. The timeout path passes "N" as the answer id.
        sheetPresenter.submitAnswer(liveModel.id,
                questionMessage.game_id,
                questionMessage.question.id,
                questionMessage.question.serial_num,
                answerId,
                questionMessage.question.token,
                HashUtils.hash(UserManager.getInstance().getUid() + questionMessage.question.token + answerId));
    }

    public void setPresenter(AnswersheetPresenter presenter) {
        this.sheetPresenter = presenter;
    }

    private void startCountdown(int totalSeconds) {
        // Values outside 1..100 fall back to 10 seconds; for example, 0 and 120 both give 10.
        if (totalSeconds <= 0 || totalSeconds > 100) {
            //异常数据处理
            totalSeconds = 10;
        }
        // Restores the badge to its large number style, because onTimeOut and setNotJoinOrOut
        // shrink the text to 16sp.
        warningPlayed = false;
        faultView.setVisibility(View.INVISIBLE);
        timeView.clearAnimation();
        timeView.setText(totalSeconds + "");
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
        statusLayout.clearAnimation();
        timeView.setVisibility(View.VISIBLE);
        TextStyleUtils.setRoundBackground(timeView, R.color.base_ft_color_32, 30);

        // Cancel any previous timer so two timers never drive the badge at once.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        countdownSubscription = CountdownTimer.start(totalSeconds, new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(Integer tick) {
                // Positive ticks update the number and pulse the badge; a tick of zero or below
                // ends the question.
                if (tick > 0) {
                    timeView.setText(String.valueOf(tick));
                    showCountdownTick(tick);
                } else {
                    onTimeOut();
                }
            }
        });
    }

    /**
     * Pulses the status layout from scale 1 to 1.3 and back. The first time the tick is 3 or less,
     * it also fades the badge from grey toward red.
     */
    private void showCountdownTick(int tick) {
        statusLayout.clearAnimation();
        statusLayout.setScaleX(1);
        statusLayout.setScaleY(1);
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator tickXAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleX",
                1, 1.3f, 1);
        ObjectAnimator tickYAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleY",
                1, 1.3f, 1);
        animatorList.add(tickXAnimator);
        animatorList.add(tickYAnimator);

        // tick != 0 keeps the timeout call, which passes 0, from starting the warning. Because
        // warningPlayed stays true afterward, only the first tick from 3 down to 1 that arrives
        // triggers the fade and the tracker call.
        if (tick <= 3 && !warningPlayed && tick != 0) {
            warningPlayed = true;
            ValueAnimator warnningAnimator = ObjectAnimator.ofInt(1, 100);
            warnningAnimator.setDuration(100);
            warnningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    //按动画进度在两种颜色之间渐变
                    int newColor = TextStyleUtils.blendColor(animatedValue * 1.0f / 100f, 0xffcecece, 0xffff6a6a);
                    // The cast expects the badge background set by setRoundBackground to be a
                    // GradientDrawable.
                    GradientDrawable background = (GradientDrawable) timeView.getBackground();
                    background.setColor(newColor);

                }
            });
            animatorList.add(warnningAnimator);

            GoldfingerTracker.getInstance().onCountdownWarning();
        }
        animatorSet.setInterpolator(new DecelerateInterpolator(2));
        // The set's duration applies to every child, so the colour fade also runs 300 ms instead
        // of its own 100 ms.
        animatorSet.setDuration(300);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Ends the question by showing the time-over text. If the user has not answered, every option
     * becomes type 8 so later taps report a timeout, and "N" is sent as the answer.
     */
    private void onTimeOut() {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeView.setText(AppContext.getString(R.string.time_over));
        if (!answered) {

            setOptionsType(8);
            adapter.notifyDataSetChanged();

            // Set before sending, so no further answer can be sent for this question.
            answered = true;
            sendAnswer("N");
        }
        showCountdownTick(0);
    }

    /**
     * Clears the per-question UI and state: it empties the option list, stops the timer, and hides
     * the correct, wrong and revive views. setContent calls it first, so each new question or
     * replay starts blank.
     */
    private void resetState() {
        if (adapter != null) {
            adapter.clear();
        }
        if (options != null) {
            options.clear();
        }
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        answered = false;
        TextStyleUtils.setRoundBackground(timeView,
                R.color.base_ft_color_32,
                30);
        statusLayout.clearAnimation();
        timeView.clearAnimation();
        faultView.clearAnimation();
        timeView.setText("");
        reviveContinueView.setVisibility(View.GONE);
        correctAnimView.setVisibility(View.GONE);
        faultView.setVisibility(View.INVISIBLE);
        setCardSelected(false);
    }

    public void setStartModel(HqStartModel model) {
        this.startModel = model;
    }

    public void setCard(HqCardNumModel cardNum) {
        this.cardNum = cardNum;
        // A null model shows a count of 0, which also keeps setCardSelected from highlighting the
        // card.
        if (this.cardNum == null) {
            reviveNumView.setText("0");
        } else {
            this.reviveNumView.setText(this.cardNum.available);
        }
    }

    /**
     * The card is highlighted only when asked for and the shown count is neither empty nor "0".
     * For example, a count of "2" with true selects it, while "0" with true does not. The count is
     * read from the text view, so setCard or a replay count must be applied first.
     */
    private void setCardSelected(boolean isSelected) {
        if (reviveLayout == null || reviveNumView == null) {
            return;
        }
        if (!isSelected) {
            reviveLayout.setSelected(isSelected);
        } else {
            if (TextUtils.isEmpty(reviveNumView.getText())) {
                isSelected = false;
            } else {
                String strNum = reviveNumView.getText().toString();
                if (TextUtils.isEmpty(strNum) || "0".equals(strNum)) {
                    isSelected = false;
                }
            }
            reviveLayout.setSelected(isSelected);
        }
    }

    public void setPermission(HqPermissionModel permissionModel) {
        this.permission = permissionModel;
    }

    /**
     * Chooses the sheet state from permission.perm_new. Null or an unknown value shows not joined
     * and "2" shows eliminated, both with options of type 7. "1" starts the visible countdown with
     * answerable options, and "4" or "5" runs a silent timer and shows the watching text.
     */
    public void setQuestion(HqQuestionMessageModel question) {
        QuestionStateManager.getInstance().onQuestion(question);
        setContent(question);
        if (permission == null) {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.not_join));
            // With no permission no countdown starts, so onTimeOut never runs for this question.
            setOptionsType(7);
            adapter.setData(options);
            recyclerView.setAdapter(adapter);
            return;
        }
        if ("2".equals(permission.perm_new)) {//淘汰
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.eliminate));
            setOptionsType(7);
        } else if ("1".equals(permission.perm_new)) {//正常
            setCardSelected(true);
            // The countdown falls back to 10 when the field is missing, not a number, or 0. For
            // example, "15" gives 15 and "abc" gives 10.
            countdown = 10;
            HqQuestionContentModel questionContent = question.question;
            if (questionContent != null) {
                try {
                    countdown = Integer.parseInt(questionContent.countdown);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (countdown == 0) {
                countdown = 10;
            }
            // Delayed 500 ms. countdown is read when the runnable runs, so another setQuestion
            // within that window changes the value used.
            statusLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountdown(countdown);
                }
            }, 500);
            // Type 1 is the only type onOptionClick accepts as an answer.
            setOptionsType(1);
        } else if ("4".equalsIgnoreCase(permission.perm_new) || "5".equalsIgnoreCase(permission.perm_new)) {//观战
            setCardSelected(false);
            countdown = 10;
            HqQuestionContentModel questionContent = question.question;
            if (questionContent != null) {
                try {
                    countdown = Integer.parseInt(questionContent.countdown);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (countdown == 0) {
                countdown = 10;
            }
            statusLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the timeout is acted on. The badge is not updated per tick, so it keeps
                    // the watching text until time is over.
                    if (countdownSubscription != null) {
                        countdownSubscription.unsubscribe();
                        countdownSubscription = null;
                    }
                    countdownSubscription = CountdownTimer.start(countdown, new CountdownTimer.CountdownListener() {
                        @Override
                        public void onTick(Integer tick) {
                            if (tick <= 0) {
                                onTimeOut();
                            }
                        }
                    });
                }
            }, 500);
            setOptionsType(1);
            setNotJoinOrOut(AppContext.getString(R.string.watching));
            // Overrides the background colour that setNotJoinOrOut set just before.
            TextStyleUtils.setRoundBackground(timeView, R.color.hq_color_09, 30);
        } else {//未参与
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.not_join));
            setOptionsType(7);
        }
        // Setting the adapter again makes the list rebind with the new types.
        adapter.setData(options);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the result for the current question. The correct option becomes type 4 and the rest
     * type 6. For a player, it then plays the correct animation, or marks the user's wrong choice
     * and moves on to revive handling.
     */
    public void showReplayResult(HqQuestionMessageModel question, HqReplayResultModel replayResult) {
        QuestionStateManager.getInstance().onAnswerResult();
        this.replayResult = replayResult;
        setContent(question);
        //将正确答案设置为正确答案类型
        String correctAnswer = "";
        // Only the first entry of the answer list counts as correct.
        if (question != null && question.question != null && !CollectionUtils.isEmpty(question.question.answer)) {
            correctAnswer = question.question.answer.get(0);
        }
        if (!CollectionUtils.isEmpty(options) && !TextUtils.isEmpty(correctAnswer)) {
            for (HqQuestionItemModel optItem : options) {
                if (optItem != null) {
                    if (correctAnswer.equals(optItem.id)) {
                        optItem.type = 4;
                    } else {
                        //其他类型为不可回答类型
                        optItem.type = 6;
                    }
                }
            }
        }
        adapter.setData(options);
        recyclerView.setAdapter(adapter);
        // A missing permission, perm_new "3" or an eliminated player gets only the marked options
        // and a status text.
        if (permission == null || "3".equals(permission.perm_new)) {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.not_join));
            return;
        }
        if ("2".equals(permission.perm_new)) {
            setCardSelected(false);
            setNotJoinOrOut(AppContext.getString(R.string.eliminate));
            return;
        }
        if (replayResult == null) {
            setNotJoinOrOut("");
            return;
        }
        // A count carried by the result replaces the shown count before setCardSelected reads it.
        if (!TextUtils.isEmpty(replayResult.revive_card_num)) {
            reviveNumView.setText(replayResult.revive_card_num);
        }
        int handleType = 2;//1:答错,2:未作答

        if ("1".equals(replayResult.right)) {//回答正确
            if (!TextUtils.isEmpty(replayResult.perm_new)) {
                // A correct answer can carry a new permission, which is stored for the next
                // question.
                permission.perm_new = replayResult.perm_new;
            }
            setCardSelected(true);
            showCorrectAnimation();
        } else {
            // A right value other than "1" or "0" keeps handleType 2, which is treated as not
            // answered.
            if ("0".equals(replayResult.right)) {
                handleType = 1;
                int selectedPosition = -1;
                ArrayList<String> ownAnswers = replayResult.own_answer;
                String ownAnswerId = "";
                if (!CollectionUtils.isEmpty(ownAnswers)) {
                    ownAnswerId = ownAnswers.get(0);
                }
                ownAnswer = ownAnswerId;
                // Marks the user's own choice as type 5; the loop stops at the first matching id.
                if (!CollectionUtils.isEmpty(options) && !TextUtils.isEmpty(ownAnswerId)) {
                    HqQuestionItemModel selectedItem;
                    for (int i = 0, size = options.size(); i < size; i++) {
                        selectedItem = options.get(i);
                        if (selectedItem != null && ownAnswerId.equals(selectedItem.id)) {
                            selectedItem.type = 5;
                            selectedPosition = i;
                            break;
                        }
                    }
                }
                // The item changed after setData, so the adapter must be told. The bounds check
                // skips a position the adapter does not have.
                if (selectedPosition >= 0 && selectedPosition < adapter.getItemCount()) {
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
            handleReviveResult(handleType);
        }
    }

    /**
     * Gives every non-null option the same display type; an empty list is left alone.
     */
    private void setOptionsType(int typeId) {
        if (!CollectionUtils.isEmpty(options)) {
            for (HqQuestionItemModel optionItem : options) {
                if (optionItem != null) {
                    optionItem.type = typeId;
                }
            }
        }
    }

    public void setShareText(HqTextModel shareText) {
        this.shareText = shareText;
    }

    /**
     * Resets the sheet, then fills the header and option list from the message. A null message or
     * question leaves the sheet blank after the reset.
     */
    private void setContent(HqQuestionMessageModel question) {
        resetState();
        this.questionMessage = question;
        if (questionMessage == null || questionMessage.question == null) {
            return;
        }
        HqQuestionContentModel questionContent = questionMessage.question;
        indexView.setText(questionContent.serial_num);
        totalView.setText("/" + questionContent.total);
        survivalView.setText(questionContent.survivor_num);
        questionView.setText(questionContent.desc);
        // When the new question has no options, the current list is kept, which resetState has
        // just emptied.
        if (!CollectionUtils.isEmpty(questionContent.options)) {
            options = questionContent.options;
        }
        //options_random为1时按用户id打乱选项顺序
        if (questionContent.options_random == 1 && !CollectionUtils.isEmpty(options)) {
            int userId = UserManager.getInstance().getUid();
            // Seeding with the user id gives each user a fixed order: the same list shuffled for
            // the same user always comes out the same.
            Random random = new Random(userId);
            Collections.shuffle(options, random);
        }
    }

    /**
     * Turns the badge into a 16sp text label on the default background, used for status text in
     * place of a number.
     */
    private void setNotJoinOrOut(String content) {
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextStyleUtils.setRoundBackground(timeView, R.color.base_ft_color_32, 30);
        timeView.setText(content);
        timeView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the badge, then 500 ms later plays the correct-answer animation and reports it to the
     * tracker.
     */
    private void showCorrectAnimation() {
        timeView.setVisibility(View.GONE);
        statusLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                correctAnimView.setVisibility(View.VISIBLE);
                correctAnimView.playAnimation();
                GoldfingerTracker.getInstance().onAnswerCorrect();
            }
        }, 500);
    }

    /**
     * handleType 2 shows the no-answer text on a coloured background; any other value shows the
     * wrong icon. Both then pulse the status layout once and report a wrong answer.
     */
    private void showFaultState(int handleType) {
        switch (handleType) {
            case 2:
                setNotJoinOrOut(AppContext.getString(R.string.no_my_answer));
                TextStyleUtils.setRoundBackground(timeView,
                        R.color.hq_color_10,
                        30);
                break;
            default:
                faultView.setVisibility(View.VISIBLE);
                break;
        }
        statusLayout.clearAnimation();
        statusLayout.setScaleX(1);
        statusLayout.setScaleY(1);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator tickXAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleX",
                1, 1.3f, 1);
        ObjectAnimator tickYAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleY",
                1, 1.3f, 1);
        animatorSet.setInterpolator(new DecelerateInterpolator(2));
        animatorSet.setDuration(300);
        animatorSet.playTogether(tickXAnimator, tickYAnimator);
        animatorSet.start();

        GoldfingerTracker.getInstance().onAnswerWrong();
    }

    /**
     * Runs after a wrong or missing answer and shows the fault state after 500 ms. If the result
     * says a card was used, it shows the revive prompt. For a player who was active and is now
     * out, it posts a ReviveEvent.
     */
    private void handleReviveResult(final int handleType) {
        timeView.setVisibility(View.GONE);
        setCardSelected(false);
        statusLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFaultState(handleType);
            }
        }, 500);
        if (permission == null) {
            permission = new HqPermissionModel();
        }
        // A used card updates the shown count and the cached card model. Reselecting the card then
        // highlights it only if the new count is not "0".
        if ("1".equals(replayResult.use_revive_card)) {
            showReviveOptions(true);
            reviveNumView.setText(replayResult.revive_card_num);
            if (cardNum != null) {
                cardNum.available = replayResult.revive_card_num;
            }
            setCardSelected(true);
        } else {
            if (!"1".equals(replayResult.use_revive_card)) {
                // Watchers get the no-revive tip instead.
                if ("4".equalsIgnoreCase(permission.perm_new) || "5".equalsIgnoreCase(permission.perm_new)) {
                    showNoReviveTip();
                }
            }
            // Compares the permission held before this result with the result's new one, so this
            // check must run before perm_new is overwritten below.
            if ("1".equalsIgnoreCase(permission.perm_new) && !"1".equalsIgnoreCase(replayResult.perm_new)) {
                HqQuestionMessageModel model = new HqQuestionMessageModel();
                if (questionMessage != null) {
                    model.game_id = questionMessage.game_id;
                    // model.question is the same object as questionMessage.question, so the next
                    // lines replace that object's options field with a copy of the current list.
                    model.question = questionMessage.question;
                }
                if (model.question != null) {
                    model.question.options = new ArrayList<HqQuestionItemModel>();
                    model.question.options.addAll(options);
                }
                ReviveEvent reviveEvent = new ReviveEvent(model, ownAnswer, replayResult);
                EventBus.getDefault().post(reviveEvent);
            }
            if (!TextUtils.isEmpty(replayResult.perm_new)) {
                permission.perm_new = replayResult.perm_new;
            }
        }
    }

    public void showNoReviveTip() {
        showReviveOptions(false);
    }

    /**
     * Shows either the revive-now image and text or the no-revive tip. After 2.5 s it slides
     * reviveContinueView down over 500 ms, with an overshoot, from 74 dp above its place. The view
     * turns visible when the slide starts and stays until resetState hides it.
     */
    private void showReviveOptions(boolean showRevive) {
        //设置补充状态说明的Layout
        if (showRevive) {
            reviveNowImg.setVisibility(VISIBLE);
            reviveNowText.setVisibility(VISIBLE);
            reviveNoTip.setVisibility(GONE);
        } else {
            reviveNowImg.setVisibility(GONE);
            reviveNowText.setVisibility(GONE);
            reviveNoTip.setVisibility(VISIBLE);
        }
        int contentHeight = DimenUtil.dp2px(AppContext.getContext(), 74);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(reviveContinueView,
                "translationY", -contentHeight, 0);
        objectAnimator.setInterpolator(new OvershootInterpolator());
        objectAnimator.setDuration(500);
        objectAnimator.setStartDelay(2500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                reviveContinueView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Pulses the status layout once and reports to the tracker that an option could not be chosen.
     */
    private void playFeedbackAnimation() {
        statusLayout.clearAnimation();
        statusLayout.setScaleX(1);
        statusLayout.setScaleY(1);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator tickXAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleX", 1, 1.3f,
                1);
        ObjectAnimator tickYAnimator = ObjectAnimator.ofFloat(statusLayout, "scaleY", 1, 1.3f,
                1);
        animatorSet.setInterpolator(new DecelerateInterpolator(2));
        animatorSet.setDuration(300);
        animatorSet.playTogether(tickXAnimator, tickYAnimator);
        animatorSet.start();
        GoldfingerTracker.getInstance().onOptionUnavailable();
    }

    /**
     * Drops the timer, options and the models given by setters. Views keep what they show, and the
     * live model and presenter stay set.
     */
    public void reset() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        if (options != null) {
            options.clear();
        }
        startModel = null;
        questionMessage = null;
        replayResult = null;
        cardNum = null;
        permission = null;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    @Override
    public void onOptionClick(HqQuestionItemModel optionItem, int position) {
        LogUtils.log(true, "用户点击选项位置--%s", position);
        if (optionItem != null) {
            if (optionItem.type == 7) {//未参与或已淘汰
                playFeedbackAnimation();
                GameActionHelper.getInstance().handleClick();
            } else if (optionItem.type == 8) {//已超时
                playFeedbackAnimation();
                GameActionHelper.getInstance().handleTimeOverClick();
            } else if (!answered && optionItem.type == 1 && !CollectionUtils.isEmpty(options)) {
                //解析用户选项的id
                String answerId = "";
                HqQuestionItemModel item;
                // position indexes options directly, because the adapter shows this same list. The
                // tapped item becomes type 2 and all others type 3.
                for (int i = 0, size = options.size(); i < size; i++) {
                    item = options.get(i);
                    if (item != null) {
                        if (i == position) {
                            item.type = 2;
                            answerId = item.id;
                        } else {
                            item.type = 3;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Set even when the tapped item has no id; in that case the sheet is locked but
                // nothing is sent.
                answered = true;
                if (!TextUtils.isEmpty(answerId)) {
                    sendAnswer(answerId);
                    GoldfingerTracker.getInstance().onAnswerSubmitted();
                    GameActionHelper.getInstance().handleClick();
                }
            }
        }
    }
}
