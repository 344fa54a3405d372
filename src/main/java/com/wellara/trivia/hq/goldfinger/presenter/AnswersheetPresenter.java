/*
 * Sends one answer through HqNetManager.submitAnswer and only logs the outcome: the success flag
 * on a response, or the throwable on failure. Nothing is returned to the caller, so callers learn
 * nothing about the outcome from this class.
 */
package com.wellara.trivia.hq.goldfinger.presenter;

import com.wellara.trivia.hq.goldfinger.model.HqReplayModel;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.ResponseCallback;
import com.quavatro.ingkee.network.http.model.HttpRequest;

/**
 * 答题面板 presenter：提交答案（经 HqNetManager 的关键业务路径发送）
 */
public class AnswersheetPresenter {

    /**
     * The question id is not part of the request; the server knows the question by serial number.
     */
    public void submitAnswer(String liveId, String gameId, String questionId, String serialNum,
                             String answerId, String token, String hash) {
        // The argument order differs from this method's own: callback first, then liveId, gameId,
        // serialNum, answerId, token and hash.
        HqNetManager.submitAnswer(new ResponseCallback<HttpRequest<HqReplayModel>>() {
            @Override
            public void onNext(HttpRequest<HqReplayModel> result) {
                // A null response is logged as a failure rather than dereferenced.
                LogUtils.log(true, "提交答案结果", result != null && result.isSuccess());
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.log(true, "提交答案失败", e);
            }

            @Override
            public void onCompleted() {
            }
        }, liveId, gameId, serialNum, answerId, token, hash);
    }
}
