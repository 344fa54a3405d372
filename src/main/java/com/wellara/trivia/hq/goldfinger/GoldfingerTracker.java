/*
 * Writes one log line per answering step through a single shared instance. Each public method
 * passes its own fixed step name to record, which logs it under one common tag. No state is kept,
 * so the methods can be called in any order and any number of times.
 */
package com.wellara.trivia.hq.goldfinger;

import com.quavatro.ingkee.base.utils.log.LogUtils;

/**
 * 答题过程的行为记录：每个答题环节写一行日志
 */
public class GoldfingerTracker {
    private static final GoldfingerTracker INSTANCE = new GoldfingerTracker();

    public static GoldfingerTracker getInstance() {
        return INSTANCE;
    }

    /**
     * All steps share one tag and differ only in the step text.
     */
    private void record(String step) {
        LogUtils.log(true, "答题环节", step);
    }

    public void onAnswerClick() {
        record("answer_click");
    }

    public void onLockedOptionClick() {
        record("locked_option_click");
    }

    public void onCountdownWarning() {
        record("countdown_warning");
    }

    public void onAnswerSubmitted() {
        record("answer_submitted");
    }

    public void onAnswerCorrect() {
        record("answer_correct");
    }

    public void onAnswerWrong() {
        record("answer_wrong");
    }

    public void onOptionUnavailable() {
        record("option_unavailable");
    }

    public void onBonusSituationShown() {
        record("bonus_situation_shown");
    }
}
