/*
 * Typed settings kept in the app's default SharedPreferences. The factory methods build Value
 * subclasses, and each one pairs a key with a default. get() and set() handle a missing key and a
 * null value in one place, so each subclass only maps its type onto the matching SharedPreferences
 * getter and Editor putter. A Value holds nothing besides its key and its default.
 */
package com.quavatro.ingkee.base.utils.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavatro.ingkee.base.utils.ContextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Small persistent settings: a Value is one key of the app's default SharedPreferences with a
 * default; get() answers the stored value or the default when the key is unset, set(v) stores v
 * (set(null) removes the key).
 */
@SuppressWarnings("deprecation")
public class Preferences {

    protected Preferences() {
    }

    public static BooleanPreference booleanPreference(String key, boolean defaultValue) {
        return new BooleanPreference(key, defaultValue);
    }

    public static StringPref ofString(String key, String defaultValue) {
        return new StringPref(key, defaultValue);
    }

    public static Value<Set<String>> of(String key, Set<String> defaultValue) {
        return new StringSetPreference(key, defaultValue);
    }

    public static StringPreference stringPref(String key, String defaultValue) {
        return new StringPreference(key, defaultValue);
    }

    /**
     * Looked up on every get() and set() instead of being stored, so building a Value never
     * touches ContextUtils.
     */
    static SharedPreferences sharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext());
    }

    public abstract static class Value<T> {
        protected final String key;
        protected final T defaultValue;

        protected Value(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * contains() chooses between the stored value and the default, so read() runs only for a
         * key that is present. Its own fallback argument covers a key removed between the two
         * calls.
         */
        public T get() {
            SharedPreferences prefs = sharedPreferences();
            return prefs.contains(key) ? read(prefs) : defaultValue;
        }

        /**
         * null means remove, so write() never receives null; BooleanPreference.write relies on
         * this when it unboxes the value.
         */
        public void set(T value) {
            SharedPreferences.Editor editor = sharedPreferences().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a get() right after already sees the change.
            editor.apply();
        }

        /**
         * Called only when the key exists, and must use the getter that matches what write()
         * stores.
         */
        protected abstract T read(SharedPreferences prefs);

        protected abstract void write(SharedPreferences.Editor editor, T value);
    }

    public static class BooleanPreference extends Value<Boolean> {
        protected BooleanPreference(String key, boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Boolean read(SharedPreferences prefs) {
            return prefs.getBoolean(key, defaultValue);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(key, value);
        }
    }

    public static class StringPref extends Value<String> {
        protected StringPref(String key, String defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected String read(SharedPreferences prefs) {
            return prefs.getString(key, defaultValue);
        }

        @Override
        protected void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }
    }

    /**
     * Adds nothing to StringPref, so stringPref() and ofString() build preferences that behave the
     * same.
     */
    public static class StringPreference extends StringPref {
        protected StringPreference(String key, String defaultValue) {
            super(key, defaultValue);
        }
    }

    /**
     * get() answers a read-only copy; change it through set().
     */
    public static class StringSetPreference extends Value<Set<String>> {
        protected StringSetPreference(String key, Set<String> defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Set<String> read(SharedPreferences prefs) {
            // Callers must not modify the set that getStringSet returns, so read() copies it
            // before wrapping it.
            Set<String> stored = prefs.getStringSet(key, null);
            return stored == null ? defaultValue : Collections.unmodifiableSet(new HashSet<String>(stored));
        }

        @Override
        protected void write(SharedPreferences.Editor editor, Set<String> value) {
            // Stores a copy, so later changes to the caller's set do not reach what was handed to
            // the editor.
            editor.putStringSet(key, new HashSet<String>(value));
        }
    }
}
