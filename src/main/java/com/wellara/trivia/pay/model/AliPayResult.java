/*
 * Parses Alipay's raw pay reply string and keeps only the resultStatus value, which stays null for
 * empty input or an unmatched part.
 */
package com.wellara.trivia.pay.model;

import android.text.TextUtils;

/**
 * Alipay's pay answer, "resultStatus={..};memo={..};result={..}". Only resultStatus is read.
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Every ";" part starting with resultStatus is parsed, so a later one overwrites an
        // earlier one.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    /**
     * A part like resultStatus={42} yields 42; a part that starts with the key but lacks the
     * ={...} wrapping yields null.
     */
    private String valueOf(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix) || !content.endsWith("}")) {
            return null;
        }
        return content.substring(prefix.length(), content.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
