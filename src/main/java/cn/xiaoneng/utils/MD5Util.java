/*
 * Hashes the text's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, two per byte.
 */
package cn.xiaoneng.utils;

import java.security.MessageDigest;

/**
 * 32 位小写 MD5, 用作本地缓存文件名。null 视为空串。
 */
public class MD5Util {

    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns a negative byte such as -1 into 255, written ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller gets an empty string instead of an exception.
            return "";
        }
    }
}
