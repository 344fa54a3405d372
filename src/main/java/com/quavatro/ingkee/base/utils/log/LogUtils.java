package com.quavatro.ingkee.base.utils.log;

import android.os.Process;
import android.util.Log;

import com.quavatro.ingkee.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.ingkee.base.utils.log.file.callback.LogFileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App log. Every line goes to logcat (tag "Trivia"); lines logged with flag = true also go to
 * the log file once init(name, dir) has run, so the file holds the events worth uploading
 * (LogUploader sends it through requestLogFile).
 * <p>
 * Messages: with arguments and a '%' in the text, String.format(fmt, args); with arguments and no
 * '%', the arguments are appended separated by spaces; without arguments the text as it is.
 */
public final class LogUtils {

    static final String TAG = "Trivia";

    /**
     * A file over this size at init is started anew.
     */
    static final long MAX_FILE_BYTES = 4L * 1024 * 1024;

    private static volatile File logFile;
    private static Writer writer;
    private static ExecutorService fileExecutor;

    private LogUtils() {
    }

    // ---- plain (logcat only) ----

    public static void log(String fmt, Object... args) {
        write(Log.DEBUG, false, null, fmt, args);
    }

    public static void verbose(String fmt, Object... args) {
        write(Log.VERBOSE, false, null, fmt, args);
    }

    public static void debug(String fmt, Object... args) {
        write(Log.DEBUG, false, null, fmt, args);
    }

    public static void info(String fmt, Object... args) {
        write(Log.INFO, false, null, fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        write(Log.WARN, false, null, fmt, args);
    }

    public static void error(String fmt, Object... args) {
        write(Log.ERROR, false, null, fmt, args);
    }

    public static void error(Throwable e, String fmt, Object... args) {
        write(Log.ERROR, false, e, fmt, args);
    }

    public static void trace(Throwable e, String fmt, Object... args) {
        write(Log.WARN, false, e, fmt, args);
    }

    // ---- flagged: true also writes the line to the log file ----

    public static void log(boolean toFile, String fmt, Object... args) {
        write(Log.DEBUG, toFile, null, fmt, args);
    }

    public static void logFlagged(boolean toFile, String fmt, Object... args) {
        write(Log.DEBUG, toFile, null, fmt, args);
    }

    public static void print(boolean toFile, String fmt, Object... args) {
        write(Log.INFO, toFile, null, fmt, args);
    }

    public static void verbose(boolean toFile, String fmt, Object... args) {
        write(Log.VERBOSE, toFile, null, fmt, args);
    }

    public static void debug(boolean toFile, String fmt, Object... args) {
        write(Log.DEBUG, toFile, null, fmt, args);
    }

    public static void info(boolean toFile, String fmt, Object... args) {
        write(Log.INFO, toFile, null, fmt, args);
    }

    public static void warn(boolean toFile, String fmt, Object... args) {
        write(Log.WARN, toFile, null, fmt, args);
    }

    public static void error(boolean toFile, String fmt, Object... args) {
        write(Log.ERROR, toFile, null, fmt, args);
    }

    // ---- log file ----

    /**
     * Starts the file log at logDirPath/logName.log (appending to it). Calling it again moves the
     * log to the new file.
     */
    public static synchronized void init(String logName, String logDirPath) {
        final File file = new File(logDirPath, logName + ".log");
        if (fileExecutor == null) {
            fileExecutor = Executors.newSingleThreadExecutor(
                    new InkeThreadFactory("Inke-LogFile-", Process.THREAD_PRIORITY_BACKGROUND, true));
        }
        logFile = file;
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                closeWriter();
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    Log.w(TAG, "cannot create log dir " + dir);
                }
                if (file.length() > MAX_FILE_BYTES && !file.delete()) {
                    Log.w(TAG, "cannot restart log file " + file);
                }
            }
        });
    }

    /**
     * Hands the current log file to the callback, on the log writer thread, after every line
     * logged before this call has been written. Before init() there is no file and the callback
     * is not called.
     */
    public static synchronized void requestLogFile(final LogFileCallback callback) {
        final File file = logFile;
        if (file == null || fileExecutor == null) {
            Log.w(TAG, "requestLogFile before LogUtils.init: no log file");
            return;
        }
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Lines are flushed as they are written, so the file is complete here.
                callback.onLogFile(file);
            }
        });
    }

    // ---- internals ----

    static String format(String fmt, Object... args) {
        String text = fmt == null ? "null" : fmt;
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.indexOf('%') >= 0) {
            try {
                return String.format(Locale.US, text, args);
            } catch (IllegalFormatException ignored) {
                // Falls through: the arguments are appended instead.
            }
        }
        StringBuilder sb = new StringBuilder(text);
        for (Object arg : args) {
            sb.append(' ').append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    private static void write(int priority, boolean toFile, Throwable e, String fmt, Object... args) {
        String msg = format(fmt, args);
        if (e != null) {
            msg = msg + '\n' + Log.getStackTraceString(e);
        }
        Log.println(priority, TAG, msg);
        if (toFile) {
            writeToFile(priority, msg);
        }
    }

    private static synchronized void writeToFile(int priority, final String msg) {
        if (logFile == null || fileExecutor == null) {
            return;
        }
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + ' ' + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + '/' + TAG + ": " + msg + '\n';
        final File file = logFile;
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (writer == null) {
                        writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                    }
                    writer.write(line);
                    writer.flush();
                } catch (IOException e) {
                    Log.w(TAG, "writing the log file failed", e);
                    closeWriter();
                }
            }
        });
    }

    /**
     * Runs on the log writer thread only.
     */
    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
