/*
 * Displays one live trivia question with three options, a countdown and a revive-card counter, and
 * turns server messages into visual states. setQuestion and showResult both go through setContent,
 * which resets the views and stores the message. setQuestion then either starts a delayed
 * countdown and enables answering, or shows a not-joined or eliminated notice, depending on the
 * stored permission. onClick sends the chosen option through the presenter with a signature.
 * showResult colours the right option and the viewer's own option, then plays the correct
 * animation, uses a revive card or eliminates the viewer. The permission field is the shared
 * state: useRevive rewrites it, which decides how the next setQuestion behaves, and release clears
 * it.
 */
package com.wellara.trivia.hq.goldfinger;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.wellara.trivia.hq.goldfinger.event.EliminatedEvent;
import com.wellara.trivia.hq.goldfinger.util.Countdown;
import com.wellara.trivia.hq.goldfinger.util.SignatureUtil;
import com.wellara.trivia.hq.goldfinger.util.TextColorAnimator;
import com.wellara.trivia.hq.goldfinger.model.HqCardNumModel;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionContentModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionItemModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayResultModel;
import com.wellara.trivia.hq.goldfinger.model.HqStartModel;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;
import com.wellara.trivia.hq.goldfinger.presenter.AnswerPresenter;
import com.wellara.trivia.hq.goldfinger.view.CustomBaseViewFrameLayout;
import com.wellara.trivia.hq.goldfinger.view.OptionView;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.user.UserManager;
import com.quavatro.ingkee.base.ui.util.ScreenUtils;
import com.quavatro.ingkee.base.utils.AppUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;

