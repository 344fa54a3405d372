// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent), which is not
// served. It reports nothing: it records each call, in order, for tests to read.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TCAgent {

    public static boolean LOG_ON = false;

    private static final List<String> calls = new ArrayList<>();

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
        record("init:" + appId + ":" + channelId);
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        record("setReportUncaughtExceptions:" + enabled);
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
        record("onRegister:" + accountId + ":" + type + ":" + name);
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
        record("onLogin:" + accountId + ":" + type + ":" + name);
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /** For tests: the calls so far, e.g. "onLogin:42:WEIXIN:". */
    public static synchronized List<String> getCallsForTest() {
        return new ArrayList<>(calls);
    }

    public static synchronized void resetForTest() {
        calls.clear();
    }
}
