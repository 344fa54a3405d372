/*
 * Accepts non-null strings of at most 128 characters that also match pattern whenever pattern is
 * non-empty.
 */
package com.huawei.cloudsec.hwhttpdns.common;

public class InputValidator {
    static String pattern = "";

    public static boolean isValid(String input) {
        return (input != null) && (input.length() <= 128) && (pattern.isEmpty() || input.matches(pattern));
    }

}