public class AnswersheetView extends CustomBaseViewFrameLayout implements
        View.OnClickListener {

	private LinearLayout reviveLayout;	// 复活卡卡片View
	private ImageView reviveIcon;	// 复活卡图标
	private TextView reviveNumText;	// 可用复活卡数量
	private ImageView faultIcon;	// 错误图标动画
	
	private FrameLayout statusFrame;	// 状态框
	private TextView timeText;	// 状态时间
	
	private LottieAnimationView answerCorrectView;	// 回答正确
	private View reviveContinueView;	// 使用复活卡提示
	
	private TextView indexText;	// 当前问题编号
	private TextView totalText;	// 总题数
	private TextView survivalNumText;	// 存活人数
	private TextView questionText;	// 问题文本
	
	private OptionView optionFirst;	// 选项一
	private OptionView optionSecond;	// 选项二
	private OptionView optionThird;	// 选项三
	
	private LiveModel liveModel;	// 直播数据
	/**
	 * Last message passed to setContent; onClick reads its game id, question serial number and
	 * token to build the submission.
	 */
	private HqQuestionMessageModel questionMessage;	// 问题数据
	
	/**
	 * May be null until setPresenter is called; onClick then plays the select sound but submits
	 * nothing.
	 */
	private AnswerPresenter presenter;	// Presenter
	
	private Subscription countdownSubscription;	// 倒计时订阅
	/**
	 * Reset by startCountdown and set by the first tick at 3 seconds or less, so the colour flash
	 * and warning sound fire once per countdown.
	 */
	private boolean warningShown;	// 时间警告闪烁
	private HqStartModel startModel = null;	// 开始答题
	private HqReplayResultModel replayResult;	// 结果数据
	private HqTextModel shareText;	// 分享文案
	/**
	 * A field so the runnable posted in setQuestion can read it after the delay; startCountdown
	 * clamps it again.
	 */
	private int countdown;	// 答题时长
	
	private HqCardNumModel cardNum;	// 复活卡数量
	/**
	 * Read as the strings "1", "2" and "3"; useRevive rewrites it, carrying the outcome of one
	 * result into the next setQuestion.
	 */
	private HqPermissionModel permission;	// 资格信息
	
	public AnswersheetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnswersheetView(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_answer_sheet;
	}
	
	@Override
	protected void initViews() {
		// Makes the sheet consume touches so they do not reach views underneath it.
		setClickable(true);
		
		answerCorrectView = (LottieAnimationView)findViewById(R.id.answer_correct);
		reviveContinueView = findViewById(R.id.ll_revive_continue);
		reviveLayout = (LinearLayout)findViewById(R.id.ll_revive);
		reviveIcon = (ImageView)findViewById(R.id.iv_revive);
		reviveNumText = (TextView)findViewById(R.id.tv_revive_num);
		
		statusFrame = (FrameLayout)findViewById(R.id.fr_status);
		faultIcon = (ImageView)findViewById(R.id.iv_fault);
		timeText = (TextView)findViewById(R.id.tv_time);
		
		indexText = (TextView)findViewById(R.id.tv_index);
		totalText = (TextView)findViewById(R.id.tv_total);
		survivalNumText = (TextView)findViewById(R.id.tv_survival_num);
		questionText = (TextView)findViewById(R.id.tv_question);
		
		optionFirst = (OptionView)findViewById(R.id.option_first);
		optionSecond = (OptionView)findViewById(R.id.option_second);
		optionThird = (OptionView)findViewById(R.id.option_third);
		
		optionFirst.setOnClickListener(this);
		optionSecond.setOnClickListener(this);
		optionThird.setOnClickListener(this);
		
		// Starts with all options unclickable and the status indicators hidden until a question
		// arrives.
		resetViews();
	}
	
	@Override
	public void onClick(View v) {
		// Stays -1 when the tapped option has type 7 or the id matches none of the three cases,
		// and then nothing is submitted.
		int answerIndex = -1;
		String itemId = "";
		switch (v.getId()) {
		// 选项一
			case R.id.option_first:
				// An option of type 7 only gets the pulse and sound of playWrongAnimation; no
				// answer is recorded.
				if (optionFirst.getNowType() == 7) {
					playWrongAnimation();
					break;
				}
				
				answerIndex = 0;
				itemId = optionFirst.getItemModelId();
				// The chosen option gets status 2 and the other two get status 3, so the highlight
				// changes before the network call.
				optionFirst.setStatus(2);
				optionSecond.setStatus(3);
				optionThird.setStatus(3);
				
				break;
		// 选项二
			case R.id.option_second:
				if (optionSecond.getNowType() == 7) {
					playWrongAnimation();
					break;
				}
				
				answerIndex = 1;
				itemId = optionSecond.getItemModelId();
				optionFirst.setStatus(3);
				optionSecond.setStatus(2);
				optionThird.setStatus(3);
				
				break;
		// 选项三
			case R.id.option_third:
				if (optionThird.getNowType() == 7) {
					playWrongAnimation();
					break;
				}
				
				answerIndex = 2;
				itemId = optionThird.getItemModelId();
				optionFirst.setStatus(3);
				optionSecond.setStatus(3);
				optionThird.setStatus(2);
				
				break;
		}
		
		// 已选择答案
		if (answerIndex != -1) {
			// The select sound and status change happen even when the guard below returns early,
			// so a tap without live data still looks accepted.
			AnswerSoundPlayer.getInstance().playSelect();
			// Submitting needs the live id, game id, serial number and question token; the
			// signature is taken over user id, token and item id concatenated in that order, so
			// changing the order changes the signature.
			if (liveModel == null || questionMessage == null
					|| questionMessage.question == null
					|| presenter == null) {
				
				return;
			}
			
			// 提交答案
			presenter.submitAnswer(
					liveModel.id, questionMessage.game_id,
					questionMessage.question.serial_num, itemId,
					questionMessage.question.token,
					SignatureUtil.sign(UserManager.getInstance().getUserId()
							+ questionMessage.question.token
							+ itemId));
		}
		
	}
	
	/**
	 * 设置Presenter
	 * @param presenter
	 */
	public void setPresenter(AnswerPresenter presenter) {
		this.presenter = presenter;
	}
	
	/**
	 * 开始倒计时
	 * @param countdown 倒计时时长（单位：秒）
	 */
	private void startCountdown(int countdown) {
		// Out-of-range durations fall back to 10 seconds: 0, -5 or 150 all become 10, while 1 to
		// 100 pass through.
		if (countdown <= 0 || countdown > 100) {
			countdown = 10;
		}
		
		// Clearing the flag lets the warning at 3 seconds or less fire again for this new
		// question.
		warningShown = false;
		faultIcon.setVisibility(INVISIBLE);
		timeText.clearAnimation();
		timeText.setText(countdown + "");
		// 38sp is used for digits; onTimeOver and setNotJoinOrOut switch to 16sp for text
		// messages.
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
		statusFrame.clearAnimation();
		timeText.setVisibility(VISIBLE);
		TextColorAnimator.apply(
				timeText, R.color.base_ft_color_32,
				60);
		// 取消订阅
		if (countdownSubscription != null) {
			// Only one countdown runs at a time; the previous subscription is dropped first,
			// otherwise two timers would both write to timeText.
			countdownSubscription.unsubscribe();
			countdownSubscription = null;
		}
		
		countdownSubscription = Countdown.start(countdown, new Countdown.CountdownListener() {
			@Override
			public void onTick(Integer time) {
				// Positive ticks show the number and pulse the frame; a tick of 0 or less ends the
				// round.
				if (time > 0) {
					timeText.setText(String.valueOf(time));
					animateTick(time);
				} else {
					onTimeOver();
				}
			}
		});
		
		
	}
	
	/**
	 * 时间进度变化
	 * @param time 剩余时长
	 */
	private void animateTick(int time) {
		// Resetting the scale makes a pulse that starts during the previous one begin from 1
		// instead of mid-growth.
		statusFrame.clearAnimation();
		statusFrame.setScaleX(1);
		statusFrame.setScaleY(1);
		
		// 动画集
		AnimatorSet animatorSet = new AnimatorSet();
		
		// 子动画
		List<Animator> animators = new ArrayList<>();
		
		// 缩放动画
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleX",
				1,
				1.3f, 1);
		// Both axes go from 1 to 1.3 and back to 1, giving one pulse per tick.
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleY",
				1,
				1.3f, 1);
		animators.add(scaleXAnimator);
		animators.add(scaleYAnimator);
		
		// 时间<=3秒
		if (time <= 3 && !warningShown) {
			// Later ticks at 2 and 1 only pulse.
			warningShown = true;
			// 背景变色动画
			ValueAnimator colorAnimator = ValueAnimator.ofInt(1, 100);
			colorAnimator.setDuration(100);
			colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// This cast requires timeText's background to be a GradientDrawable.
					int newColor = ColorBlender.blend(
							(int) valueAnimator.getAnimatedValue() * 1f / 100,
							0xFFCECECE, 0xFFFF6A6A);
					((GradientDrawable)timeText.getBackground()).setColor(newColor);
				}
			});
			animators.add(colorAnimator);
			// 播放嘀嗒音效
			AnswerSoundPlayer.getInstance().playCountdownWarning();
		}
		
		// 插值
		animatorSet.setInterpolator(new DecelerateInterpolator(2));
		// 总时长
		animatorSet.setDuration(300);
		// The set's 300ms duration and decelerate interpolator apply to every child, including the
		// colour animator in place of its own 100ms.
		animatorSet.playTogether(animators);
		animatorSet.start();
	}
	
	/**
	 * 倒计时结束
	 */
	private void onTimeOver() {
		// Switches to small text for the time-over message and blocks further taps. animateTick(0)
		// gives a final pulse, and since 0 is 3 or less it also triggers the warning if that has
		// not fired yet.
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		timeText.setText(AppUtils.getString(R.string.time_over));
		optionFirst.setClickable(false);
		optionSecond.setClickable(false);
		optionThird.setClickable(false);
		animateTick(0);
	}
	
	/*
	 * 重置
	 */
	private void resetViews() {
		// This runs at the start of every setContent, so each question or result begins from the
		// same state with the options unclickable.
		optionFirst.setClickable(false);
		optionSecond.setClickable(false);
		optionThird.setClickable(false);
		
		TextColorAnimator.apply(
				timeText, R.color.base_ft_color_32,
				60);
		
		statusFrame.clearAnimation();
		timeText.clearAnimation();
		faultIcon.clearAnimation();
		timeText.setText("");
		reviveContinueView.setVisibility(GONE);
		answerCorrectView.setVisibility(GONE);
		faultIcon.setVisibility(INVISIBLE);
		// The revive card starts deselected; setQuestion and useRevive select it again when the
		// viewer may answer.
		reviveLayout.setSelected(false);
	}
	
	/*
	* 开始答题
	 */
	public void setStartModel(HqStartModel model) {
		this.startModel = model;
	}
	
	/*
	 * 复活卡数量
	 */
	public void setCard(HqCardNumModel cardNum) {
		this.cardNum = cardNum;
		// A null model shows 0 cards.
		if (this.cardNum == null) {
			reviveNumText.setText("0");
		} else {
			reviveNumText.setText(this.cardNum.available);
		}
	}
	
	/*
	 * 过关资格
	 */
	public void setPermission(HqPermissionModel permission) {
		this.permission = permission;
	}
	
	/**
	 * 设置问题
	 * @param questionMessage 问题消息
	 */
	public void setQuestion(HqQuestionMessageModel questionMessage) {
		// setContent resets the views first, so the permission branches below only add their own
		// state.
		setContent(questionMessage);
		
		// 无资格参与
		if (permission == null) {
			// Without a permission model the viewer is treated as not joined, and all options get
			// status 7, so taps only give the not-clickable feedback.
			reviveLayout.setSelected(false);
			setNotJoinOrOut(AppUtils.getString(R.string.not_join));
			optionFirst.setStatus(7);
    		optionSecond.setStatus(7);
    		optionThird.setStatus(7);
		} else {
			// 淘汰
			if ("2".equals(permission.permission)) {
				// Permission "2" shows the eliminated notice.
				reviveLayout.setSelected(false);
				setNotJoinOrOut(AppUtils.getString(R.string.eliminate));
				optionFirst.setStatus(7);
				optionSecond.setStatus(7);
				optionThird.setStatus(7);
			} else {
				// 可以回答
				if ("1".equals(permission.permission)) {
					// Only permission "1" lets the viewer answer and selects the revive card.
					reviveLayout.setSelected(true);
					// The default of 10 seconds stays when there is no question body or its
					// countdown text fails to parse, such as "abc"; a parsed 0 is also replaced by
					// 10, and other out-of-range values are clamped later by startCountdown.
					countdown = 10;
					HqQuestionContentModel questionContentModel = questionMessage.question;
					if (questionContentModel != null) {
						try {
							countdown = Integer.parseInt(questionContentModel.countdown);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (countdown == 0) {
						countdown = 10;
					}
					
					// The countdown starts 500ms later, and the runnable reads the countdown field
					// when it runs, not when it is posted.
					statusFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							startCountdown(countdown);
						}
					},	500);
					optionFirst.setStatus(1);
					optionSecond.setStatus(1);
		    		optionThird.setStatus(1);
				} else {	// 未参与
					// Any other permission value, such as "3", counts as not joined.
					reviveLayout.setSelected(false);
					setNotJoinOrOut(AppUtils.getString(R.string.not_join));
					optionFirst.setStatus(7);
					optionSecond.setStatus(7);
					optionThird.setStatus(7);
				}
			}
		}
	}
	
	/**
	 * 回答结果
	 * @param questionMessage 问题消息
	 * @param replayResult 结果消息
	 */
	public void showResult(HqQuestionMessageModel questionMessage, HqReplayResultModel replayResult) {
		this.replayResult = replayResult;
		// Stored before setContent, which does not touch it; useRevive reads it later.
		setContent(questionMessage);
		// Stays -1 when no option id matches, so all three options get status 6. Example: answer
		// list ["b"] with option ids a, b, c gives right = 1 and statuses 6, 4, 6.
		int right = -1;
		String right_id = "";
		if (questionMessage != null && questionMessage.question != null && !CollectionUtils.isEmpty(questionMessage.question.answer)) {
			right_id = questionMessage.question.answer.get(0);
		}
		//正确答案变绿
		if (right_id.equals(optionFirst.getItemModelId())) {
			right = 0;
		} else if (right_id.equals(optionSecond.getItemModelId())) {
			right = 1;
		} else if (right_id.equals(optionThird.getItemModelId())) {
			right = 2;
		}
		optionFirst.setStatus(right == 0 ? 4 : 6);
		optionSecond.setStatus(right == 1 ? 4 : 6);
		optionThird.setStatus(right == 2 ? 4 : 6);
		
		// 无资格参与
		if (permission == null || "3".equals(permission.permission)) {
			// Unlike setQuestion, this tests permission "3" explicitly and shows the same
			// not-joined notice as for null.
			reviveLayout.setSelected(false);
			setNotJoinOrOut(AppUtils.getString(R.string.not_join));
		} else {
			if ("2".equals(permission.permission)) {	// 淘汰
				reviveLayout.setSelected(false);
				setNotJoinOrOut(AppUtils.getString(R.string.eliminate));
			} else {	// 可回答
				// When a viewer who could answer has no result, the status text is cleared.
				if (this.replayResult == null) {	// 未参与
					setNotJoinOrOut("");
				} else {
					if ("1".equals(this.replayResult.right)) {	// 回答正确
						showCorrectAnimation();
					} else {	// 回答错误
						// Only a result of "0" marks the viewer's own option with status 5; any
						// other value besides "1" skips the marking but still reaches useRevive.
						if ("0".equals(this.replayResult.right)) {
							int your_choice = -1;
							String your_answer = "";
							ArrayList<String> answer = this.replayResult.own_answer;
							if (!CollectionUtils.isEmpty(answer)) {
								your_answer = answer.get(0);
							}
							if (your_answer.equals(optionFirst.getItemModelId())) {	// 按错
								your_choice = 0;
							} else if (your_answer.equals(optionSecond.getItemModelId())) {
								your_choice = 1;
							} else if (your_answer.equals(optionThird.getItemModelId())) {
								your_choice = 2;
							}
							if (your_choice == 0) {
								optionFirst.setStatus(5);
							} else if (your_choice == 1) {
								optionSecond.setStatus(5);
							} else if (your_choice == 2) {
								optionThird.setStatus(5);
							}
						}
						// Every result that is not correct goes through useRevive, which decides
						// between revive and elimination.
						useRevive();
					}
				}
					
			}
		}	
	}
	
	/**
	 * 设置分享文案
	 * @param shareText 分享文案数据
	 */
	public void setShareText(HqTextModel shareText) {
		this.shareText = shareText;
	}
	
	/**
	 * 填充问题
	 */
	private void setContent(HqQuestionMessageModel questionMessage) {	
		// Resetting first clears the time text, animations, the correct and revive overlays, and
		// option clickability left from the previous message.
		resetViews();
		
		this.questionMessage = questionMessage;
		
		if (this.questionMessage != null
				&& this.questionMessage.question != null) {
			
			HqQuestionContentModel question = this.questionMessage.question;
			
			// The serial number, total and survivor count go straight to the text views; the total
			// gets a leading slash, so 5 becomes "/5".
			indexText.setText(question.serial_num);
			totalText.setText("/" + question.total);
			survivalNumText.setText(question.survivor_num);
			questionText.setText(question.desc);
			
			List<HqQuestionItemModel> contents = question.options;
			// Only as many options as the list holds, up to three, receive new data; items past
			// the third are ignored.
			if (!CollectionUtils.isEmpty(contents)) {
				optionFirst.setData(contents.get(0));
				if (contents.size() >= 2) {
					optionSecond.setData(contents.get(1));
					if (contents.size() >= 3) {
						optionThird.setData(contents.get(2));
					}
				}
			}
		}
	}
	
	/**
	 * 显示未参与或淘汰提示
	 */
	private void setNotJoinOrOut(String msg) {
		// Shared by the not-joined, eliminated and empty-result cases; an empty msg leaves the
		// status text blank but visible.
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextColorAnimator.apply(
				timeText, R.color.base_ft_color_32,
				60);
		timeText.setText(msg);
		timeText.setVisibility(VISIBLE);
	}
	
	/**
	 * 展示答案正确动画
	 */
	private void showCorrectAnimation() {
		// Hides the time text at once and shows the Lottie view 500ms later, together with the
		// correct-answer sound.
		timeText.setVisibility(GONE);
		statusFrame.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						answerCorrectView.setVisibility(VISIBLE);
						answerCorrectView.b();
						AnswerSoundPlayer.getInstance().playCorrect();
					}
				},
				500);
	}
	
	/**
	 * 播放错误动画
	 */
	private void showFaultAnimation() {
		// Uses the same 300ms pulse to 1.3 as animateTick, plus the fault icon and the fault
		// sound.
		faultIcon.setVisibility(VISIBLE);
		
		statusFrame.clearAnimation();
		statusFrame.setScaleX(1);
		statusFrame.setScaleY(1);
		
		// 动画集
		AnimatorSet animatorSet = new AnimatorSet();
		
		// 缩放动画
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleX",
				1,
				1.3f, 1);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleY",
				1,
				1.3f, 1);
		
		// 插值
		animatorSet.setInterpolator(new DecelerateInterpolator(2));
		// 总时长
		animatorSet.setDuration(300);
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		animatorSet.start();
		AnswerSoundPlayer.getInstance().playFault();
	}
	
	/**
	 * 使用复活卡
	 */
	private void useRevive() {
		// The fault feedback plays 500ms after a wrong result, whether or not a card is used.
		timeText.setVisibility(GONE);
		statusFrame.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						showFaultAnimation();
						
					}
				}, 500);
		// Guarantees a model to write the new permission into.
		if (permission == null) {
			permission = new HqPermissionModel();
		}
		// Reads replayResult, which showResult has already checked for null before calling here.
		if ("1".equals(replayResult.use_revive_card)) {	// 是否使用复活卡
			// Setting "1" means the next setQuestion lets the viewer answer again.
			permission.permission = "1";
			
			animateReviveEntrance();
			reviveNumText.setText(replayResult.revive_card_num);
			if (cardNum != null) {
				// Keeps the cached card count in step with the remaining number from the result.
				cardNum.available = replayResult.revive_card_num;
			}
			reviveLayout.setSelected(true);
		} else {
			// Setting "2" makes the next setQuestion show the eliminated notice; the event carries
			// whatever share text setShareText last stored.
			permission.permission = "2";
			EventBus.getDefault().post(
					new EliminatedEvent(
							shareText));
		}
	}
	
	/**
	 * 播放使用复活卡进入游戏动画
	 */
	private void animateReviveEntrance() {
		// Slides the revive notice down from 74dp above its place to 0, after a 2.5-second delay
		// and with overshoot.
		int height = ScreenUtils.dpToPx(AppUtils.getContext(), 74f);
		final ObjectAnimator upAnimator = ObjectAnimator.ofFloat(reviveContinueView, "translationY",
				-height, 0);
		upAnimator.setInterpolator(new OvershootInterpolator());
		upAnimator.setDuration(500);
		upAnimator.setStartDelay(2500);
		upAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible only when the slide starts, so it stays hidden during the start
				// delay; resetViews hides it again.
				reviveContinueView.setVisibility(VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		upAnimator.start();
		
	}
	
	/**
	 * 点击不可选选项时的提示动画
	 */
	private void playWrongAnimation() {
		// Feedback for tapping an option of type 7: the same pulse as a countdown tick, with its
		// own sound and no change of state.
		statusFrame.clearAnimation();
		statusFrame.setScaleX(1);
		statusFrame.setScaleY(1);
		
		// 动画集
		AnimatorSet animatorSet = new AnimatorSet();
		
		// 缩放动画
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleX",
				1,
				1.3f, 1);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(statusFrame, "scaleY",
				1,
				1.3f, 1);
		
		// 插值
		animatorSet.setInterpolator(new DecelerateInterpolator(2));
		// 总时长
		animatorSet.setDuration(300);
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
		animatorSet.start();
		AnswerSoundPlayer.getInstance().playNotClickable();
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// 取消订阅
		if (countdownSubscription != null) {
			// Stops the countdown so no tick writes to the views afterwards.
			countdownSubscription.unsubscribe();
			countdownSubscription = null;
		}
		
		// Clearing permission makes a later setQuestion show the not-joined notice until
		// setPermission is called again; liveModel, presenter and shareText are kept.
		startModel = null;
		questionMessage = null;
		replayResult = null;
		cardNum = null;
		permission = null;
	}
	
	/**
	 * 设置直播信息
	 * @param live 直播信息
	 */
	public void setLiveModel(LiveModel live) {
		// onClick needs this id to submit an answer.
		this.liveModel = live;
	}
}
