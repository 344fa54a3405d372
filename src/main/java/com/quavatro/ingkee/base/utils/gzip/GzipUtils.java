/*
 * Decompresses a whole gzip byte array in memory by reading a GZIPInputStream to its end in 4 KB
 * chunks.
 */
package com.quavatro.ingkee.base.utils.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {

    private GzipUtils() {
    }

    /**
     * Unpacks gzip data.
     *
     * @throws IOException when the data is not (complete) gzip
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            // Four times the input size is only the starting capacity; the output buffer grows as
            // needed, so larger expansions still work.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
