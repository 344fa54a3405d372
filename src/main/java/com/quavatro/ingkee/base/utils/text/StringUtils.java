/*
 * Text helpers; isEmpty counts a null and a zero-length sequence as empty alike.
 */
package com.quavatro.ingkee.base.utils.text;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
