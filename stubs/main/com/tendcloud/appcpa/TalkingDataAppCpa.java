// Stand-in for the TalkingData ad-tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa), which is
// not served. It reports nothing: it records each call, in order, for tests to read.
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TalkingDataAppCpa {

    private static final List<String> calls = new ArrayList<>();

    private TalkingDataAppCpa() {
    }

    public static void init(Context context, String appId, String channelId) {
        record("init:" + appId + ":" + channelId);
    }

    public static void onRegister(String accountId) {
        record("onRegister:" + accountId);
    }

    public static void onLogin(String accountId) {
        record("onLogin:" + accountId);
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /** For tests: the calls so far, e.g. "onLogin:42". */
    public static synchronized List<String> getCallsForTest() {
        return new ArrayList<>(calls);
    }

    public static synchronized void resetForTest() {
        calls.clear();
    }
}
