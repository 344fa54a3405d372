/*
 * Gives each enum constant its own log file in the app's log directory and sends log tasks to one
 * shared background thread. Each constant deletes its file at startup if the file has grown past 8
 * MB. The ENABLE flag, the time formatter and append make up the parts needed to write timestamped
 * lines to these files.
 */
package com.wellara.trivia.connection.core.utils;

import android.support.annotation.NonNull;

import com.wellara.trivia.util.StorageDirs;
import com.quavatro.ingkee.base.utils.io.CloseUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public enum ConnectionFileLogger {
    Ua,
    Sa,;

    public static final boolean ENABLE = false;
    public static final DateFormat DATE_TIME_INSTANCE = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

    /**
     * The file is named from the lowercased constant name, so Ua uses "ua_connection.log" and Sa
     * uses "sa_connection.log".
     */
    private final File file = new File(StorageDirs.getLogDir(), name().toLowerCase() + "_connection.log");
    /**
     * A single-thread executor runs queued log tasks one at a time in submission order, so appends
     * from different callers never interleave; the thread name makes it easy to find in thread
     * dumps.
     */
    private static final Executor logWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            t.setName("ConnectionFileLogger");
            return t;
        }
    });

    {
        // This initializer runs once per constant when the enum is loaded; the limit is 8 * 1024 *
        // 1024 = 8,388,608 bytes, and a larger file is removed rather than trimmed.
        if (file.exists() && file.length() > 8 * 1024 * 1024/* 8M */) {
            file.delete();
        }
    }

    public void writeLog(String msg) {
        logWriter.execute(new Runnable() {
            @Override
            public void run() {
                // writing to the log file is turned off, the task does nothing
            }
        });
    }

    /**
     * Uses the shared US medium date-time format, for example a date followed by hours, minutes
     * and seconds.
     */
    private String time() {
        return DATE_TIME_INSTANCE.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Opens the file in append mode so earlier content is kept, and flushes before closing; any
     * exception is printed and swallowed, so callers never see a write failure.
     */
    private static void append(String content, File destFile) {
        Writer writer = null;
        try {
            writer = new FileWriter(destFile, true);
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(writer);
        }
    }
}
