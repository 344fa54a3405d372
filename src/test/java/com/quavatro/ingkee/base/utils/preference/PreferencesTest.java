package com.quavatro.ingkee.base.utils.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.ingkee.base.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Settings (update ignore flag, withdraw account, saved IP lists) must survive a new value object. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesTest {

    @Before
    public void setUp() {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unsetKeysAnswerTheirDefault() {
        assertTrue(Preferences.booleanPreference("unset.flag", true).get());
        assertEquals("none", Preferences.ofString("unset.text", "none").get());
        assertNull(Preferences.stringPref("unset.account", null).get());
        assertEquals(Collections.<String>emptySet(), PreferenceStore.stringSet("unset.ips", Collections.<String>emptySet()).get());
    }

    @Test
    public void valueSetIsReadBackByANewObjectUnderEveryName() {
        Preferences.booleanPreference("upgrade.1.2", false).set(true);
        assertTrue(PreferenceStore.booleanPref("upgrade.1.2", false).get());
        assertTrue(PreferenceStore.getBoolean("upgrade.1.2", false).get());

        Preferences.stringPref("withdraw.account", null).set("alice");
        assertEquals("alice", PreferenceStore.stringPref("withdraw.account", "").get());

        Set<String> ips = new HashSet<String>(Arrays.asList("127.0.0.1", "127.0.0.2"));
        Preferences.of("sa.ip-list", Collections.<String>emptySet()).set(ips);
        assertEquals(ips, PreferenceStore.stringSet("sa.ip-list", Collections.<String>emptySet()).get());
    }

    @Test
    public void settingNullRemovesTheValue() {
        Preferences.StringPref pref = Preferences.ofString("track.install.version", "");
        pref.set("1.0");
        pref.set(null);
        assertEquals("", Preferences.ofString("track.install.version", "").get());
        PreferenceStore.booleanPref("shown", false).set(false);
        assertFalse(PreferenceStore.getBoolean("shown", true).get());
    }
}
