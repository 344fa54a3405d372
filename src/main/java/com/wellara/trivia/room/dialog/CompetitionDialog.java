/*
 * Shows a full-screen trivia dialog for the question held in the TriviaRoomManager singleton, with
 * three option rows. When onCreate binds the state, boardState picks one of two modes. In question
 * mode a circular countdown runs, and the user can tap one option once if answerState allows it,
 * which sends the chosen option id to the server. In result mode the dialog shows a correct/wrong
 * banner and the vote counts and percentages for each option, then dismisses itself after a short
 * delay. A Handler and a CountDownTimer schedule the dismissal, and onStop cancels both.
 */
package com.wellara.trivia.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.room.RoomNetManager;
import com.wellara.trivia.room.TriviaRoomManager;
import com.wellara.trivia.room.model.TriviaGameOptionsModel;
import com.wellara.trivia.room.view.CircleProgressView;
import com.quavatro.ingkee.base.ui.util.DimenUtil;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.network.http.entity.HttpRequest;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CompetitionDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout dialogLayout;
    private LinearLayout optionsContainer;
    private LinearLayout circleProgressContainer;
    private CircleProgressView circleProgress;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private TextView answer1Text;
    private TextView answer2Text;
    private TextView answer3Text;
    private TextView num1Text;
    private TextView num2Text;
    private TextView num3Text;

    private RelativeLayout option1Layout;
    private RelativeLayout option2Layout;
    private RelativeLayout option3Layout;

    private RelativeLayout resultLayout;
    private TextView resultText;
    private TextView titleText;

    /**
     * Blocks a second answer. It becomes true on the first tap, when the user had already
     * answered, and in result mode.
     */
    private boolean answered;
    /**
     * The 1-based index of the tapped option row: 1, 2 or 3.
     */
    private int selectedIndex;

    /**
     * Created with the constructing thread's Looper. Only result mode uses it, to post the delayed
     * dismiss.
     */
    private Handler handler = new Handler();
    /**
     * Created only in question mode and null otherwise, which is why onStop checks it for null.
     */
    ProgressCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the layout must exist before initViews looks up views, and initViews
        // also binds the state, so everything is filled in before the window animation is set.
        setContentView(R.layout.room_dialog);
        initViews();
        applyTopAnimation();
    }

    private void initViews() {
        dialogLayout = (RelativeLayout) findViewById(R.id.ll_dialog);
        // Sets the root layout to the full screen width and height, so the dialog covers the whole
        // screen.
        ViewGroup.LayoutParams params =  dialogLayout.getLayoutParams();
        params.width = DimenUtil.getScreenWidth(AppContext.getAppContext());
        params.height = DimenUtil.getScreenHeight(AppContext.getAppContext());
        dialogLayout.setLayoutParams(params);
        // The root, the board and the circle are routed to onClick as well. Their ids hit the
        // default branch, which does nothing.
        dialogLayout.setOnClickListener(this);

        optionsContainer = (LinearLayout) findViewById(R.id.ll_board);
        optionsContainer.setOnClickListener(this);
        circleProgressContainer = (LinearLayout) findViewById(R.id.ll_circleProgressbar);
        circleProgress = (CircleProgressView) findViewById(R.id.circleProgressbar);
        circleProgress.setOnClickListener(this);
        progressBar1 = (ProgressBar) findViewById(R.id.progress1);
        progressBar2 = (ProgressBar) findViewById(R.id.progress2);
        progressBar3 = (ProgressBar) findViewById(R.id.progress3);
        answer1Text = (TextView) findViewById(R.id.tv_answer1);
        answer2Text = (TextView) findViewById(R.id.tv_answer2);
        answer3Text = (TextView) findViewById(R.id.tv_answer3);
        num1Text = (TextView) findViewById(R.id.tv_num1);
        num2Text = (TextView) findViewById(R.id.tv_num2);
        num3Text = (TextView) findViewById(R.id.tv_num3);
        option1Layout = (RelativeLayout) findViewById(R.id.rl_progress1);
        option1Layout.setOnClickListener(this);
        option2Layout =  (RelativeLayout) findViewById(R.id.rl_progress2);
        option2Layout.setOnClickListener(this);
        option3Layout =  (RelativeLayout) findViewById(R.id.rl_progress3);
        option3Layout.setOnClickListener(this);
        // These are only starting drawables. bindDialogState, which runs next, replaces them
        // whenever it restyles a bar.
        progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_false));
        progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_true));
        progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));

        resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
        resultText = (TextView) findViewById(R.id.tv_result);
        titleText = (TextView) findViewById(R.id.tv_title);

        bindDialogState();
    }

    public void applyTopAnimation(){

        getWindow().setWindowAnimations(R.style.dialogTopAnim);
    }

    private void bindDialogState() {

        // Every value is read from the shared singleton when the dialog is created. A boardState
        // of 1 selects the answering view, and any other value selects the result view.
        if (TriviaRoomManager.getInstance().boardState == 1) {

            circleProgressContainer.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            int showSeconds=0;
            // Uses the countdown only when it lies between 1 and 49; anything else becomes 50. For
            // example, 12 runs for 12000 ms, while 0 or 60 runs for 50000 ms.
            if(TriviaRoomManager.getInstance().currentQuestion.countdown>0 && TriviaRoomManager.getInstance().currentQuestion.countdown < 50)
                showSeconds=TriviaRoomManager.getInstance().currentQuestion.countdown;
            else
                showSeconds=50;
            // The timer moves the circular progress down and dismisses the dialog when it runs
            // out.
            startCountDown(showSeconds*1000);
            // 尚未作答则允许选择选项
            if (TriviaRoomManager.getInstance().answerState == 1){
                // Leaves the option rows clickable with the enabled drawable, and hides the counts
                // until the result is shown.
                answered = false;
                progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                num1Text.setVisibility(View.GONE);
                answer1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
                progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                num2Text.setVisibility(View.GONE);
                answer2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
                progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                num3Text.setVisibility(View.GONE);
                answer3Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
            } else {

                // The user has already answered, so all three bars are filled to 100 with the
                // neutral drawable, and taps are blocked.
                answered = true;
                progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                progressBar1.setProgress(100);
                num1Text.setVisibility(View.GONE);
                answer1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
                progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                progressBar2.setProgress(100);
                num2Text.setVisibility(View.GONE);
                answer2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
                progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                progressBar3.setProgress(100);
                num3Text.setVisibility(View.GONE);
                answer3Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
            }

            ArrayList<TriviaGameOptionsModel> triviaGameOptionsModels = TriviaRoomManager.getInstance().currentQuestion.options;
            // The option texts are filled only when there are at least two options; with fewer,
            // the layout's own text stays. A missing or null option shows a fixed placeholder
            // text.
            if(triviaGameOptionsModels!=null && triviaGameOptionsModels.size()>=2 ){
                TriviaGameOptionsModel model1 = triviaGameOptionsModels.get(0);
                answer1Text.setText(model1!=null?model1.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");

                TriviaGameOptionsModel model2 = triviaGameOptionsModels.get(1);
                answer2Text.setText(model2!=null?model2.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");

                TriviaGameOptionsModel model3 = triviaGameOptionsModels.size()>2 ? triviaGameOptionsModels.get(2) : null;
                answer3Text.setText(model3!=null?model3.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");
            }
            titleText.setText( TriviaRoomManager.getInstance().currentQuestion.desc);
        } else {

            // 显示本题结果及各选项作答人数
            answered = true;
            circleProgressContainer.setVisibility(View.GONE);
            titleText.setText(TriviaRoomManager.getInstance().currentQuestion.desc);

            // A right value of 2 hides the banner and 1 shows the correct banner. A 0 shows the
            // revive variant when use_revive_card is 1 and the wrong banner otherwise. Any other
            // value leaves the banner as the layout set it. The revive test has to come before the
            // plain 0 test, or that test would catch it.
            if(TriviaRoomManager.getInstance().currentQuestion.right==2){
                resultLayout.setVisibility(View.GONE);
            }else if (TriviaRoomManager.getInstance().currentQuestion.right==1) {
                //回答正确
                resultLayout.setVisibility(View.VISIBLE);
                resultLayout.setBackgroundResource(R.drawable.result_true);
                resultText.setText("\u56de\u7b54\u6b63\u786e");
                Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.icon_result_true);
                resultText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

            } else if (TriviaRoomManager.getInstance().currentQuestion.right==0 && TriviaRoomManager.getInstance().currentQuestion.use_revive_card == 1) {
                //使用复活卡
                resultLayout.setVisibility(View.VISIBLE);
                resultLayout.setBackgroundResource(R.drawable.result_true);
                resultText.setText("\u4f7f\u7528\u590d\u6d3b\u5361");
                // Removes any left icon, so the revive banner shows text only.
                resultText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }else if (TriviaRoomManager.getInstance().currentQuestion.right==0) {

                //回答错误
                resultLayout.setVisibility(View.VISIBLE);
                resultLayout.setBackgroundResource(R.drawable.result_false);
                resultText.setText("\u56de\u7b54\u9519\u8bef");
                Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.icon_result_false);
                resultText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            }

            // Both default to empty strings, so the equals checks below never get null. Only the
            // first element of each list is used.
            String ownAnswer = "";
            String correctAnswer = "";
            if(TriviaRoomManager.getInstance().currentQuestion!=null && TriviaRoomManager.getInstance().currentQuestion.own_answer!=null && TriviaRoomManager.getInstance().currentQuestion.own_answer.size()>0) {
                ownAnswer = TriviaRoomManager.getInstance().currentQuestion.own_answer.get(0);
            }

            if(TriviaRoomManager.getInstance().currentQuestion!=null && TriviaRoomManager.getInstance().currentQuestion.answer!=null && TriviaRoomManager.getInstance().currentQuestion.answer.size()>0) {
                correctAnswer = TriviaRoomManager.getInstance().currentQuestion.answer.get(0);
            }

            ArrayList<TriviaGameOptionsModel> triviaGameOptionsModels = TriviaRoomManager.getInstance().currentQuestion.options;

            if(triviaGameOptionsModels!=null && triviaGameOptionsModels.size() >=2 ){
                TriviaGameOptionsModel model1 = triviaGameOptionsModels.get(0);
                TriviaGameOptionsModel model2 = triviaGameOptionsModels.get(1);
                TriviaGameOptionsModel model3 = triviaGameOptionsModels.size()>2 ? triviaGameOptionsModels.get(2) : null;

                // The total is the sum of accept_num over the options that are not null. It is the
                // denominator for every percentage.
                int totalCount = 0;
                if(model1!=null){
                    totalCount+=model1.accept_num;
                }
                if(model2!=null){
                    totalCount+=model2.accept_num;
                }
                if(model3!=null){
                    totalCount+=model3.accept_num;
                }

                if(model1!=null){
                    if(totalCount>0) {
                        // Integer percentage, truncated and written back into the shared model.
                        // For example, counts of 1, 1 and 1 give a total of 3 and 33 for each
                        // option, which adds up to 99. A total of 0 gives 0 and avoids dividing by
                        // zero.
                        model1.progress = model1.accept_num * 100 / totalCount;
                    }else{
                        model1.progress=0;
                    }
                }

                if(model2!=null){
                    if(totalCount>0) {
                        model2.progress = model2.accept_num * 100 / totalCount;
                    }else{
                        model2.progress=0;
                    }
                }

                if(model3!=null){
                    if(totalCount>0) {
                        model3.progress = model3.accept_num * 100 / totalCount;
                    }else{
                        model3.progress=0;
                    }
                }

                answer1Text.setText(model1!=null?model1.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");

                num1Text.setVisibility(View.VISIBLE);
                // Reads model1 directly. The null check above only guards the option text.
                num1Text.setText(String.valueOf(model1.accept_num));

                // The correct option gets the true drawable. The user's own pick gets the false
                // drawable, but only when both answers are known and they differ. Every other
                // option gets the neutral one. For example, with a correct answer of b and an own
                // answer of a: a is false, b is true and c is neutral. The bar length is the
                // percentage in every case.
                if(correctAnswer.equals(model1.id)) {
                    progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_true));
                    progressBar1.setProgress(model1.progress);
                }else if(!TextUtils.isEmpty(correctAnswer) && !TextUtils.isEmpty(ownAnswer) && ownAnswer.equals(model1.id) && !correctAnswer.equals(model1.id)) {
                    progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_false));
                    progressBar1.setProgress(model1.progress);
                }else{
                    progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                    progressBar1.setProgress(model1.progress);
                }
                answer2Text.setText(model2!=null?model2.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");

                num2Text.setVisibility(View.VISIBLE);
                num2Text.setText(String.valueOf(model2.accept_num));

                if(correctAnswer.equals(model2.id) ) {
                    progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_true));
                    progressBar2.setProgress(model2.progress);
                }else if(!TextUtils.isEmpty(correctAnswer) && !TextUtils.isEmpty(ownAnswer) && ownAnswer.equals(model2.id)  && !correctAnswer.equals(model2.id)) {
                    progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_false));
                    progressBar2.setProgress(model2.progress);
                }else{
                    progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                    progressBar2.setProgress(model2.progress);
                }
                answer3Text.setText(model3!=null?model3.content:"\u9898\u76ee\u83b7\u53d6\u5f02\u5e38");

                // The third count and bar are touched only when a third option exists; otherwise
                // they stay as the layout left them.
                if(model3!=null) {
                num3Text.setVisibility(View.VISIBLE);
                num3Text.setText(String.valueOf(model3.accept_num));


                if(correctAnswer.equals(model3.id) ) {
                    progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_true));
                    progressBar3.setProgress(model3.progress);
                }else if(!TextUtils.isEmpty(correctAnswer) && !TextUtils.isEmpty(ownAnswer) && ownAnswer.equals(model3.id)  && !correctAnswer.equals(model3.id)) {
                    progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_false));
                    progressBar3.setProgress(model3.progress);
                }else{
                    progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_void));
                    progressBar3.setProgress(model3.progress);
                }
                }

            }

            // Sets every option text back to the normal color in result mode.
            answer1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
            answer2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));
            answer3Text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_dialog_text));

            int showSeconds=0;
            // Uses resultSeconds only when it lies between 1 and 49; anything else becomes 5. For
            // example, 8 dismisses after 8000 ms, and 0 after 5000 ms.
            if(TriviaRoomManager.getInstance().resultSeconds>0 && TriviaRoomManager.getInstance().resultSeconds < 50)
                showSeconds=TriviaRoomManager.getInstance().resultSeconds;
            else
                showSeconds=5;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, showSeconds*1000);
        }
    }

    @Override
    protected void onStop() {
        // Passing null removes every pending callback, including the delayed dismiss. Cancelling
        // the timer as well means neither can dismiss the dialog after it stops.
        handler.removeCallbacksAndMessages(null);
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onStop();
    }

    private void startCountDown(long showTime) {
        // Ticks every 100 ms, so the circle updates about ten times a second.
        countDownTimer = new ProgressCountDownTimer(showTime, 100);
        countDownTimer.start();
    }

    /**
     * An inner class, so it drives the outer dialog's circle view and its dismiss.
     */
    class ProgressCountDownTimer extends CountDownTimer {

        /**
         * Stores the starting duration, which is the base for the percentage in each tick.
         */
        private long totalMillis=0;
        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis=millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Multiplying before dividing keeps integer precision. For example, 6000 ms left of
            // 12000 gives a progress of 50 and 6 seconds; 5999 ms gives 5 seconds because the
            // division truncates.
            int progress = (int) (millisUntilFinished * 100 / totalMillis);
            int seconds = (int) (millisUntilFinished/1000);
            circleProgress.updateProgress(progress, seconds);
        }

        @Override
        public void onFinish() {
            // Closes the dialog when the answer time runs out, whether or not the user answered.
            dismiss();
        }
    }

    /**
     * Each option row works the same way. The first tap sets answered before anything else,
     * highlights that row and fills its bar, then submits the id of the matching option. Later
     * taps do nothing, even when no submission was made.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_progress1:
                if(!answered) {
                    answered = true;
                    selectedIndex = 1;
                    progressBar1.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                    answer1Text.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                    progressBar1.setProgress(100);
                    if(TriviaRoomManager.getInstance().currentQuestion!=null){
                        ArrayList<TriviaGameOptionsModel> optionsModels = TriviaRoomManager.getInstance().currentQuestion.options;
                        // Submits only if the list reaches this index and the option there is not
                        // null. The highlight has already been applied either way.
                        if(optionsModels!=null && optionsModels.size()>0) {
                            TriviaGameOptionsModel model = optionsModels.get(0);
                            if(model!=null) {
                                submitAnswer(model.id);
                            }
                        }
                    }
                }
                break;

            case R.id.rl_progress2:
                if(!answered) {
                    answered = true;
                    selectedIndex = 2;
                    progressBar2.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                    answer2Text.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                    progressBar2.setProgress(100);

                    if(TriviaRoomManager.getInstance().currentQuestion!=null){
                        ArrayList<TriviaGameOptionsModel> optionsModels = TriviaRoomManager.getInstance().currentQuestion.options;
                        // Requires at least two options before it reads index 1.
                        if(optionsModels!=null && optionsModels.size()>1) {
                            TriviaGameOptionsModel model = optionsModels.get(1);
                            if(model!=null) {
                                submitAnswer(model.id);
                            }

                        }
                    }
                }
                break;

            case R.id.rl_progress3:
                if(!answered) {
                    answered = true;
                    selectedIndex = 3;
                    progressBar3.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progressbar_enable));
                    answer3Text.setTextColor(ContextCompat.getColor(getContext(), R.color.inke_color_12));
                    progressBar3.setProgress(100);

                    if(TriviaRoomManager.getInstance().currentQuestion!=null){
                        ArrayList<TriviaGameOptionsModel> optionsModels = TriviaRoomManager.getInstance().currentQuestion.options;
                        // Requires a third option before it reads index 2.
                        if(optionsModels!=null && optionsModels.size()>2) {
                            TriviaGameOptionsModel model = optionsModels.get(2);
                            if(model!=null) {
                                submitAnswer(model.id);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the room id, question id, serial number, chosen option id and question token as
     * strings, with an empty string as the first argument. Results are delivered on the main
     * thread.
     */
    private void submitAnswer(String triviaOptionId) {
        Observable observable = RoomNetManager.sendAnswer("", String.valueOf(TriviaRoomManager.getInstance().roomId),   String.valueOf(TriviaRoomManager.getInstance().currentQuestion.id), String.valueOf(TriviaRoomManager.getInstance().currentQuestion.serial_num), triviaOptionId, TriviaRoomManager.getInstance().currentQuestion.token);

        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                // The cast expects each emitted item to be an HttpRequest; any other type throws
                // ClassCastException.
                HttpRequest httpRequest=(HttpRequest) o;
                handleResponse(httpRequest);
            }

            public void handleResponse(HttpRequest<BaseModel> response){
            }

        });
    }

    /**
     * Protected, so only subclasses or classes in the same package can create it. The views are
     * not bound until onCreate runs when the dialog is first shown.
     */
    protected CompetitionDialog(Context context) {
        super(context);
    }

}
