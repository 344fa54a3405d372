/*
 * Builds the requests for the trivia game and hands them to the network layer. Each public method
 * fills a fresh private ParamEntity subclass. That subclass's @RequestParam names a URL key, the
 * URL builder and GET or POST. The method then pairs the entity with an HttpRequest typed to the
 * expected model. The GET loaders go through executeRequest, which logs the parameters, delegates
 * to NetworkHelper.request and logs each emitted result. submitAnswer instead sends through a new
 * KeyLinkSender and returns nothing. Every method is static and no state is kept between calls.
 */
package com.wellara.trivia.hq.goldfinger.presenter;

import android.support.annotation.NonNull;

import com.wellara.trivia.hq.goldfinger.model.HqCardNumModel;
import com.wellara.trivia.hq.goldfinger.model.HqMyBonusModel;
import com.wellara.trivia.hq.goldfinger.model.HqPermissionModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayResultMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;
import com.wellara.trivia.network.NetworkHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.network.keylink.KeyLinkSender;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.RequestParam;
import com.quavatro.ingkee.network.http.ResponseCallback;
import com.quavatro.ingkee.network.http.model.HttpRequest;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import rx.Observable;
import rx.functions.Action1;

public class HqNetManager {

    /**
     * Carries the live id and game id for the card-count GET; its toString supplies the text that
     * executeRequest logs.
     */
    @RequestParam(urlKey = "TRIVIA_GAME_REVIVE_CARD_NUM", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    private static class HqCardNum extends ParamEntity {
        String liveid;
        String game_id;

        @Override
        public String toString() {
            return "HqCardNum{" +
                    "liveid='" + liveid + '\'' +
                    ", game_id='" + game_id + '\'' +
                    '}';
        }
    }

    /**
     * Returns the Observable from executeRequest, passing (byte) 0 as the scheduler, the same
     * value every method here uses.
     */
    public static Observable<HttpRequest<HqCardNumModel>> loadCardNum(ResponseCallback<HttpRequest<HqCardNumModel>> callback, String liveId, String gameId) {// 获取总复活卡数量和可用复活卡数量
        HqCardNum entity = new HqCardNum(); //get请求
        entity.liveid = liveId;
        entity.game_id = gameId;
        return executeRequest(entity, new HttpRequest<>(HqCardNumModel.class), callback, (byte) 0);
    }


    /**
     * Carries the live id, game id and question serial number for the answer-permission GET;
     * toString prints all three for the log.
     */
    @RequestParam(urlKey = "TRIVIA_GAME_ANSWER_PERMISSION", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    private static class HqPERSSION extends ParamEntity {
        String liveid;
        String game_id;
        String serial_num;

        @Override
        public String toString() {
            return "HqPERSSION{" +
                    "liveid='" + liveid + '\'' +
                    ", game_id='" + game_id + '\'' +
                    ", serial_num='" + serial_num + '\'' +
                    '}';
        }
    }

    /**
     * The result's permission and perm_new strings line up with the STATUS constants declared in
     * HqPermissionModel.
     */
    public static Observable<HttpRequest<HqPermissionModel>> loadPermission(ResponseCallback<HttpRequest<HqPermissionModel>> callback, String liveid, String gameId, String serialNum) {
        HqPERSSION entity = new HqPERSSION(); //get请求
        entity.liveid = liveid;
        entity.game_id = gameId;
        entity.serial_num = serialNum;
        return executeRequest(entity, new HttpRequest<>(HqPermissionModel.class), callback, (byte) 0);
    }

    /**
     * The only entity here with isGet false; all the others are GET requests.
     */
    @RequestParam(urlKey = "TRIVIA_GAME_ANSWER_QUESTION", urlBuilder = InkeDefaultURLBuilder.class, isGet = false)
    private static class HQ_ANSWER extends ParamEntity {
        String liveid;
        String game_id;
        String serial_num;
        String answer_id;  //答案id
        String token;
        String md5;

        @Override
        public String toString() {
            return "HQ_ANSWER{" +
                    "liveid='" + liveid + '\'' +
                    ", game_id='" + game_id + '\'' +
                    ", serial_num='" + serial_num + '\'' +
                    ", answer_id='" + answer_id + '\'' +
                    ", token='" + token + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    // 提交答案，通过keylink发送
    public static void submitAnswer(ResponseCallback<HttpRequest<HqReplayModel>> callback, String liveId, String gameId,
                                    String serialNum, String answerId, String token, String md5) {
        HQ_ANSWER entity = new HQ_ANSWER();
        entity.liveid = liveId;
        entity.game_id = gameId;
        entity.serial_num = serialNum;
        entity.answer_id = answerId;
        entity.md5 = md5;
        entity.token = token;
        // The reply is typed as HqReplayModel, which declares no fields beyond BaseModel.
        HttpRequest<HqReplayModel> httpRequest = new HttpRequest<>(HqReplayModel.class);
        // Unlike the loaders, this bypasses executeRequest, so nothing is logged and no Observable
        // comes back; the outcome reaches the caller only through callback.
        new KeyLinkSender().send(entity, httpRequest, callback, (byte) 0);
    }


    /**
     * The answer-result GET sends both the question id and the serial number.
     */
    @RequestParam(urlKey = "TRIVIA_GAME_ANSWER_RESULT", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    private static class HQ_ANSWER_RESULT extends ParamEntity {
        String liveid;
        String game_id;
        String question_id;
        String serial_num;

        @Override
        public String toString() {
            return "HQ_ANSWER_RESULT{" +
                    "liveid='" + liveid + '\'' +
                    ", game_id='" + game_id + '\'' +
                    ", question_id='" + question_id + '\'' +
                    ", serial_num='" + serial_num + '\'' +
                    '}';
        }
    }

    /**
     * The signature takes serialNum before questionId, and both are Strings. Swapped arguments
     * therefore compile without error and send the values under the wrong names.
     */
    public static Observable<HttpRequest<HqReplayResultMessageModel>> loadReplayResult(
            ResponseCallback<HttpRequest<HqReplayResultMessageModel>> callback, String liveId, String gameId,
            String serialNum, String questionId) {
        HQ_ANSWER_RESULT entity = new HQ_ANSWER_RESULT(); //get请求
        entity.liveid = liveId;
        entity.game_id = gameId;
        entity.question_id = questionId;
        entity.serial_num = serialNum;

        // Both the callback and the Observable deliver HqReplayResultMessageModel, whose result
        // field holds the per-question outcome.
        return executeRequest(entity, new HttpRequest<>(HqReplayResultMessageModel.class), callback, (byte) 0);
    }

    // 获取当前红包
    @RequestParam(urlKey = "TRIVIA_GAME_MY_BONUS", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    private static class HQ_MY_BONUS extends ParamEntity {
        String game_id;

        @Override
        public String toString() {
            return "HQ_MY_BONUS{" +
                    "game_id='" + game_id + '\'' +
                    '}';
        }
    }

    /**
     * Looks up the bonus by game id alone; no live id is sent for this request.
     */
    public static Observable<HttpRequest<HqMyBonusModel>> loadMyBonus(ResponseCallback<HttpRequest<HqMyBonusModel>> callback, String game_id) {
        HQ_MY_BONUS entity = new HQ_MY_BONUS(); //get请求
        entity.game_id = game_id;
        return executeRequest(entity, new HttpRequest<>(HqMyBonusModel.class), callback, (byte) 0);
    }

    /**
     * toString prints only type, so the log lines for this request omit game_id and serial_num.
     */
    @RequestParam(urlKey = "TRIVIA_GAME_TEXT", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    private static class HQ_TEXT extends ParamEntity {
        String type;
        String game_id;
        String serial_num;

        @Override
        public String toString() {
            return "HQ_TEXT{" +
                    "type='" + type + '\'' +
                    '}';
        }
    }

    public static Observable<HttpRequest<HqTextModel>> loadText(
            ResponseCallback<HttpRequest<HqTextModel>> callback, String type, String game_id, String serial_num) {
        HQ_TEXT entity = new HQ_TEXT(); //get请求
        entity.type = type;
        entity.game_id = game_id;
        entity.serial_num = serial_num;

        return executeRequest(entity, new HttpRequest<>(HqTextModel.class), callback, (byte) 0);
    }


    /**
     * Shared path for every GET loader. It logs the entity, forwards the same callback and
     * scheduler byte to NetworkHelper.request, and attaches doOnNext. doOnNext logs each emitted
     * result next to its parameters and passes the value through unchanged.
     */
    private static <E> Observable<HttpRequest<E>> executeRequest(@NonNull final IParamEntity paramEntity, @NonNull HttpRequest<E> v, ResponseCallback<HttpRequest<E>> callback, byte scheduler) {
        // The entity is formatted with %s, so each entity's toString decides what this line shows.
        LogUtils.log(true, "HQ GET请求, param:%s", paramEntity);
        return NetworkHelper.request(paramEntity, v, callback, scheduler)
                .doOnNext(new Action1<HttpRequest<E>>() {
                    @Override
                    public void call(HttpRequest<E> result) {
                        LogUtils.log(true, "HQ Get 请求结果, param: %s, result: %s", paramEntity, describeResult(result));
                    }
                });

    }

    /**
     * Gives a null-safe string for the log: distinct text when the request or its result entity is
     * null, otherwise the entity's own toString.
     */
    private static String describeResult(HttpRequest result) {
        if (result == null) {
            return "result == null";
        }
        Object resultEntity = result.getResultEntity();
        if (resultEntity == null) {
            return "resultEntity == null";
        }
        return resultEntity.toString();
    }


}
