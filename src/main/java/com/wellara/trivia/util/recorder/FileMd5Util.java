/*
 * Computes MD5 digests of files by streaming them in 4096-byte chunks, so a large file is never
 * held in memory whole. Both hashing methods open a buffered stream, push it through the shared
 * digest loop, and close it quietly in finally. They differ only in returning hex text or raw
 * bytes, and in what a failure yields.
 */
package com.wellara.trivia.util.recorder;

import com.quavatro.ingkee.base.utils.crypto.HexUtils;
import com.quavatro.ingkee.base.utils.crypto.MessageDigests;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMd5Util {

    /**
     * Returns the digest as hex text. Any exception, such as a missing file, is logged and yields
     * an empty string rather than null.
     */
    public static String md5Of(File file) {
        BufferedInputStream bis = null;
        try {
            byte[] bffer = new byte[4096];
            bis = new BufferedInputStream(new FileInputStream(file), 4096);
            return HexUtils.toHex(updateDigest(bffer, MessageDigests.md5(), bis).digest());
        } catch (Exception e) {
            LogUtils.error(e, "获取大文件的md5出错", new Object[0]);
        } finally {
            CloseUtils.closeQuietly(bis);
        }
        return "";
    }

    /**
     * Uses the same stream and loop as md5Of but returns the 16 raw digest bytes. On any exception
     * it logs and returns null.
     */
    public static byte[] md5Bytes(File file) {
        byte[] result = null;
        BufferedInputStream bis = null;
        try {
            byte[] bffer = new byte[4096];
            bis = new BufferedInputStream(new FileInputStream(file), 4096);
            MessageDigest messageDigest = updateDigest(bffer, MessageDigests.md5(), bis);
            result = messageDigest.digest();

        } catch (Exception e) {
            LogUtils.error(e, "获取大文件的md5出错", new Object[0]);
        } finally {
            CloseUtils.closeQuietly(bis);
        }
        return result;
    }

    /**
     * Tolerates null, so it can take md5Bytes' failure result directly and pass the null through.
     */
    public static String toHex(byte[] bArray) {
        return bArray == null ? null : HexUtils.toHex(bArray);
    }

    /**
     * Reads until read returns -1 and updates the digest with only the count actually read. A
     * final short read of 100 bytes hashes just those 100, not the stale rest of the buffer. The
     * buffer must hold at least 4096 bytes.
     */
    private static MessageDigest updateDigest(byte[] bffer, MessageDigest messageDigest, InputStream in) throws IOException {
        for (int len = in.read(bffer, 0, 4096); len > -1; len = in.read(bffer, 0, 4096)) {
            messageDigest.update(bffer, 0, len);
        }

        return messageDigest;
    }
}
