package com.quavatro.ingkee.base.utils.digest;

import com.quavatro.ingkee.base.utils.crypto.HashUtils;

import java.nio.charset.StandardCharsets;

public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex characters; null counts as "".
     */
    public static String hexDigest(String text) {
        return HashUtils.hexDigest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }
}
