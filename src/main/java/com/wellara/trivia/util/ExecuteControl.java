/*
 * Runs an action at most a set number of times per key within the process. The counts sit in a
 * static map shared by every instance, so two ExecuteControls built with the same key draw on one
 * count. Instances are configured through builder(), which requires a key and defaults times to 1.
 */
package com.wellara.trivia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 限制一个动作的执行次数：进程内最多执行 times 次
 */
public class ExecuteControl {

    public enum LifeSpan {
        /**
         * 计数在进程存活期间有效
         */
        ProcessLifeCycle
    }

    /**
     * The counts live only in memory and are lost when the process ends, which is the span
     * ProcessLifeCycle describes.
     */
    private static final Map<String, Integer> PROCESS_COUNTS = new HashMap<>();

    private final String key;
    private final int times;
    private final Runnable action;

    private ExecuteControl(Builder builder) {
        this.key = builder.key;
        this.times = builder.times;
        this.action = builder.action;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * 次数未用完时执行动作并计数，返回是否执行了
     */
    public boolean execute() {
        // The count is raised under the lock, before the action runs outside it, so it counts even
        // if the action throws. With times 2, the first two calls return true and the third
        // returns false; times 0 or less never runs.
        synchronized (PROCESS_COUNTS) {
            Integer count = PROCESS_COUNTS.get(key);
            int done = count == null ? 0 : count;
            if (done >= times) {
                return false;
            }
            PROCESS_COUNTS.put(key, done + 1);
        }
        if (action != null) {
            action.run();
        }
        return true;
    }

    public static class Builder {
        private String key;
        private int times = 1;
        private LifeSpan lifeSpan = LifeSpan.ProcessLifeCycle;
        private Runnable action;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder times(int times) {
            this.times = times;
            return this;
        }

        public Builder lifeSpan(LifeSpan lifeSpan) {
            this.lifeSpan = lifeSpan;
            return this;
        }

        public Builder action(Runnable action) {
            this.action = action;
            return this;
        }

        public ExecuteControl build() {
            if (key == null) {
                throw new IllegalStateException("key == null");
            }
            return new ExecuteControl(this);
        }
    }
}
