package com.quavatro.ingkee.base.utils.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigests {

    private MessageDigests() {
    }

    /**
     * A new MD5 digest (MD5 is present on every Java/Android runtime).
     */
    public static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
