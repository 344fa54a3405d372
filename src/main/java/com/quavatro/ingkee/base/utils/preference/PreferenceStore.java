package com.quavatro.ingkee.base.utils.preference;

import java.util.Set;

/**
 * The same settings as Preferences (same store, same value types) under the factory names the
 * update, address-pool and main-page code use.
 */
public final class PreferenceStore extends Preferences {

    private PreferenceStore() {
    }

    public static BooleanPreference getBoolean(String key, boolean defaultValue) {
        return new BooleanPreference(key, defaultValue);
    }

    public static BooleanPref booleanPref(String key, boolean defaultValue) {
        return new BooleanPref(key, defaultValue);
    }

    public static StringSetPreference stringSet(String key, Set<String> defaultValue) {
        return new StringSetPreference(key, defaultValue);
    }

    public static class BooleanPref extends BooleanPreference {
        protected BooleanPref(String key, boolean defaultValue) {
            super(key, defaultValue);
        }
    }
}
