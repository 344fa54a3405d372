/*
 * Hex digests from HashUtils for strings, byte arrays and files, with failures reported as null
 * rather than thrown.
 */
package com.wellara.trivia.update.util;

import com.quavatro.ingkee.base.utils.crypto.HashUtils;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Md5Util {

    /**
     * 返回字符串的MD5
     */
    public static String hashString(String message) {
        // An empty or null message yields "" without hashing; other text is encoded with the
        // platform default charset.
        return StringUtils.isEmpty((CharSequence) message) ? "" : hashBytes(message.getBytes());
    }

    public static String hashBytes(byte[] bytes) {
        String strDes = null;
        try {
            strDes = HashUtils.hexDigest(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when HashUtils throws.
        return strDes;
    }

    /**
     * 返回文件的MD5（大写）
     */
    public static String hashFile(File file) {
        String encodeString = null;
        FileInputStream fInputStream = null;
        try {
            fInputStream = new FileInputStream(file);
            // File digests are upper-cased with a fixed locale, while hashBytes returns HashUtils'
            // case unchanged, so the two are not directly comparable as strings.
            encodeString = HashUtils.hexDigest(fInputStream).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            // 读取失败时返回 null
        } finally {
            CloseUtils.closeQuietly(fInputStream);
        }
        return encodeString;
    }
}
