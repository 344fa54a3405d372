/*
 * Stores objects as Gson JSON strings in a private SharedPreferences file, one entry per key.
 * getDefaultPickle lazily creates one shared Pickle for the default file. Each Pickle reads and
 * writes through the app context, which must already be set. put and get are aliases of save and
 * load.
 */
package com.wellara.trivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.ContextUtils;

import java.lang.reflect.Type;

/**
 * 简单的对象存储：对象以 JSON 存到 SharedPreferences，进程重启后仍可读回
 */
public class Pickles {

    private static final String DEFAULT_NAME = "trivia_pickles";
    /**
     * volatile makes the double-checked creation in getDefaultPickle see a fully built Pickle.
     */
    private static volatile Pickle defaultPickle;

    public static Pickle getDefaultPickle() {
        if (defaultPickle == null) {
            synchronized (Pickles.class) {
                if (defaultPickle == null) {
                    defaultPickle = new Pickle(DEFAULT_NAME);
                }
            }
        }
        return defaultPickle;
    }

    public static class Pickle {
        private final String name;
        private final Gson gson = new Gson();

        Pickle(String name) {
            this.name = name;
        }

        private SharedPreferences prefs() {
            // Looked up on every call rather than cached.
            return ContextUtils.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /**
         * 保存对象，value 为 null 时等同于 remove
         */
        public synchronized void save(String key, @Nullable Object value) {
            if (value == null) {
                remove(key);
                return;
            }
            // commit writes synchronously and blocks the caller until the file is saved.
            prefs().edit().putString(key, gson.toJson(value)).commit();
        }

        /**
         * 读取对象，不存在时返回 null
         */
        @Nullable
        public synchronized <T> T load(String key, Type type) {
            String json = prefs().getString(key, null);
            if (json == null) {
                return null;
            }
            // The type decides what Gson builds, e.g. a TypeToken of List<Foo> for a saved list; a
            // type that does not match the stored JSON can fail or yield a different shape.
            return gson.fromJson(json, type);
        }

        public synchronized void remove(String key) {
            prefs().edit().remove(key).commit();
        }

        public void put(String key, @Nullable Object value) {
            save(key, value);
        }

        @Nullable
        public Object get(String key, Type type) {
            return load(key, type);
        }
    }
}
