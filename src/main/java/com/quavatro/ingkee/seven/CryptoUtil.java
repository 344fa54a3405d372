/*
 * Stateless singleton: each encrypt call builds its own Mac, so calls share no state, and the
 * 16-byte digest comes back as 32 hex characters.
 */
package com.quavatro.ingkee.seven;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 埋点记录的校验值：HMAC-MD5(key, "when|userId|session")，小写十六进制。
 */
public class CryptoUtil {

    private static final CryptoUtil INSTANCE = new CryptoUtil();

    private CryptoUtil() {
    }

    public static CryptoUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 空或 null 的 key 按 HMAC 的定义补零处理（与一个 0 字节的 key 等价）。
     */
    public String encrypt(long when, int userId, String session, String key) {
        byte[] keyBytes = key == null || key.isEmpty() ? new byte[]{0} : key.getBytes(StandardCharsets.UTF_8);
        // A null session counts as empty: when=1000, userId=7 and session=null give "1000|7|".
        String message = when + "|" + userId + "|" + (session == null ? "" : session);
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(keyBytes, "HmacMD5"));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Writes the high nibble, then the low one; the & 0xF drops sign extension, so
                // byte 0xFF gives "ff" rather than an invalid digit.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
