/*
 * Walks the real login screens under Robolectric against a fresh StubServer for each test. It
 * covers WeChat login, phone-and-password login, the server-down path, and SMS sign-up with its
 * password rule. Every activity is built through start, which records its controller so tearDown
 * can pause, stop and destroy each one before logging out and stopping the server. Navigation is
 * observed through the intents an activity starts (Screens.nextScreen). Server effects are checked
 * through lastRequest for a named API, whose form fields are compared.
 */
package com.wellara.trivia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellara.trivia.R;
import com.wellara.trivia.login.phone.PhoneLoginActivity;
import com.wellara.trivia.login.weixin.WeChatLogin;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.profile.UserProfileActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.update.util.Md5Util;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.wellara.trivia.login.Screens.nextScreen;
import static com.wellara.trivia.login.Screens.waitFor;
import static com.wellara.trivia.login.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login paths through the real screens against the stand-in server's accounts and the stand-in WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The server's account key is "86" followed by this number.
     */
    private static final String PHONE = "13800000001";
    /**
     * Controllers of every activity built via start, in creation order, for tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        // Refreshed only after the new server is up, so it reads from this test's server.
        ServiceInfoManager.getInstance().refresh();
        // Makes the device report an active Wi-Fi network before any screen checks connectivity.
        Screens.onWifi();
        // WeChatLogin keeps the first activity's WeChat handle; each test has a new application
        Field instance = WeChatLogin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WXAPIFactory.resetForTest();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Takes every recorded activity through its remaining lifecycle steps.
            controller.pause().stop().destroy();
        }
        UserManager.getInstance().logout();
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume in one go.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(controller.get()).clearNextStartedActivities(); // the login page's permission request
        return controller.get();
    }

    private static String screen(Intent intent) {
        // The intent must name an explicit component; an intent carrying only an action has none.
        return intent.getComponent().getClassName();
    }

    /** Taps WeChat; the stand-in WeChat answers through WXEntryActivity; returns the screen the login opens. */
    private String weChatLogin(Activity login) throws Exception {
        login.findViewById(R.id.ll_login_wx).performClick();
        // Lets the click's work run, so the WeChat request is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The WeChat intent is started on the application rather than on the login activity, so it
        // is read from the application's shadow.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), screen(wx));
        // Only create is run; the login's reaction is then read as the next screen the login page
        // starts.
        Robolectric.buildActivity(WXEntryActivity.class, wx).create();
        return screen(nextScreen(login));
    }

    @Test
    public void weChatLoginOpensTheProfileTheFirstTimeAndTheMainPageAfter() throws Exception {
        // A null intent gives a plain launch.
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals(UserProfileActivity.class.getName(), weChatLogin(login));
        assertTrue(login.isFinishing());                 // Back from the next screen does not return here
        int uid = UserManager.getInstance().getUid();
        assertNotEquals(0, uid);
        // The login request declares the WeChat platform in its form.
        assertEquals("weixin", server.lastRequest("MEDUSA_LOGIN").form.get("platform"));

        // A second WeChat login, on the same login page, leads to the main page with the same uid
        // as the first.
        assertEquals(MainPageActivity.class.getName(), weChatLogin(login));
        assertEquals(uid, UserManager.getInstance().getUid());
    }

    /** Opens the phone entry on the login page and submits the number; returns the page it leads to. */
    private Intent submitPhone(LoginActivity login, String phone) throws Exception {
        login.findViewById(R.id.tv_phone).performClick();
        // Idles so the phone entry is shown before the number is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.next).performClick();
        return nextScreen(login);
    }

    @Test
    public void anEmptyNumberIsRefusedAndAKnownOneLogsInWithItsPassword() throws Exception {
        // The server stores the MD5 of the password, which is also what the client sends at login.
        server.accounts.addAccount("86" + PHONE, Md5Util.hashString("abc123"));
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping next with an empty field must toast an error and send no password check.
        login.findViewById(R.id.next).performClick();
        waitForToast(login.getString(R.string.phone_not_legal));
        assertNull(server.lastRequest("USER_CHECK_PASSWORD"));

        // Moves the looper clock 1 s past the double-tap guard, so the second tap on next counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(PHONE);
        login.findViewById(R.id.next).performClick();
        Intent next = nextScreen(login);
        assertEquals(PhonePwLoginActivity.class.getName(), screen(next));
        // The check is sent with the number prefixed by "86" as its open_id.
        assertEquals("86" + PHONE, server.lastRequest("USER_CHECK_PASSWORD").form.get("open_id"));

        PhonePwLoginActivity page = start(PhonePwLoginActivity.class, next);
        page.findViewById(R.id.forget_pw).performClick();
        Intent forgot = nextScreen(page);
        assertEquals(PhoneLoginActivity.class.getName(), screen(forgot));
        // Forgot-password reuses the SMS page in its find mode.
        assertEquals(PhoneLoginActivity.ACTION_FIND, forgot.getStringExtra(PhoneLoginActivity.ACTION));

        // On this page the password is typed into the field with id et_sms_code.
        EditText password = page.findViewById(R.id.et_sms_code);
        password.setText("abc124");
        page.findViewById(R.id.btn_process).performClick();
        waitForToast("账号或密码错误");
        // A wrong password gives the server's error toast and leaves the user logged out.
        assertFalse(UserManager.getInstance().isLoggedIn());

        password.setText("abc123");
        page.findViewById(R.id.btn_process).performClick();
        assertEquals(MainPageActivity.class.getName(), screen(nextScreen(page)));
        // The password goes out as its MD5 hash, never as the typed text.
        assertEquals(Md5Util.hashString("abc123"), server.lastRequest("USER_PASSWORD_LOGIN").form.get("password"));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The password page finishes, so Back does not return to it.
        assertTrue(page.isFinishing());
    }

    @Test
    public void withTheServerDownThePhoneCheckAndThePasswordLoginFailWithoutACrash() throws Exception {
        server.accounts.addAccount("86" + PHONE, Md5Util.hashString("abc123"));
        LoginActivity login = start(LoginActivity.class, null);
        // The phone check runs while the server is still up; it is stopped only once the password
        // page is open.
        PhonePwLoginActivity page = start(PhonePwLoginActivity.class, submitPhone(login, PHONE));
        server.stop();
        ((EditText) page.findViewById(R.id.et_sms_code)).setText("abc123");
        page.findViewById(R.id.btn_process).performClick();
        for (int i = 0; i < 20; i++) {             // the failed login lands on the main thread
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // A failed request leaves no session behind.
        assertFalse(UserManager.getInstance().isLoggedIn());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        login.findViewById(R.id.next).performClick();
        // With the server down, the phone check on the login page shows the general network error
        // toast.
        waitForToast(login.getString(R.string.global_default_network_error));
    }

    @Test
    public void aNewNumberGetsAnSmsCodeAndSetsAPasswordByTheRuleThenFillsItsProfile() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        Intent next = submitPhone(login, PHONE);
        // An unknown number leads to the SMS sign-up page rather than to the password page.
        assertEquals(PhoneLoginActivity.class.getName(), screen(next));

        // the code is sent as the page opens, and the button counts down 60 s
        PhoneLoginActivity page = start(PhoneLoginActivity.class, next);
        final TextView countDown = page.findViewById(R.id.btn_sms_code);
        // Polls until the server has recorded an SMS code for the number.
        final String code = waitFor(() -> server.accounts.lastSmsCode("86" + PHONE));
        assertFalse(countDown.isEnabled());
        // At 30 s the label reads like "29s" and the button is still disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(countDown.getText().toString().matches("\\d+s"));
        assertFalse(countDown.isEnabled());
        // 61 s in total is past the 60 s countdown, so the button is enabled again with its
        // original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(countDown.isEnabled());
        assertEquals("获取验证码", countDown.getText().toString());

        EditText codeInput = page.findViewById(R.id.et_sms_code);
        EditText password = page.findViewById(R.id.et_pw);
        // password rule: 6-18 letters and digits, both kinds
        codeInput.setText(code);
        // Each entry breaks the rule: "abc12" has 5 characters, "abcdef" has letters only,
        // "123456" has digits only, and "abc 123" contains a space.
        for (String bad : new String[]{"abc12", "abcdef", "123456", "abc 123"}) {
            password.setText(bad);
            page.findViewById(R.id.btn_process).performClick();
            waitForToast(page.getString(R.string.update_password_password_tips));
            // Clears the recorded toasts, so the next attempt's wait cannot pass on this attempt's
            // toast.
            ShadowToast.reset();
        }
        // Passwords refused by the rule never reach the server.
        assertNull(server.lastRequest("USER_UPDATE_LOGIN_PASSWORD"));

        // Always differs from the real code: "1111" when the real code is "0000", otherwise
        // "0000".
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        password.setText("abc123");
        page.findViewById(R.id.btn_process).performClick();
        waitForToast("验证码错误");
        assertFalse(UserManager.getInstance().isLoggedIn());

        codeInput.setText(code);
        page.findViewById(R.id.btn_process).performClick();
        assertEquals(UserProfileActivity.class.getName(), screen(nextScreen(page)));
        // With the correct code, the MD5 of the new password is sent and the user goes on to fill
        // in the profile.
        assertEquals(Md5Util.hashString("abc123"), server.lastRequest("USER_UPDATE_LOGIN_PASSWORD").form.get("password"));
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}
