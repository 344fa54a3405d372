/*
 * Creates the id lazily with double-checked locking on volatile fields; refresh itself takes no
 * lock, so a call to it replaces the id at any time.
 */
package com.quavatro.inke.base.track;

import java.util.UUID;

/**
 * 当前埋点会话 id。refresh() 用设置的生成器换一个新 id；没有生成器时用随机 UUID。
 */
public class TrackSession {

    private static volatile SessionIdGenerator generator;
    private static volatile String sessionId;

    private TrackSession() {
    }

    public static void setSessionIdGenerator(SessionIdGenerator sessionIdGenerator) {
        generator = sessionIdGenerator;
    }

    public static void refresh() {
        // Reading generator once keeps a concurrent set from switching generators mid-call.
        SessionIdGenerator g = generator;
        // The fallback is a UUID without dashes: 32 hex characters.
        sessionId = g != null ? g.generate() : UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 还没有 id 时先 refresh 一次。
     */
    public static String getSessionId() {
        if (sessionId == null) {
            synchronized (TrackSession.class) {
                if (sessionId == null) {
                    refresh();
                }
            }
        }
        return sessionId;
    }

    public interface SessionIdGenerator {
        String generate();
    }
}
