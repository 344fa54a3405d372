/*
 * Keeps the presenter's storage and callback work out of the UI class. It stores exit info under
 * the callback config key. It turns the last message of a list into display text for the
 * waiter-side last-message listener. It writes or clears a last-message summary in the local
 * database on a pool thread. No state is kept between calls; each method reads the singletons
 * (config helper, database manager, conversation manager) at the moment it runs.
 */
package cn.xiaoneng.newchatwindow.mvp;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.waiterapi.NChat4Waiter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel {

    /**
     * 将离开留言信息写入ConfigDB中
     *
     * @param group
     * @param content
     */
    public void saveExitInfo(String group, String content) {
        // Nothing is written when group is null or empty; content is written only when it is
        // non-empty.
        if (!TextUtils.isEmpty(group)) {
            NtConfigDbHelper ntConfigDbHelper = new NtConfigDbHelper(ConfigDBKeyName.callback);
            JSONObject exit_msg = new JSONObject();
            try {
                exit_msg.put("group", group);
                ntConfigDbHelper.putString("group", group);

                if (!TextUtils.isEmpty(content)) {
                    ntConfigDbHelper.putString("content", content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取最后一条消息，通过回调传出
     *
     * @param msg
     * @param msglist
     */
    public void closeChatSendMsg(JSONObject msg, List<NMsg> msglist) {

        // Reads the last element, so an empty list would throw here; ChatPresenter.sendCloseMsg
        // calls this only when the size is above 0.
        NMsg nMsg = msglist.get(msglist.size() - 1);
        try {
            String content = nMsg.msgContent;
            // Content marked "notText" is first read as a JSON object. fileName overrides imgName
            // when both exist, because it is checked second. If the content is not an object, it
            // is read as an array whose first element's text field holds that object.
            if (nMsg.msgContent.contains("notText")) {
                try {
                    JSONObject text = new JSONObject(nMsg.msgContent);
                    if (text.has("imgName")) {
                        content = text.optString("imgName");
                    }
                    if (text.has("fileName")) {
                        content = text.optString("fileName");
                    }
                } catch (Exception e) {
                    JSONArray array = new JSONArray(nMsg.msgContent);
                    String noText = array.getJSONObject(0).optString("text");
                    content = noText;
                    JSONObject text = new JSONObject(noText);
                    if (text.has("imgName")) {
                        content = text.optString("imgName");
                    }
                    if (text.has("fileName")) {
                        content = text.optString("fileName");
                    }

                }

            } else {

                // Plain messages are stored as a JSON array; for example [{"text":"hi"}] gives
                // "hi".
                JSONArray array = new JSONArray(nMsg.msgContent);
                content = array.getJSONObject(0).optString("text");
            }
            msg.put("msg", content);
        } catch (Exception e) {
            // Any parse failure falls back to the raw content. The method returns without
            // notifying the listener only if even that put fails.
            try {
                msg.put("msg", nMsg.msgContent);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            // A fixed usertype of 6 is added before the object goes to the listener; exceptions
            // from the listener are caught and printed.
            msg.put("usertype", 6);

            NChat4Waiter.getInstance().chatListener.onLastMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存最后一条消息到 缓存表中
     *
     * @param nMsg
     */
    public void saveLastMsg(final GlobalUtil globalUtil, final NMsg nMsg) {
        // Runs on the shared thread pool, so database writes stay off the caller's thread; the
        // conversation manager is fetched when the task runs, not when it is queued.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            public void run() {
                NConversationManager conversationManager = SDKCoreManager.getInstance().getCurrenctConversationManager();
                // A null message, a message with superMsgType 0, or a missing DB helper sends
                // control to the clearing branch.
                if (NDbManger.getInstance().getNDBHelper() != null && nMsg != null && nMsg.superMsgType != 0) {
                    String lastMsgContent = "";
                    // msgType 12, 14 and 13 map to fixed image, video and voice labels, and 11
                    // stores the raw text; any other type stores an empty string.
                    if (nMsg.msgType == 12) {
                        lastMsgContent = "[图片消息]";
                    } else if (nMsg.msgType == 14) {
                        lastMsgContent = "[视频消息]";
                    } else if (nMsg.msgType == 13) {
                        lastMsgContent = "[语音消息]";
                    } else if (nMsg.msgType == 11) {
                        lastMsgContent = nMsg.msgContent;
                    }

                    NDbManger.getInstance().getNDBHelper().saveLastMsg(globalUtil.templateId,
                            conversationManager.templateName,
                            conversationManager.waiterId,
                            conversationManager.waitername,
                            lastMsgContent,
                            "0",
                            nMsg.msgTime + "",
                            "icon");
                } else {
                    // Clearing needs both globalUtil and the DB helper. It blanks the
                    // customer-list row keyed by template id and the waiter-list row keyed by
                    // waiter id; the two calls differ only in their last flag.
                    if (globalUtil != null && NDbManger.getInstance().getNDBHelper() != null) {
                        //把最后一条的消息内容置空
                        NDbManger.getInstance().getNDBHelper().upDateLastMsg(globalUtil.templateId,
                                NDbManger.getInstance().getCustListTableName(),
                                "",
                                "",
                                3,
                                true);

                        NDbManger.getInstance().getNDBHelper().upDateLastMsg(conversationManager.waiterId,
                                NDbManger.getInstance().getWaiterListTableName(),
                                "",
                                "",
                                3,
                                false);
                    }
                }
            }
        });

    }
}
