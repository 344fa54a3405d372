/*
 * Listens for room messages whose event is "s.hq", splits their "ms" array, and replays each item
 * on the main thread by its "tp". A question loads the user's permission and revive-card count in
 * parallel before the answer panel opens. An answer loads the replay result, shows it, and
 * schedules hideReveal. Money and result messages go straight to the bonus and winners views. A
 * ReviveEvent from EventBus opens the elimination dialog and fills in its share text later. init
 * registers both listeners, so nothing arrives before the views exist; release undoes everything
 * it set up.
 */
package com.wellara.trivia.hq.goldfinger;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.wellara.trivia.connection.room.JsonMessageObserver;
import com.wellara.trivia.connection.room.RoomMessageBroadcaster;
import com.wellara.trivia.hq.goldfinger.dialog.EliminateNormalDialog;
import com.wellara.trivia.hq.goldfinger.event.PermissionEvent;
import com.wellara.trivia.hq.goldfinger.event.ReviveEvent;
import com.wellara.trivia.hq.goldfinger.model.HqBonusSituationModel;
import com.wellara.trivia.hq.goldfinger.model.HqCardNumModel;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayResultMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqResultMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;
import com.wellara.trivia.hq.goldfinger.presenter.AnswersheetPresenter;
import com.wellara.trivia.hq.goldfinger.presenter.HqNetManager;
import com.wellara.trivia.hq.goldfinger.view.BonusSituationView;
import com.wellara.trivia.hq.goldfinger.view.BonusWinnersView;
import com.wellara.trivia.hq.goldfinger.view.HQMainControlView;
import com.wellara.trivia.hq.goldfinger.view.OptionSheetView;
import com.wellara.trivia.mainpage.model.LiveModel;
import com.wellara.trivia.room.view.CustomTextureView;
import com.wellara.trivia.util.CrashReportAction1;
import com.quavatro.ingkee.base.utils.json.JsonUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.model.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * 答题游戏：接收直播间的答题消息，驱动题目、答案、奖金和获奖名单面板。
 * <p>
 * 答题消息是房间消息 {"b":{"ev":"s.hq"},"ms":[...],"liveid":..}，ms 中每项的 tp：
 * "hq_question" 出题（HqQuestionMessageModel），"hq_answer" 公布答案（同出题格式，question 带 answer 和各选项人数），
 * "hq_money" 奖金情况（HqBonusSituationModel），"hq_result" 获奖名单（HqResultMessageModel）。
 * <p>
 * 答错（或超时未答）时服务器用掉一张复活卡；没有复活卡则出局（perm_new 4，之后的题目观战），弹出淘汰窗口。
 */
public class GoldfingerController {
    /**
     * gameObserver ignores any message whose event differs from this.
     */
    public static final String EV_GAME = "s.hq";
    /**
     * Values of an ms item's tp field, dispatched in onGameMessage; any other tp matches no branch
     * and is dropped.
     */
    public static final String TP_QUESTION = "hq_question";
    public static final String TP_ANSWER = "hq_answer";
    public static final String TP_MONEY = "hq_money";
    public static final String TP_RESULT = "hq_result";
    /**
     * TRIVIA_GAME_TEXT type of the elimination window's text.
     */
    private static final String TEXT_ELIMINATED = "1";

    /**
     * The answer panel stays this long after the answer is revealed.
     */
    private static final long REVEAL_SHOW_MS = 5000;

    /**
     * Every game message and the reveal-hide timer run through this main-looper handler, so views
     * are only touched on the UI thread. It also lets release drop all of them at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the in-flight question, answer and elimination-text requests; clearing it on release
     * unsubscribes them, so late responses never reach the views.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private FragmentActivity activity;
    private LiveModel liveModel;
    private HQMainControlView controlView;
    private OptionSheetView optionSheetView;
    private BonusSituationView situationView;
    private BonusWinnersView winnersView;
    /**
     * Null until the first question, and null again when that question's permission load failed.
     * It is volatile so a read from another thread sees the latest write made on the main thread.
     */
    private volatile HqPermissionModel permissionModel;
    private EliminateNormalDialog eliminateDialog;
    private boolean released;

    /**
     * Hides the revealed answer; the next game message brings its own panel and cancels it, so the hide
     * neither stops that panel's slide-in nor closes the next question.
     */
    private final Runnable hideReveal = new Runnable() {
        @Override
        public void run() {
            controlView.hideOptionSheet();
        }
    };

