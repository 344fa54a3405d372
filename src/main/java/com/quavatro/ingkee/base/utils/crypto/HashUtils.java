package com.quavatro.ingkee.base.utils.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as 32 lower-case hex characters.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String hexDigest(byte[] bytes) {
        return HexUtils.toHex(MessageDigests.md5().digest(bytes));
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static String hexDigest(InputStream in) throws IOException {
        MessageDigest digest = MessageDigests.md5();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            digest.update(buffer, 0, n);
        }
        return HexUtils.toHex(digest.digest());
    }
}
