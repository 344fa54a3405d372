/*
 * Builds the room's HTTP requests as Rx Observables. Each public method fills a parameter object
 * whose annotation names the URL key and URL builder, wraps the expected response type in an
 * HttpRequest, and hands both to the shared HttpClient. The caller subscribes to the returned
 * Observable and receives the typed response model. The parameter classes are private, so requests
 * can only be made through the static methods.
 */
package com.wellara.trivia.room;

import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.room.model.ReviveModel;
import com.quavatro.ingkee.base.utils.AppContext;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.HttpClient;
import com.quavatro.ingkee.network.http.model.HttpRequest;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import rx.Observable;

/**
 * 直播间网络请求
 */
public class RoomNetManager {

    /**
     * 获取复活卡
     */
    public static Observable<HttpRequest<ReviveModel>> getReviveCard(String game_id){
        // Only game_id is filled in. The request goes out as a GET under the
        // TRIVIA_GAME_REVIVE_CARD_NUM key, and the response is parsed as a ReviveModel.
        ReqReviveParam param = new ReqReviveParam();
        param.game_id = game_id;

        HttpRequest httpTask = new HttpRequest(ReviveModel.class);
        return HttpClient.getInstance(AppContext.getContext()).get(param, httpTask,null,(byte)0);
    }

    /**
     * 发送答案
     */
    public static Observable<HttpRequest<BaseModel>> sendAnswer(String liveid, String game_id, String question_id, String serial_num, String answer_id, String token){
        // Every answer field travels as a string, including question id and serial number. The
        // request goes out as a POST under TRIVIA_GAME_ANSWER_QUESTION, with a BaseModel response.
        SendAnswerParam param = new SendAnswerParam();
        param.liveid = liveid;
        param.game_id = game_id;
        param.question_id = question_id;
        param.serial_num = serial_num;
        param.answer_id = answer_id;
        param.token = token;

        HttpRequest httpTask = new HttpRequest(BaseModel.class);
        return HttpClient.getInstance(AppContext.getContext()).post(param, httpTask,null,(byte)0);
    }

    /*-------------------------REQUEST PARAMS --------------------------*/

    /**
     * 获取弹窗
     */
    @RequestAnnotations.RequestParam(urlKey = "TRIVIA_GAME_TEXT",builder = InkeDefaultURLBuilder.class)
    private static class ReqDialogTextParam implements IParamEntity {
        public String type;
    }

    /**
     * 获取答题结果
     */
    @RequestAnnotations.RequestParam(urlKey = "TRIVIA_GAME_ANSWER_RESULT",builder = InkeDefaultURLBuilder.class)
    private static class ReqAnswerResultParam extends ParamEntity {
        /**
         * 直播id
         */
        public String liveid;

        /**
         * 场次id
         */
        public String game_id;

        /**
         * 题目id
         */
        public int question_id;

        /**
         * 第几题
         */
        public int serial_num;
    }

    /**
     * 提交答案
     */
    @RequestAnnotations.RequestParam(urlKey = "TRIVIA_GAME_ANSWER_QUESTION",builder = InkeDefaultURLBuilder.class)
    private static class SendAnswerParam extends ParamEntity {
        /**
         * 直播ID
         */
        public String liveid;
        /**
         * 场次id
         */
        public String game_id;
        /**
         * 题目id
         */
        public String question_id;
        /**
         * 第几题
         */
        public String serial_num;
        /**
         * 题目答案id
         */
        public String answer_id;
        /**
         * Sent together with the answer fields; sendAnswer copies it over unchanged.
         */
        public String token;
    }

    /**
     * 获取权限信息
     */
    @RequestAnnotations.RequestParam(urlKey = "TRIVIA_GAME_ANSWER_PERMISSION",builder = InkeDefaultURLBuilder.class)
    private static class ReqPermissionParam extends ParamEntity {
        /**
         * 场次id
         */
        public String game_id;
    }

    /**
     * 获取复活卡
     */
    @RequestAnnotations.RequestParam(urlKey = "TRIVIA_GAME_REVIVE_CARD_NUM",builder = InkeDefaultURLBuilder.class)
    private static class ReqReviveParam extends ParamEntity {
        /**
         * 当前直播间ID
         */
        public String liveid;

        /**
         * 场次id
         */
        public String game_id;
    }
}
