package com.quavatro.ingkee.base.utils.log.file.callback;

import java.io.File;

/**
 * Receives the current log file (see LogUtils.requestLogFile), on the log writer thread.
 */
public interface LogFileCallback {
    void onLogFile(File logFile);
}
