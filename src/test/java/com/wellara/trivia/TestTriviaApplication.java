package com.wellara.trivia;

import android.content.Context;

import com.facebook.soloader.SoLoader;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;
import rx.plugins.RxJavaPlugins;

import java.lang.reflect.Field;

/**
 * Robolectric (the host here) uses this class in place of TriviaApplication (its "Test" + name rule) in every
 * test that does not name another application. Everything is TriviaApplication's own start, with the host's needs:
 * the host has no native library folder (Fresco's SoLoader goes to test mode); the crash reporter's upload address
 * points at this machine, so runs and tests reach no outside host; each test class forks its own JVM,
 * but its tests share it, so the process-wide registrations a start makes (default EventBus, RxJava error handler)
 * are cleared first, as a new process would have them; and the JVM gets a default crash handler that prints the
 * crash, so the crash reporter hands crashes on to it instead of ending the process (here the JVM running the class).
 */
public class TestTriviaApplication extends TriviaApplication {

    @Override
    protected void attachBaseContext(Context base) {
        SoLoader.setInTestMode();
        CrashReport.setServerUrl("http://127.0.0.1:1/rqd/async");
        RxJavaPlugins.getInstance().reset();
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            });
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Cleared right before the start installs it, so that a thread left from the class's previous test has
        // the least time to make a default bus in between.
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
