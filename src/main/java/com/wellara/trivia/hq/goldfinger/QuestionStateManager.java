/*
 * Keeps one flag, shared through a single instance, saying whether the current question wants
 * anti-OCR text. onQuestion sets the flag, onAnswerResult clears it, and applyStyle skews a
 * TextView's paint to match.
 */
package com.wellara.trivia.hq.goldfinger;

import android.widget.TextView;

import com.wellara.trivia.hq.goldfinger.model.HqQuestionMessageModel;

/**
 * 当前题目的状态：题目显示期间，打开防 OCR 的题目的选项文字倾斜显示；公布答案后恢复
 */
public class QuestionStateManager {
    private static final QuestionStateManager INSTANCE = new QuestionStateManager();
    /**
     * A negative skew slants text to the right; 0 restores upright text.
     */
    private static final float ANTI_OCR_SKEW = -0.25f;

    private volatile boolean antiOcr;

    public static QuestionStateManager getInstance() {
        return INSTANCE;
    }

    public void onQuestion(HqQuestionMessageModel question) {
        // Only anti_ocr exactly 1 turns the flag on; a null question or body turns it off.
        antiOcr = question != null && question.question != null && question.question.anti_ocr == 1;
    }

    public void onAnswerResult() {
        antiOcr = false;
    }

    public void applyStyle(TextView view) {
        view.getPaint().setTextSkewX(antiOcr ? ANTI_OCR_SKEW : 0f);
        view.invalidate();
    }
}
