/*
 * Talks to the IM server over plain HTTP: login posts a handshake, sendMessage publishes one
 * message or heartbeat, and pullMessage fetches queued messages and feeds them to NIMManager.
 * Every request wraps a JSON string as the form field param next to action=json, sends the token
 * header, and reads the response text from key "10" of the map IMHttpUitls.doPost returns. A
 * successful handshake marks the manager connected, sets up or catches up the shared counter
 * NIMManager.localMaxVersion and starts the pull task. Failures while sending or pulling make the
 * manager disconnect.
 */
package cn.xiaoneng.network.connect.http;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.netcore.NIMManager;
import cn.xiaoneng.network.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMHttpConnection {
    private NIMClientConfig config;
    private NIMManager imManager;
    /**
     * Built once in the constructor with the config's token.
     */
    private Map<String, String> header = new HashMap<String, String>();

    /**
     * Counts re-login attempts made by sendMessage; it is shared by nested resend calls and reset
     * to 0 when a retry round ends.
     */
    private int count = 0;

    /**
     * Leaves config and imManager null, so login returns false at once.
     */
    public IMHttpConnection() {

    }

    public IMHttpConnection(NIMClientConfig config, NIMManager imManager) {
        this.config = config;
        this.imManager = imManager;
        header.put("token", config.get_token());
    }

    public boolean login() {
        if (config == null) {
            return false;
        }
        try {
            String url = config.get_http_serverUrl() + "/app/" + config.get_appkey() + "/handshake";
            // A type 0 message with no body forms the handshake payload.
            JSONObject jobj = imManager.creater.messageToJson(0, null);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("action", "json");
            param.put("param", jobj.toString());
            Map<String, String> rmap = IMHttpUitls.getInstance().doPost(url, param, header);
            // A null body means there is no usable reply, and login returns false.
            String rspJSON = rmap.get("10");
            if (rspJSON != null) {
                NLog.i("http 握手消息: " + "url= " + url + "  result = " + rspJSON);
                JSONObject recvMessageobj = new JSONObject(rspJSON);
                int code = recvMessageobj.optInt("code");
                if (code == 200) {
                    // Only an accepted handshake marks the connection as up.
                    imManager.onHttpConnectSuccess();
                    // From here on, a missing data or resultMessage object throws. The catch turns
                    // that into false even though the manager has already been told the connection
                    // succeeded.
                    String data = recvMessageobj.getString("data");
                    JSONObject obj = new JSONObject(data);
                    JSONObject resultMessage = obj.optJSONObject("resultMessage");
                    String content = resultMessage.optString("content", "");
                    // With empty content, login still returns true, but the version, server time
                    // and pull task are left untouched.
                    if (!TextUtils.isEmpty(content)) {
                        obj = new JSONObject(content);
                        long nextCheckInterval = obj.optLong("nextCheckInterval", 7000);
                        imManager.lastMsgTime = System.currentTimeMillis();
                        long versionid = obj.optLong("versionid", 0l);
                        // On the first handshake the local version is 0 and simply adopts the
                        // server's, with nothing to pull; later handshakes pull everything after
                        // the stored version. Example: local 0 and server 120 gives local 120,
                        // while local 100 triggers pullMessage(100).
                        if (0 == NIMManager.localMaxVersion) {
                            NIMManager.localMaxVersion = versionid;
                        } else {
                            imManager.pullMessage(NIMManager.localMaxVersion);
                        }

                        long curServerTime = obj.optLong("serverTime", 0l);
                        imManager.serverTime(curServerTime);

                        // 启动定时拉取消息任务
                        imManager.startPullMessageTask(5000);
                        return true;
                    }

                    return true;
                }

                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return false;
    }


    /* 发送心跳 */
    public void sendKeepLive() {
        sendMessage(1, null);
    }

    /**
     * synchronized keeps concurrent sends from sharing count mid-retry, and the recursive resend
     * re-enters the same lock. A non-200 reply to a real message triggers up to three re-logins,
     * sleeping 5 s after each failed one, and resends once after the first success. Because count
     * is not reset before the nested call, retries are shared. If the second login succeeds and
     * the resend fails again, the nested call gets only one more login before both reset count to
     * 0.
     */
    public synchronized void sendMessage(int type, NIMMessage message) {
        try {
            String url = config.get_http_serverUrl() + "/app/" + config.get_appkey() + "/publish";
            JSONObject jsonObject = imManager.creater.messageToJson(type, message);
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("action", "json");
            param.put("param", jsonObject.toString());
            Map<String, String> rmap = IMHttpUitls.getInstance().doPost(url, param, header);
            String rspJSON = rmap.get("10");
            if (!TextUtils.isEmpty(rspJSON)) {
                if (message != null) {
                    try {
                        JSONObject obj = new JSONObject(rspJSON);
                        int code = obj.optInt("code", 0);
                        if (code != 200) {
                            while (count < 3) {
                                boolean isSuccess = login();//重新登录
                                count++;
                                if (isSuccess) {
                                    sendMessage(message.getType(), message);
                                    break;
                                } else {
                                    Thread.sleep(5000);
                                }
                            }
                            count = 0;
                        } else {
                            // A 200 reply confirms delivery: the message leaves the sending list,
                            // and a synthetic message of type 5, subtype 41 that targets its id is
                            // routed to receivers as the acknowledgement.
                            imManager.removeSendingMsg(message.getMessageid());
                            NIMMessage ack = new NIMMessage();
                            ack.setTargetid(message.getMessageid());
                            ack.setType(5);
                            ack.setSubType(41);
                            imManager.nIMMsgRouter.notifyReceivedMsg(ack);
                            count = 0;
                            try {
                                // A nextCheckInterval in the reply overwrites the shared static
                                // NIMManager.nextCheckInterval.
                                if (obj.has("nextCheckInterval")) {
                                    NIMManager.nextCheckInterval = obj.optLong("nextCheckInterval");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable reply drops the connection.
                        imManager.disconnect();
                    }
                }
            }
            NLog.i("http发送消息回执 : " + rspJSON + "  发送参数: " + jsonObject.toString() + "   url地址:  " + url);

        } catch (Exception e) {
            // Any other failure, such as the request throwing, disconnects as well.
            imManager.disconnect();
            e.printStackTrace();
        }
    }

    /**
     * Serializes every entry with a non-empty key into one JSON object, posts it to the
     * /pullmessage endpoint and returns the raw reply. If anything throws, it disconnects and
     * returns null.
     */
    public String post(EResourcePath uri, Map<String, Object> headers) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            String param = jsonObject.toString();
            url = config.get_http_serverUrl() + "/app/" + config.get_appkey() + "/pullmessage";
            Map<String, Object> param2 = new HashMap<String, Object>();
            param2.put("action", "json");
            param2.put("param", param);
            Map<String, String> rmap = IMHttpUitls.getInstance().doPost(url, param2, header);
            String result = rmap.get("10");
            NLog.i("NIM", "拉取的历史消息 :  url地址 =   " + url + "  参数: " + headers);
            return result;
        } catch (Exception e) {
            imManager.disconnect();
            return null;
        }
    }


    /**
     * Requests messages after versionid for this user and session, then dispatches each array
     * entry by its type. Types 5 and 6 become NIMMessages passed to imManager.receive, and type 8
     * with result type 67 updates the version counter and the poll interval.
     */
    public void pullMessage(long versionid) {

        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put("userid", config.get_userId());
        headers.put("versionid", versionid);
        headers.put("fromate", 0);
        headers.put("from", "ard");
        headers.put("sessionid", imManager.sessionId);
        try {
            String dataArray = post(EResourcePath.PullMessage, headers);

            // A cheap substring check skips parsing for empty replies and for ones without a code
            // field.
            if (!TextUtils.isEmpty(dataArray) && dataArray.contains("code")) {

                JSONObject root = new JSONObject(dataArray);
                int code = root.optInt("code");
                if (200 == code) {
                    JSONArray data = root.optJSONArray("data");
                    // A 200 reply without a data array throws here and is handled by the
                    // disconnect in the catch.
                    int size = data.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject dataObj = data.getJSONObject(i);
                        int type = dataObj.optInt("type");
                        if (5 == type) {
                            JSONObject orderMessage = dataObj.optJSONObject("orderMessage");
                            NIMMessage imMessage = new NIMMessage();
                            imMessage.setContent(orderMessage.optString("content", ""));
                            imMessage.setTargetid(orderMessage.optString("targetid", ""));
                            imMessage.setType(5);
                            // The order message's own type field becomes the subtype, while the
                            // outer type stays 5.
                            imMessage.setSubType(orderMessage.optInt("type", 0));
                            imMessage.setVersionid(orderMessage.optLong("versionid", 0));
                            imManager.receive(imMessage);
                            NLog.i("NIM", "拉取的历史消息版本号 :  versionid = " + orderMessage.optLong("versionid", 0l));
                        } else if (6 == type) {
                            JSONObject documentMessage = dataObj.optJSONObject("documentMessage");
                            NIMMessage imMessage = new NIMMessage();
                            imMessage.setType(6);
                            imMessage.setContentString(documentMessage.optString("contentString", ""));
                            imMessage.setMessageid(dataObj.optString("messageid", ""));
                            imMessage.setSubType(documentMessage.optInt("type"));
                            /**
                             * 历史消息 最大上一条消息的版本号
                             * NIMManager 中 localMaxVersion  历史消息 最大版本号
                             * */
                            imMessage.setVersionid(documentMessage.optLong("versionid", 0l));
                            imManager.receive(imMessage);
                            NLog.i("NIM", "拉取的历史消息版本号 :  versionid = " + documentMessage.optLong("versionid", 0l) + "   消息内容 =  " +
                                    documentMessage.optString("contentString", ""));
                        } else if (8 == type) {
                            JSONObject resultMessage = dataObj.optJSONObject("resultMessage");
                            if (67 == resultMessage.optInt("type")) {
                                JSONObject compareServerTime = new JSONObject(resultMessage.optString("content"));
                                long versionId = compareServerTime.optLong("maxVersion", 0L);
                                // The local version only moves forward: with local 120, a
                                // maxVersion of 118 leaves it at 120, and 130 raises it to 130.
                                if (NIMManager.localMaxVersion < versionId) {
                                    NIMManager.localMaxVersion = versionId;
                                }
                                // If the field is missing, the interval falls back to 5000 ms.
                                NIMManager.nextCheckInterval = compareServerTime.optLong("nextCheckInterval", 5000);//下次间隔时间
                                NLog.i("NIM", "拉取的历史消息 版本号  最大= " + NIMManager.localMaxVersion + "  时间间隔= " + NIMManager.nextCheckInterval + " 当前线程= " + Thread.currentThread().getName());
                            }
                        }
                    }
                    // Short pause after each 200 batch before returning to the caller.
                    Thread.sleep(50);
                }
            }
        } catch (Exception e) {
            // Any parse or network failure disconnects the manager.
            imManager.disconnect();
            e.printStackTrace();
        }
    }


}
