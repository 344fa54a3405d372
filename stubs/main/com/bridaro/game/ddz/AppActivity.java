// Stand-in for the doudizhu (landlord) game plugin (com.bridaro.game.ddz.*), which is not served:
// the game's activity. No game is played; on start it does what the game does with its host: it
// reads the player from the "userinfo" extra, registers its listeners with the host's
// UserInfoInterface (from DDZComponent) and asks the host for the token, the coin balance and the
// player's profile. What the host answers is shown and kept as events for tests to read
// ("coin:<json>", "userInfo:<json>", "message:<json>", "connected", "pay:success", ...).
// Without a registered host the game cannot run and closes.
package com.bridaro.game.ddz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.bridaro.game.ddz.plugin.DDZComponent;
import com.bridaro.game.ddz.plugin.UserInfoInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {

    private final List<String> events = new ArrayList<>();
    private UserInfoInterface host;
    private TextView statusView;
    private String nickname;
    private String coin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        setContentView(statusView);

        host = DDZComponent.getInstance().getUserInfoInterface();
        if (host == null) {
            record("noHost");
            finish();
            return;
        }
        Bundle userInfo = getIntent() != null ? getIntent().getBundleExtra("userinfo") : null;
        int uid = 0;
        if (userInfo != null) {
            nickname = userInfo.getString("name");
            try {
                uid = Integer.parseInt(userInfo.getString("userid", "0"));
            } catch (NumberFormatException e) {
                uid = 0;
            }
        }
        showStatus();

        host.registPayEventCallback(new Listener("pay"));
        host.registMessageCallback(new UserInfoInterface.MessageListener() {
            @Override
            public void onMessage(String message) {
                record("message:" + message);
            }
        });
        host.registerConnectionCallback(new UserInfoInterface.ConnectionListener() {
            @Override
            public void connected() {
                record("connected");
            }

            @Override
            public void disconnected() {
                record("disconnected");
            }
        });
        host.registerShareCallback(new UserInfoInterface.ShareStatusListener() {
            @Override
            public void shareSuccess() {
                record("share:success");
            }

            @Override
            public void shareFailed() {
                record("share:failed");
            }

            @Override
            public void shareCancel() {
                record("share:cancel");
            }
        });
        host.registNetwordChangeListener(new UserInfoInterface.NetwordChangeListener() {
            @Override
            public void networkSuccess(boolean connected) {
                record("network:" + connected);
            }

            @Override
            public void networkFailed() {
                record("network:failed");
            }
        });
        host.registHeartBeatStatus(new UserInfoInterface.HeartBeatListener() {
            @Override
            public void HeartBeatSuccess() {
                record("heartbeat:success");
            }

            @Override
            public void HeartBeatFailed() {
                record("heartbeat:failed");
            }

            @Override
            public void HeartBeatSend() {
                record("heartbeat:send");
            }

            @Override
            public void HeartBeatReceive() {
                record("heartbeat:receive");
            }
        });

        record("token:" + host.getToken());
        host.getCoin(new Listener("coin"));
        if (uid > 0) {
            host.getUserInfo(uid, new Listener("userInfo"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (host != null) {
            host.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (host != null) {
            host.unRegistPayEventCallback();
            host.unRegistMessageCallback();
            host.unRegistConnectionCallback();
            host.unRegistShareCallback();
            host.unregistHeartBeatStatus();
        }
    }

    private void showStatus() {
        StringBuilder text = new StringBuilder("斗地主");
        if (!TextUtils.isEmpty(nickname)) {
            text.append('\n').append(nickname);
        }
        if (coin != null) {
            text.append('\n').append(coin);
        }
        statusView.setText(text);
    }

    private void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** For tests: what the host answered, in order. */
    public List<String> getEventsForTest() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private class Listener implements UserInfoInterface.GenericsResponseListener {
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String result) {
            record(name + ":" + result);
            if ("coin".equals(name)) {
                coin = result;
                try {
                    coin = "金币 " + new JSONObject(result).get("balance");
                } catch (JSONException e) {
                    // Not a balance object: shown as it came.
                }
                showStatus();
            }
        }

        @Override
        public void onFail(int code, String failedMsg) {
            record(name + ":failed:" + code + ":" + failedMsg);
        }

        @Override
        public void onCancel() {
            record(name + ":cancel");
        }
    }
}
