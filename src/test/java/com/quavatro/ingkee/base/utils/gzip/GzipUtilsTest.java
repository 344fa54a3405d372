/*
 * Checks GzipUtils.decompress against streams made by the JDK's own GZIPOutputStream. A large text
 * must come back byte for byte, and input that is not gzip or whose end is cut off must fail with
 * IOException rather than with any other exception type.
 */
package com.quavatro.ingkee.base.utils.gzip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** Compressed long-connection messages are unpacked here; a bad body must raise IOException (UnzipHandler catches only that). */
public class GzipUtilsTest {

    /**
     * close() finishes the deflater and writes the gzip trailer, so the bytes are a complete
     * stream only after it.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    @Test
    public void decompressGivesBackTheOriginal() throws IOException {
        StringBuilder sb = new StringBuilder();
        // 2000 JSON fragments make a body much larger than one read buffer, so decompress has to
        // loop over several reads to rebuild it.
        for (int i = 0; i < 2000; i++) {
            sb.append("{\"liveid\":\"直播").append(i).append("\"}");
        }
        byte[] text = sb.toString().getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, GzipUtils.decompress(gzip(text)));
    }

    @Test
    public void brokenOrTruncatedInputThrowsIOException() throws IOException {
        byte[] whole = gzip("hello".getBytes(StandardCharsets.UTF_8));
        // The first input has no gzip header at all. The second drops the last four bytes, which
        // are the trailer's length field, so the stream ends early.
        byte[][] bad = {"not gzip".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(whole, whole.length - 4)};
        for (byte[] data : bad) {
            try {
                GzipUtils.decompress(data);
                fail("no IOException for " + Arrays.toString(data));
            } catch (IOException expected) {
            }
        }
    }
}
