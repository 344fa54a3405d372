/*
 * Delegates to Md5Util.hashString; nothing is added to the text before hashing.
 */
package com.wellara.trivia.hq.goldfinger.util;

import com.wellara.trivia.update.util.Md5Util;

/**
 * 答案校验值：字符串的 MD5（十六进制）
 */
public class HashUtils {

    public static String hash(String text) {
        return Md5Util.hashString(text);
    }
}
