/*
 * Holds an outgoing message's payload, command code, retry flag and unique key. It also keeps a
 * process-wide map from key to a retry flag, which callers set and read by key.
 */
package com.wellara.trivia.connection.status;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.wellara.trivia.connection.core.primitives.UInt16;

import java.util.Map;

public class ConnMessage {

    /**
     * Static, so each flag is shared by every message with the same key and lasts until it is
     * overwritten.
     */
    private static final Map<String, Boolean> retryFlags = new ArrayMap<>();

    public String data;
    public UInt16 cmd;
    public boolean shouldRetry;
    public String uniqueKey;

    public ConnMessage(String data, UInt16 cmd, boolean shouldRetry, String uniqueKey) {
        this.data = data;
        this.cmd = cmd;
        this.shouldRetry = shouldRetry;
        this.uniqueKey = uniqueKey;
    }

    public static void markNoRetry(@NonNull String key) {
        retryFlags.put(key, false);
    }

    public static boolean isRetryMarked(@NonNull String key) {
        // Precondition: the key must have been passed to markRetry or markNoRetry first, because
        // the stored Boolean is unboxed on return.
        return retryFlags.get(key);
    }

    public static void markRetry(@NonNull String key) {
        retryFlags.put(key, true);
    }

    @Override
    public String toString() {
        return "Message{" +
                "data='" + data + '\'' +
                ", cmd=" + cmd +
                ", shouldRetry=" + shouldRetry +
                ", uniqueKey='" + uniqueKey + '\'' +
                '}';
    }
}
