package cn.xiaoneng.waiterapi;

import org.json.JSONObject;

/**
 * Agent-side (clientType 1) chat hooks. The host sets chatListener to learn each conversation's
 * last message; the visitor app sets none.
 */
public class NChat4Waiter {

    public interface ChatListener {
        void onLastMsg(JSONObject msg);
    }

    private static NChat4Waiter instance;

    public ChatListener chatListener;

    public static synchronized NChat4Waiter getInstance() {
        if (instance == null) {
            instance = new NChat4Waiter();
        }
        return instance;
    }
}