    private final JsonMessageObserver gameObserver = new JsonMessageObserver() {
        @Override
        public void onJsonMessage(String event, JSONObject msgJson) {
            // Messages from other events, or with no body, are ignored.
            if (!EV_GAME.equals(event) || msgJson == null) {
                return;
            }
            // Each ms item becomes its own main-thread post, so the items run in array order after
            // this method returns. A missing ms array or non-object items are skipped.
            JSONArray ms = msgJson.optJSONArray("ms");
            for (int i = 0; ms != null && i < ms.length(); i++) {
                final JSONObject item = ms.optJSONObject(i);
                if (item != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-serializes the item so onGameMessage can parse it with the model
                            // class chosen by tp; a missing tp gives "" and matches no type.
                            onGameMessage(item.optString("tp"), item.toString());
                        }
                    });
                }
            }
        }
    };

    /**
     * Builds the three panels and hands them, with the player view, to controlView. activity,
     * liveModel and controlView must be non-null, because later messages use liveModel.id and the
     * views.
     */
    public void init(FragmentActivity activity, LiveModel liveModel, HQMainControlView controlView,
                     CustomTextureView playerView) {
        this.activity = activity;
        this.liveModel = liveModel;
        this.controlView = controlView;

        optionSheetView = new OptionSheetView(activity);
        optionSheetView.setPresenter(new AnswersheetPresenter());
        optionSheetView.setLiveModel(liveModel);
        situationView = new BonusSituationView(activity);
        winnersView = new BonusWinnersView(activity);

        controlView.setActivity(activity);
        controlView.setPlayerView(playerView);
        controlView.setOptionSheetView(optionSheetView);
        controlView.setSituationView(situationView);
        controlView.setWinnersView(winnersView);
        // Every panel starts hidden, so nothing shows until the first game message.
        controlView.hideAll();

        // Listening starts only after all views are set, so any message handled afterwards finds
        // them in place.
        RoomMessageBroadcaster.getInstance().addJsonObserver(gameObserver);
        EventBus.getDefault().register(this);
    }

    /**
     * Standing for the most recent question, or null before any question or after a failed load.
     */
    public HqPermissionModel getPermissionModel() {
        return permissionModel;
    }

    /**
     * The flag is set first so that anything already queued bails out. Then both event sources
     * stop, pending posts and requests are dropped, and the dialog and views are cleared.
     */
    public void release() {
        released = true;
        EventBus.getDefault().unregister(this);
        RoomMessageBroadcaster.getInstance().deleteObserver(gameObserver);
        // The null token removes every post, including queued game messages and a pending
        // hideReveal.
        mainHandler.removeCallbacksAndMessages(null);
        subscriptions.clear();
        if (eliminateDialog != null && eliminateDialog.isShowing()) {
            eliminateDialog.dismiss();
        }
        if (controlView != null) {
            controlView.clearAll();
        }
    }

    private void onGameMessage(String tp, String json) {
        // Messages may still be queued on the main thread after release.
        if (controlView == null || released) {
            return;
        }
        LogUtils.log(true, "答题消息", tp, json);
        mainHandler.removeCallbacks(hideReveal);
        if (TP_QUESTION.equals(tp)) {
            onQuestion(JsonUtils.fromJson(json, HqQuestionMessageModel.class));
        } else if (TP_ANSWER.equals(tp)) {
            onAnswer(JsonUtils.fromJson(json, HqQuestionMessageModel.class));
        } else if (TP_MONEY.equals(tp)) {
            // A null model from parsing is skipped, so the matching panel is not shown.
            HqBonusSituationModel situation = JsonUtils.fromJson(json, HqBonusSituationModel.class);
            if (situation != null) {
                situationView.showSituation(situation);
                controlView.showSituation();
            }
        } else if (TP_RESULT.equals(tp)) {
            HqResultMessageModel result = JsonUtils.fromJson(json, HqResultMessageModel.class);
            if (result != null) {
                winnersView.showWinners(result);
                controlView.showWinners();
            }
        }
    }

    /**
     * The user's standing and revive cards are fetched first, so the panel opens in the right
     * mode (answering, watching or not joined). Without them the question shows as not joined.
     */
    private void onQuestion(final HqQuestionMessageModel question) {
        // Nothing happens without a question body, since its serial_num is needed for the
        // permission request.
        if (question == null || question.question == null) {
            return;
        }
        Observable<HttpRequest<HqPermissionModel>> permission = HqNetManager.loadPermission(null,
                liveModel.id, question.game_id, question.question.serial_num);
        Observable<HttpRequest<HqCardNumModel>> cards = HqNetManager.loadCardNum(null, liveModel.id, question.game_id);
        // zip waits for both requests and pairs their responses, and a failed response becomes
        // null in its slot. An error on either stream skips the panel entirely and goes to
        // CrashReportAction1.
        subscriptions.add(Observable.zip(permission, cards,
                new Func2<HttpRequest<HqPermissionModel>, HttpRequest<HqCardNumModel>, Object[]>() {
                    @Override
                    public Object[] call(HttpRequest<HqPermissionModel> p, HttpRequest<HqCardNumModel> c) {
                        // Index 0 holds the permission and index 1 the card count; the subscriber
                        // casts them back in that order.
                        return new Object[]{p.isSuccess() ? p.getResultEntity() : null,
                                c.isSuccess() ? c.getResultEntity() : null};
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object[]>() {
                    @Override
                    public void call(Object[] result) {
                        permissionModel = (HqPermissionModel) result[0];
                        HqCardNumModel cardNum = (HqCardNumModel) result[1];
                        optionSheetView.setPermission(permissionModel);
                        optionSheetView.setCard(cardNum);
                        // The available-card text is broadcast only when the card count came back
                        // with it.
                        if (cardNum != null && cardNum.available != null) {
                            EventBus.getDefault().post(new PermissionEvent(cardNum.available));
                        }
                        optionSheetView.setQuestion(question);
                        controlView.showOptionSheet();
                    }
                }, new CrashReportAction1("hq question")));
    }

    private void onAnswer(final HqQuestionMessageModel question) {
        if (question == null || question.question == null) {
            return;
        }
        // Loads the replay result for this question by serial number and question id.
        subscriptions.add(HqNetManager.loadReplayResult(null, liveModel.id, question.game_id,
                question.question.serial_num, question.question.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpRequest<HqReplayResultMessageModel>>() {
                    @Override
                    public void call(HttpRequest<HqReplayResultMessageModel> result) {
                        HqReplayResultMessageModel model = result.isSuccess() ? result.getResultEntity() : null;
                        // When the request failed or carries no result, no panel is shown and no
                        // hide timer is set, so the current panel stays as it is.
                        if (model == null || model.result == null) {
                            return;
                        }
                        optionSheetView.showReplayResult(question, model.result);
                        // The revive-card text is broadcast only when the result carries it.
                        if (model.result.revive_card_num != null) {
                            EventBus.getDefault().post(new PermissionEvent(model.result.revive_card_num));
                        }
                        controlView.showOptionSheet();
                        // Posted after the panel is shown. With REVEAL_SHOW_MS at 5000, the answer
                        // stays up five seconds unless another game message arrives first and
                        // cancels the hide.
                        mainHandler.postDelayed(hideReveal, REVEAL_SHOW_MS);
                    }
                }, new CrashReportAction1("hq answer")));
    }

    /**
     * Posted by the answer sheet when a wrong answer put the player out (no revive card left): the later
     * questions are only watched, and the elimination window shows with that game's and question's text.
     */
    public void onEventMainThread(ReviveEvent event) {
        // Skipped after release or while the activity is finishing, so no dialog is opened on a
        // closing screen.
        if (released || activity == null || activity.isFinishing()) {
            return;
        }
        // The text callback fills this local copy. A later ReviveEvent replacing eliminateDialog
        // therefore doesn't redirect the text, while release dismisses only the newest dialog.
        final EliminateNormalDialog dialog = new EliminateNormalDialog(activity);
        eliminateDialog = dialog;
        eliminateDialog.show();
        // The dialog is already showing with its default content. The TEXT_ELIMINATED text for
        // this game and question arrives later and is applied only on success.
        subscriptions.add(HqNetManager.loadText(null, TEXT_ELIMINATED, event.question.game_id,
                event.question.question.serial_num)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpRequest<HqTextModel>>() {
                    @Override
                    public void call(HttpRequest<HqTextModel> result) {
                        if (result.isSuccess()) {
                            dialog.setShareText(result.getResultEntity());
                        }
                    }
                }, new CrashReportAction1("hq text")));
    }
}
