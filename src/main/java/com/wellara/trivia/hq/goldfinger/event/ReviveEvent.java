/*
 * Immutable payload posted through EventBus. GoldfingerController reads only the question's
 * game_id and serial_num from it, so question and its question body must be non-null.
 */
package com.wellara.trivia.hq.goldfinger.event;

import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;
import com.wellara.trivia.hq.goldfinger.model.HqReplayResultModel;

/**
 * 答错且没有使用复活卡：题目、自己的答案和答题结果
 */
public class ReviveEvent {
    public final HqQuestionMessageModel question;
    public final String ownAnswer;
    public final HqReplayResultModel result;

    public ReviveEvent(HqQuestionMessageModel question, String ownAnswer, HqReplayResultModel result) {
        this.question = question;
        this.ownAnswer = ownAnswer;
        this.result = result;
    }
}
