/*
 * Streams one file's bytes into another path in 8 KB chunks, creating or truncating the target.
 * The nested try/finally blocks close the output before the input, and any I/O error reaches the
 * caller.
 */
package cn.xiaoneng.filecenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the chat SDK.
 */
public class FileUtil {

    /**
     * Copies source to the file at targetPath (replacing it).
     */
    public static void copyFile(File source, String targetPath) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // Opened only after the input stream exists, so a missing source throws before the
            // target is created or truncated.
            OutputStream out = new FileOutputStream(targetPath);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
