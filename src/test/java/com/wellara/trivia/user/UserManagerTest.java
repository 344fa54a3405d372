/*
 * Checks that UserManager's login state is written out on login and profile update, read back by a
 * second, separately built manager, and wiped by logout. Each test builds managers through the
 * non-public constructor, so the second instance cannot share the first one's in-memory cache and
 * must load from storage. A listener appends one tag per callback to the shared events list, so
 * the asserts can check both which notifications fire and their order. Helpers build a login
 * result holding only a uid and session, and a profile holding only a uid and nickname.
 */
package com.wellara.trivia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellara.trivia.user.account.LoginResultModel;
import com.wellara.trivia.user.account.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** The login session (uid, session, profile) survives a restart through Pickles and is cleared by logout. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Filled by the listener and read by the asserts; JUnit creates a new test object for each
     * test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /** A fresh manager, as after a process restart (the singleton keeps its cache in memory). */
    private static UserManager newManager() throws Exception {
        // Reflection bypasses getInstance, so every call returns a separate instance;
        // setAccessible is needed because the constructor cannot be called directly.
        Constructor<UserManager> ctor = UserManager.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private UserManager listened(UserManager manager) {
        // The adapter lets the test override just these five callbacks; onUserChanged ignores both
        // users and records only that it fired.
        manager.addListener(new UserStateAdapter() {
            @Override public void onPrepareLogin() { events.add("prepareLogin"); }
            @Override public void onLoginSuccess() { events.add("login"); }
            @Override public void onPrepareLogout() { events.add("prepareLogout"); }
            @Override public void onLogoutSuccess() { events.add("logout"); }
            @Override public void onUserChanged(UserModel oldUser, UserModel newUser) { events.add("user"); }
        });
        return manager;
    }

    private static LoginResultModel login(int uid, String session) {
        LoginResultModel result = new LoginResultModel();
        result.uid = uid;
        result.session = session;
        return result;
    }

    private static UserModel user(int uid, String nick) {
        UserModel user = new UserModel();
        user.uid = uid;
        user.nick = nick;
        return user;
    }

    @Test
    public void loginAndProfileAreReadBackAfterRestart() throws Exception {
        UserManager manager = listened(newManager());
        assertTrue(manager.login(login(1001, "s-1001")));
        assertTrue(manager.updateUser(user(1001, "Ann")));
        // Login fires prepareLogin and then login; updateUser adds only user. This shows that
        // login alone does not report a user change.
        assertEquals(List.of("prepareLogin", "login", "user"), events);

        // This second instance has no cache of its own, so these values can only have come from
        // what the first manager stored.
        UserManager restarted = newManager();
        assertTrue(restarted.isLoggedIn());
        assertEquals(1001, restarted.getUid());
        assertEquals("s-1001", restarted.getSession());
        assertEquals("Ann", restarted.getCurrentUser().nick);
    }

    @Test
    public void logoutClearsTheStoredSessionAndProfile() throws Exception {
        UserManager manager = listened(newManager());
        manager.login(login(1002, "s-1002"));
        manager.updateUser(user(1002, "Bob"));
        // Cleared so that the next assert sees only the events caused by logout.
        events.clear();

        manager.logout();
        assertEquals(List.of("prepareLogout", "logout"), events);
        UserManager restarted = newManager();
        assertFalse(restarted.isLoggedIn());
        assertEquals(0, restarted.getUid());
        // After logout the stored session reads back as an empty string, not null, the uid reads
        // back as 0, and there is no profile.
        assertEquals("", restarted.getSession());
        assertNull(restarted.getCurrentUser());
    }

    @Test
    public void invalidLoginAndForeignProfileAreRefused() throws Exception {
        UserManager manager = listened(newManager());
        // An empty session makes login return false before any callback fires, even prepareLogin,
        // and nothing is stored for a later manager to find.
        assertFalse(manager.login(login(1003, "")));
        assertTrue(events.isEmpty());
        assertFalse(newManager().isLoggedIn());

        manager.login(login(1003, "s-1003"));
        // A profile whose uid (9999) differs from the logged-in uid (1003) is refused and never
        // stored.
        assertFalse(manager.updateUser(user(9999, "Eve")));
        assertNull(newManager().getCurrentUser());
    }
}
