/*
 * Acts as a single shared coordinator between the chat or agent UI and the IM connection. It turns
 * UI calls into outgoing protocol messages, parses incoming IM payloads and forwards each kind to
 * the registered listeners, and tracks whether the IM link and a server-side conversation are
 * usable. Messages sent while either flag is false wait in sendingMsgList until conversation
 * information arrives and flushes them. init (clientType 2) or init4app (clientType 1) must run
 * first, since most methods return early without a GlobalUtil; login then creates the per-user
 * database and starts IM, whose status returns through onLoginStatus. Network and database work
 * runs on the NtThreadPools executor, and periodic checks run on GlobalTimer.
 */
package cn.xiaoneng.manager;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.msgutil.NMsgCode;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationInformation;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationList;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationMemberInfo;
import cn.xiaoneng.conversation.receive.RemoteNotifyConversationTerminated;
import cn.xiaoneng.conversation.receive.RemoteNotifyCooperate;
import cn.xiaoneng.conversation.receive.RemoteNotifyCooperateResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyGetGroupListResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyGetGroupUsersResult;
import cn.xiaoneng.conversation.receive.RemoteNotifyInviteConversationEvaluation;
import cn.xiaoneng.conversation.receive.RemoteNotifyOnPredictMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifyPendingConversation;
import cn.xiaoneng.conversation.receive.RemoteNotifyQueueInformation;
import cn.xiaoneng.conversation.receive.RemoteNotifyRobotSwitchArtiFail;
import cn.xiaoneng.conversation.receive.RemoteNotifySendMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifySystemMessage;
import cn.xiaoneng.conversation.receive.RemoteNotifyUserHistoryConversations;
import cn.xiaoneng.conversation.receive.RemoteNotifyUserInformation;
import cn.xiaoneng.conversation.receive.RemoteReceiveSendMessage;
import cn.xiaoneng.conversation.restful.NRestfulManager;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.conversation.send.NConversationAssociateSendResult;
import cn.xiaoneng.conversation.send.RemoteChangeUserStatus;
import cn.xiaoneng.conversation.send.RemoteEnterConversation;
import cn.xiaoneng.conversation.send.RemoteEvaluationConversion;
import cn.xiaoneng.conversation.send.RemoteExitConversation;
import cn.xiaoneng.conversation.send.RemoteExitQueue;
import cn.xiaoneng.conversation.send.RemoteGetPendingConversation;
import cn.xiaoneng.conversation.send.RemoteGetUser;
import cn.xiaoneng.conversation.send.RemoteGetUserConversation;
import cn.xiaoneng.conversation.send.RemoteGetUserHistoryConversions;
import cn.xiaoneng.conversation.send.RemoteInviteEvaluationConverstion;
import cn.xiaoneng.conversation.send.RemoteJoinConversation;
import cn.xiaoneng.conversation.send.RemoteLeaveConversation;
import cn.xiaoneng.conversation.send.RemoteOnPredictMessage;
import cn.xiaoneng.conversation.send.RemoteRequestChat;
import cn.xiaoneng.conversation.send.RemoteRobotSwitchArtificial;
import cn.xiaoneng.conversation.send.RemoteSendMessage;
import cn.xiaoneng.conversation.send.RemoteSummaryConversation;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.filecenter.NtUploadFileManager;
import cn.xiaoneng.goods.GoodsInfoManager;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.imcloud.NIMManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.manager.inf.outer.NtalkerGetTemplateIdsCallbak;
import cn.xiaoneng.manager.io.NANRErrorListener;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.manager.io.NWaiterListener;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.manager.io.OnNSDKListener;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.GlobalTimer;
import cn.xiaoneng.push.IPushManager;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.settings.SettingsManager;
import cn.xiaoneng.settings.WaiterSettingManager;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailManager;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.utils.ANRService;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnIMCallback so the IM layer reports connection status and send receipts here, and
 * OnNSDKListener for the public init, login, logout and chat entry points.
 */
public class SDKCoreManager implements OnIMCallback,
        OnNSDKListener {
    /**
     * One reusable runnable: predicMsg overwrites its text before scheduling it, so whatever text
     * was set last is what gets sent when the timer fires.
     */
    private PredictRunnable predictRun;
    /**
     * Non-null while the conversation-timeout check is scheduled; checkCoversationTimeout tests it
     * to avoid scheduling a second checker, and ConverRunnable resets it to null when no
     * conversations remain.
     */
    private ConverRunnable cRun;
    /**
     * Created lazily by getInstance and set back to null by destroyNSDK, after which the next
     * getInstance call builds a fresh instance with fresh state.
     */
    private static SDKCoreManager manager = null;
    /**
     * uid of the last successful login; login sends the "login account" trail only when the new
     * uid differs from this value.
     */
    String lastuserid;
    /**
     * ntid from the previous successful login, used to remove that id's push device status when a
     * different account logs in.
     */
    private String lastNtId;
    private NANRErrorListener anr;

    /**
     * Chat UI listener; receiveMessage drops the whole message, including its database save and
     * flag updates, while this is null.
     */
    private NConverCoreListener callbackListener = null;
    /**
     * Messages held back while IM or the conversation is unavailable; entries are unique by
     * messageid and are sent and cleared by recieveConversationInfo.
     */
    private List<BaseMsg> sendingMsgList;
    /**
     * startChat requests a chat only while this is 0; nothing in this class changes it after the
     * constructor.
     */
    public int autoconnect;
    /**
     * Set true only when onLoginStatus reports status 10; cleared on any other status, on logout
     * and on the background disconnect.
     */
    private boolean imConnectionAvailable;
    /**
     * Whether a server-side conversation is open; sendMsg publishes immediately only when this and
     * imConnectionAvailable are both true, otherwise it queues.
     */
    private boolean isConversationAvailable = false;

    /**
     * Listener for the clientType 1 UI; it receives raw incoming messages and IM status changes.
     */
    private NWaiterListener waiterListener;
    /**
     * Set by init and init4app; init uses its null state to start the background monitor only on
     * its first run.
     */
    public KeyguardManager keyguardManager;
    /**
     * Time of the last chat request, used by requestChat to allow at most one request per second.
     */
    private long lastRequestchatTime;
    /**
     * Tells onLoginStatus to request a chat once IM connects; set when a send found IM down or
     * when the app returns to the foreground after a background disconnect.
     */
    private boolean isRequestchat;
    /**
     * 120000 ms of background time; checkProgressActives compares it with bgCount ticks of 2000 ms
     * each.
     */
    private static final int activeTimeout = 120 * 1000;
    /**
     * True after the background monitor has disconnected IM, so the next foreground tick knows to
     * reconnect.
     */
    private boolean backgroundFlag;
    /**
     * Number of consecutive 2-second ticks spent in the background; reset to 0 on every foreground
     * tick.
     */
    private int bgCount;
    /**
     * Last conversation-information JSON, replayed to the UI by requestChat when a new request is
     * throttled or a conversation is already open.
     */
    private String lastConversationInfo;

    /**
     * 获取单例实例化对象
     */
    public static SDKCoreManager getInstance() {
        // Builds the instance on the first call, or on the first call after destroyNSDK has
        // cleared it.
        if (manager == null) {
            manager = new SDKCoreManager();
        }
        return manager;
    }

    private SDKCoreManager() {

        sendingMsgList = new ArrayList<>();
        keyguardManager = null;

        isRequestchat = false;
        predictRun = new PredictRunnable();
        anr = null;
        autoconnect = 0;
        imConnectionAvailable = false;
        lastuserid = null;
        // Registering as the IM callback here means status events reach this instance even before
        // login registers it again.
        NIMManager.getInstance().setIMCallback(this);
        backgroundFlag = false;
        bgCount = 0;
    }

    /**
     * 从服务器重新获取服务地址
     */

    public void updateTime() {

        // The server list is fetched from a URL, so the refresh runs on a pool thread rather than
        // the caller's thread.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NServersManager.getInstance().getServersFromURL();
            }
        });
    }

    /**
     * 客户端发送消息接口
     *
     * @param userType
     * @param msgType
     * @param msgContent
     * @param fromUser
     * @param converId
     * @param msgId
     */
    public void sendMsg(final int msgType, final String msgContent,
                        final int userType, final String msgId,
                        final String converId, final String fromUser) {
        NtLog.i_logic("发送消息  IM连接状态状态 = " + imConnectionAvailable + "   待客云状态  = " + isConversationAvailable);
        // The RemoteSendMessage is built on the caller's thread, but every flag check below runs
        // later on a pool thread, so it sees the flag values current at that moment.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            final RemoteSendMessage sendMsg = new RemoteSendMessage(converId, msgType, msgContent, userType,
                    msgId);
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    NtLog.i_logic("发送消息  IM连接状态状态11 = " + imConnectionAvailable + "   待客云状态  = " + isConversationAvailable);
                    // With IM down, a reconnect starts and isRequestchat makes onLoginStatus
                    // request a chat on status 10; imConnectionAvailable is still false here, so
                    // this message falls through to the queue below.
                    if (!imConnectionAvailable) {
                        autoLoginIM();
                        isRequestchat = true;
                    } else {
                        isRequestchat = false;
                    }
                    // For clientType 2 with IM up but no open conversation, a chat is requested;
                    // the reply's conversation information later sends this message from the
                    // queue.
                    if (globalUtil.clientType == 2) {
                        NtLog.i_logic("发送消息  IM连接状态状态22 = " + imConnectionAvailable + "   待客云状态  = " + isConversationAvailable);
                        if (imConnectionAvailable && !isConversationAvailable) {
                            requestChat(1);
                        }
                    }
                    String msg4DB = sendMsg.getMsg4DB();
                    // Only messages whose fromUser equals the current ntid are written to the
                    // local database here.
                    if (!TextUtils.isEmpty(msg4DB) && getNtid().equals(fromUser)) {
                        saveMsg2DB(msg4DB);
                    }
                    // Example: IM connected but no conversation gives requestChat(1) above and
                    // saveUnsendMsg here; once conversation information arrives,
                    // recieveConversationInfo publishes the message with the new converId.
                    if (imConnectionAvailable && isConversationAvailable) {
                        send2IM(sendMsg, msgId);
                        if (globalUtil.clientType == 2) {
                            if (TextUtils.isEmpty(globalUtil.converId)) {
                                return;
                            }
                            // Refreshes the current conversation's lastMsgTime so ConverRunnable
                            // measures idle time from this send, and makes sure the checker is
                            // running.
                            NConversationManager manager = globalUtil.coversationMap.get(globalUtil.converId);
                            if (manager != null) {
                                manager.lastMsgTime = System.currentTimeMillis();
                                checkCoversationTimeout();
                            }
                        }
                    } else {
                        saveUnsendMsg(sendMsg);
                    }
                }
            });
        }
    }


    /**
     * 保存消息到本地数据库
     *
     * @param msgType
     * @param msgContent
     * @param userType
     * @param msgId
     */
    public void saveMsg(final int msgType, final String msgContent,
                        final int userType, final String msgId) {
        // Stores the message locally without sending it; the converId is read from GlobalUtil when
        // the pool thread runs.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    RemoteSendMessage sendMsg = new RemoteSendMessage(
                            globalUtil.converId, msgType, msgContent, userType,
                            msgId);
                    String msg4DB = sendMsg.getMsg4DB();
                    if (!TextUtils.isEmpty(msg4DB)) {
                        saveMsg2DB(msg4DB);
                    }
                }
            });
        }
    }

    /**
     * 根据文件类型和地址上传文件
     *
     * @param filepath
     * @param filetype
     * @return
     */
    public String uploadFile(final String filepath,
                             final NtUploadFileManager.FileType filetype) {
        // Runs synchronously on the caller's thread and returns whatever the upload manager
        // returns for this path and type.
        return NtUploadFileManager.getInstance().upLoadFile(filepath, filetype);
    }

    /**
     * 获取当前用户活动会话对象
     */
    public NConversationManager getCurrenctConversationManager() {
        // Returns null before init; otherwise the lookup key is toUser if set, then templateId,
        // and finally the literal string "templateId".
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return null;
        }
        if (!TextUtils.isEmpty(globalUtil.toUser)) {
            return NConversationManager.getConversationManager(globalUtil.toUser);
        } else if (!TextUtils.isEmpty(globalUtil.templateId)) {
            return NConversationManager.getConversationManager(globalUtil.templateId);
        } else {
            return NConversationManager.getConversationManager("templateId");
        }
    }

    /**
     * 修改客服状态
     */
    public void changeUserStatus(int status) {
        NtLog.i_logic("SDKCoreManager", " 用户改变状态 : " + status);
        // Sent whatever the conversation state is; the background monitor uses status 0 for
        // clientType 1.
        send2IM(new RemoteChangeUserStatus(status));
    }

    /**
     * 退出会话
     */
    public void exitConversation(String converId) {
        // Does nothing unless a conversation is open; the flag is cleared before sending so sends
        // made afterwards are queued.
        if (isConversationAvailable) {
            NtLog.i_logic("SDKCoreManager", " 用户退出会话 converId: " + converId);
            isConversationAvailable = false;
            send2IM(new RemoteExitConversation(converId));
        }
    }

    /**
     * 用户退出排队
     */
    public void exitQueue(int headTo) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Only acts while no conversation is open, that is while the user is still waiting in the
        // queue.
        if (globalUtil != null && !isConversationAvailable) {
            NtLog.i_logic("SDKCoreManager", " 用户退出排队 templateid: " + globalUtil.templateId + "   headto = " + headTo);
            send2IM(new RemoteExitQueue(headTo));
            isConversationAvailable = false;
        }
    }

    /**
     * 用户发送转人工请求
     */
    public void sendRobotSwitchArtificial(String converId, String visitorId, String templateId) {
        NtLog.i_logic("SDKCoreManager", " 用户发送转人工请求 converId: " + converId + "   访客Id = " + visitorId + " templateId = " + templateId);
        // Leaves the conversation flag alone; a failure reply arrives in receiveMessage and is
        // passed to onRobotSwitchResult.
        send2IM(new RemoteRobotSwitchArtificial(converId, visitorId, templateId));
    }

    /**
     * 离开会话
     */
    public void leaveConversation(String converId) {
        // Same guard as exitConversation; ConverRunnable also calls this for each conversation
        // that times out.
        if (isConversationAvailable) {
            NtLog.i_logic("SDKCoreManager", " 用户发送离开会话请求 converId: " + converId);
            isConversationAvailable = false;
            send2IM(new RemoteLeaveConversation(converId));
        }
    }

    /**
     * 用户发送加入会话请求
     */
    public void joinConversation(String converId, int joinType) {
        NtLog.i_logic("SDKCoreManager", " 用户发送加入会话请求 converId: " + converId + "  joinType = " + joinType);
        // Marks the conversation available before sending, so sendMsg calls made afterwards
        // publish at once instead of queueing.
        isConversationAvailable = true;
        send2IM(new RemoteJoinConversation(converId, joinType));
    }

    /**
     * 用户发送进入会话请求
     */
    public void enterConversation(String converId) {
        NtLog.i_logic("SDKCoreManager", " 用户发送进入会话请求 converId: " + converId);
        // Marks the conversation unavailable until conversation information arrives;
        // recieveConversationInfo then flushes anything queued meanwhile.
        isConversationAvailable = false;
        send2IM(new RemoteEnterConversation(converId));
    }

    /**
     * 发送预知消息
     */
    public void predicMsg(final String msg) {
        // Ignored without an open conversation; otherwise the text replaces any pending one and
        // predictRun is scheduled 3 seconds out, after which it sends and removes itself from the
        // timer.
        if (isConversationAvailable) {
            predictRun.setMsg(msg);
            GlobalTimer.getInstance().addRunable(predictRun, 3 * 1000);
        }
    }

    /**
     * 用户获取接待信息
     */
    public void getUser() {
        // The reply is handled in receiveMessage like any other notification.
        send2IM(new RemoteGetUser());
    }

    /**
     * 用户获取活跃会话列表
     */
    public void getUserConversation(String target) {
        NtLog.i_logic("SDKCoreManager ", "当前活跃会话列表 target: " + target);
        // The list comes back through receiveMessage and onConversationList.
        send2IM(new RemoteGetUserConversation(target));
    }

    /**
     * 获取历史会话
     */
    public void getUserHistoryConversions(int page, int pagesize, String target) {
        // page and pagesize go into the request unchanged; the result comes back through
        // onUserHistoryConversations.
        send2IM(new RemoteGetUserHistoryConversions(page, pagesize, target));
    }

    /**
     * 获取客服端聊窗设置
     */
    public void getWaiterWindowFunction(final String appkey) {
        // Settings are fetched on a pool thread; the caller gets no result from this method.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                WaiterSettingManager.getInstance().getChatWindowSettings(appkey);
            }
        });
    }

    /**
     * 接收消息
     */
    public void receiveMessage(String message) {
        NtLog.i_logic("SDKCoreManager ", " 接收消息 原始消息 =  " + message);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // clientType 1 gets the raw string before any parsing, and processing continues into the
        // chat-listener path below.
        if (globalUtil.clientType == 1) {
            if (waiterListener != null) {
                waiterListener.onReceiveMsg(message);
            } else {
                NtLog.e_ui("waiterUI callback is null");
            }
        }
        // Without a chat listener nothing else happens: no parsing, no database save and no flag
        // changes.
        if (callbackListener == null) {
            NtLog.e_ui("chatUI callback is null");
            return;
        }
        try {
            JSONObject parseMsg = new JSONObject(message);
            // The top-level "m" value picks the parser; a missing value gives -1, which matches
            // none of the codes and reaches the head-based path at the end.
            int MsgType = parseMsg.optInt("m", -1);
            if (MsgType == NMsgCode.remoteNotifySendMessage) {
                RemoteNotifySendMessage sendMsg = new RemoteNotifySendMessage(
                        parseMsg, false);
                String jsonMsg = sendMsg.parseSendMessageJson();
                NtLog.i_logic("SDKCoreManager ", " 接收消息 解析后消息 =  " + jsonMsg);
                if (TextUtils.isEmpty(jsonMsg)) {
                    return;
                }
                // A parsed result containing "msgType" is a chat message; anything else is treated
                // as a send-status receipt.
                if (jsonMsg.contains("msgType")) {
                    if (callbackListener != null) {
                        callbackListener.onReceiveMsg(jsonMsg);
                    }
                    // sys values 1 and 2 reach the UI but are neither stored nor counted for the
                    // conversation timeout.
                    if (sendMsg.sys == 1 || sendMsg.sys == 2) {
                        return;
                    }
                    if (NDbManger.getInstance().getNDBHelper() != null) {
                        NDbManger.getInstance().getNDBHelper().saveMsg(jsonMsg);
                    }
                    // Makes sure the timeout checker is scheduled; it does not update lastMsgTime.
                    checkCoversationTimeout();
                } else {
                    if (callbackListener != null) {
                        callbackListener.onSendStatus(jsonMsg);
                    }
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyConversationInformation) {
                RemoteNotifyConversationInformation conversationInformation = new RemoteNotifyConversationInformation(
                        parseMsg);
                String jsonString = conversationInformation
                        .parseConversationInformationJson();
                // Goes through recieveConversationInfo so the cached info, queued messages and
                // availability flag are all updated.
                recieveConversationInfo(jsonString);
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyConversationList) {
                RemoteNotifyConversationList converList = new RemoteNotifyConversationList(
                        parseMsg);
                String jsonString = converList.parseConversationListJson();
                if (callbackListener != null) {
                    callbackListener.onConversationList(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyConversationMemberInfo) {
                RemoteNotifyConversationMemberInfo memberInfo = new RemoteNotifyConversationMemberInfo(
                        parseMsg);
                String jsonString = memberInfo.parseConversationMemberInfoJson();
                if (callbackListener != null) {
                    callbackListener.onConversationMemberInfo(jsonString);
                    // Runs only when a chat listener exists; for clientType 2 and a member of type
                    // 1, chatstatus 1 opens the conversation flag and any other value clears it.
                    JSONObject user = new JSONObject(jsonString).getJSONObject("body").getJSONObject("member");
                    int status = user.optInt("chatstatus");
                    int type = user.optInt("type");
                    if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
                        if (type == 1) {
                            isConversationAvailable = status == 1 ? true : false;
                        }
                    }
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyConversationTerminated) {
                RemoteNotifyConversationTerminated conversationTerminated = new RemoteNotifyConversationTerminated(
                        parseMsg);
                String jsonString = conversationTerminated
                        .parseConversationTerminatedParse();
                if (callbackListener != null) {
                    callbackListener.onConversationTerminated(jsonString);
                }
                // Clearing the flag makes later sendMsg calls queue and request a new chat.
                isConversationAvailable = false;
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyOnPredictMessage) {
                RemoteNotifyOnPredictMessage predictMessage = new RemoteNotifyOnPredictMessage(
                        parseMsg);
                String jsonString = predictMessage.parsePredictMessageJson();
                if (callbackListener != null) {
                    callbackListener.onPredictMessage(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyQueueInformation) {
                RemoteNotifyQueueInformation queueInformation = new RemoteNotifyQueueInformation(
                        parseMsg);
                String jsonString = queueInformation.parseQueueInformationJson();
                if (callbackListener != null) {
                    callbackListener.onQueueInformation(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyUserInformation) {
                RemoteNotifyUserInformation userInformation = new RemoteNotifyUserInformation(
                        parseMsg);
                String jsonString = userInformation.parseUserInformationJson();
                if (callbackListener != null) {
                    callbackListener.onUserInformation(jsonString);
                    JSONObject info = new JSONObject(jsonString).getJSONObject("body");
                    // Defaults are status -1 and type 1, so a body of {"status":1} sets the flag
                    // true, while {"type":1} alone clears it because -1 is not 1.
                    int status = info.optInt("status", -1);
                    int type = info.optInt("type", 1);
                    if (globalUtil.clientType == 2) {
                        if (type == 1) {
                            isConversationAvailable = status == 1 ? true : false;
                        }
                    }
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyInviteConversationEvaluation) {
                RemoteNotifyInviteConversationEvaluation invite = new RemoteNotifyInviteConversationEvaluation(
                        parseMsg);
                String jsonString = invite.parseQueueInformationJson();
                if (callbackListener != null) {
                    callbackListener.onInviteConversationEvaluation(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifySystemMessage) {
                RemoteNotifySystemMessage msg = new RemoteNotifySystemMessage(parseMsg);
                String jsonString = msg.parseSystemInformationJson();
                if (callbackListener != null) {
                    callbackListener.onSystemMessage(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyUserHistoryConversations) {
                RemoteNotifyUserHistoryConversations historyConver = new RemoteNotifyUserHistoryConversations(parseMsg);
                String jsonString = historyConver.parseJson();
                if (callbackListener != null) {
                    callbackListener.onUserHistoryConversations(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyGetGroupListResult) {
                RemoteNotifyGetGroupListResult result = new RemoteNotifyGetGroupListResult(parseMsg);
                String jsonString = result.parseJson();
                if (callbackListener != null) {
                    callbackListener.onGetGroupListResult(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyGetGroupUsersResult) {
                RemoteNotifyGetGroupUsersResult result = new RemoteNotifyGetGroupUsersResult(parseMsg);
                String jsonString = result.parseJson();
                if (callbackListener != null) {
                    callbackListener.onGetGroupUsersResult(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyCooperate) {
                RemoteNotifyCooperate cooperate = new RemoteNotifyCooperate(parseMsg);
                String jsonString = cooperate.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperate(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyCooperateResult) {
                RemoteNotifyCooperateResult cooperateResult = new RemoteNotifyCooperateResult(parseMsg);
                String jsonString = cooperateResult.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperateResult(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyPendingConversation) {
                RemoteNotifyPendingConversation pending = new RemoteNotifyPendingConversation(parseMsg);
                String jsonString = pending.parseJson();
                if (callbackListener != null) {
                    callbackListener.onConversationCooperateResult(jsonString);
                }
                return;
            }
            if (MsgType == NMsgCode.remoteNotifyRobotSwitchArtiFail) {
                RemoteNotifyRobotSwitchArtiFail fail = new RemoteNotifyRobotSwitchArtiFail(parseMsg);
                String jsonString = fail.parseJson();
                if (callbackListener != null) {
                    callbackListener.onRobotSwitchResult(jsonString);
                }
                return;
            }
            // Fallback for payloads that carry "m" inside "head"; only remoteSendMessage is
            // handled. A payload with no head throws here and the catch below swallows it.
            JSONObject msgJson = new JSONObject(message);
            JSONObject head = msgJson.optJSONObject("head");
            int type = head.optInt("m");
            if (type == NMsgCode.remoteSendMessage) {
                JSONObject body = msgJson.optJSONObject("body");
                RemoteReceiveSendMessage receiveSenMsg = new RemoteReceiveSendMessage();
                String parseJson = receiveSenMsg.parseSendMessageJson(body);
                if (callbackListener != null) {
                    callbackListener.onReceiveMsg(parseJson);
                }
            }
        } catch (Exception e) {
            // Any parse or callback error is printed and the message is dropped; the exception is
            // not rethrown.
            e.printStackTrace();
        }
    }

    public void recieveConversationInfo(String jsonString) {
        // Cached before anything else so requestChat can replay it even if the steps below fail.
        lastConversationInfo = jsonString;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (callbackListener != null) {
            callbackListener.onConversationInformation(jsonString);
        }
        // Conversation information also starts the idle-timeout checker for clientType 2.
        if (globalUtil.clientType == 2) {
            checkCoversationTimeout();
        }
        // An empty queue only opens the conversation flag.
        if (sendingMsgList == null || sendingMsgList.size() == 0) {
            isConversationAvailable = true;
            return;
        }
        // Queued messages are flushed only on the transition from unavailable; each is retargeted
        // to the current globalUtil.converId, published with its own messageid and saved locally.
        if (!isConversationAvailable) {
            for (BaseMsg msg : sendingMsgList) {
                msg.converid = globalUtil.converId;
                send2IM(msg, msg.messageid);
                saveMsg2DB(msg.getMsg4DB());
            }
            sendingMsgList.clear();
        }
        isConversationAvailable = true;
    }

    public void setNSDKCoreListener(NConverCoreListener callback) {
        NtLog.i_logic("SDKCoreManager", "设置UI callback: NConverCoreListener =  "
                + (callback != null ? callback.getClass().getName() : null));
        // A null argument is ignored, so removeListener is the way to clear the chat listener.
        if (callback != null) {
            this.callbackListener = callback;
        } else {
            NtLog.e_logic("SDKCoreManager ", " UI Callback 为空  ");
        }
    }

    @Override
    public int init(final Context context, GlobalConfig config, final NtalkerCoreCallback resultListener) {
        NtLog.i_logic("SDKCoreManager", "用户调用 initSDK(): config =  " + config);
        Application application = (Application) context.getApplicationContext();
        // A new LifecycleHandler is registered on every call to init.
        application.registerActivityLifecycleCallbacks(new LifecycleHandler());

        try {
            GlobalUtilFactory.appStatus = 1;
            GlobalUtilFactory.appContext = context.getApplicationContext();
            // Missing context or config, or a failed GlobalUtilFactory.init, returns 203 at once
            // and also reports 203 through resultListener.
            if (context == null || config == null) {
                if (resultListener != null) {
                    resultListener.failed(203);
                }
                return 203;
            }

            boolean initFlag = GlobalUtilFactory.init(config);
            if (!initFlag) {
                if (resultListener != null) {
                    resultListener.failed(203);
                }
                return 203;
            }
            // The rest runs on a pool thread; the returned 0 only means the request was accepted,
            // and the outcome arrives through resultListener.
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                    if (globalUtil != null) {
                        // Marks this process as the clientType 2 side, which enables chat requests
                        // and the conversation-timeout logic elsewhere.
                        globalUtil.clientType = 2;
                        // keyguardManager is null only on the first init of this instance, so the
                        // 2-second background monitor is started once.
                        if (keyguardManager == null) {
                            checkProgressActives();
                        }
                        keyguardManager = (KeyguardManager) context
                                .getSystemService(Context.KEYGUARD_SERVICE);
                        globalUtil.createFileDirs(globalUtil.picdir,
                                globalUtil.picthumbdir, globalUtil.audiodir,
                                globalUtil.filedir, globalUtil.videodir);
                        // With a stored account whose "login" flag is true, login runs with those
                        // credentials and the flag is cleared; otherwise success is reported
                        // without logging in.
                        JSONObject loginUserInfo = getLoginUserInfo(GlobalUtilFactory.siteId);
                        if (loginUserInfo != null) {
                            NtLog.i_logic("SDKCoreManager", "获取已存账号信息 : loginUserInfo =  " + loginUserInfo.toString());
                            String uname = loginUserInfo.optString("uname");
                            String userId = loginUserInfo.optString("userId");
                            NServersManager.getInstance().getServer();
                            if (getLoginFlag()) {
                                login(userId, uname, resultListener);
                                setLoginFlag(false);
                            } else {
                                if (resultListener != null) {
                                    resultListener.successed();
                                }
                            }
                        } else {
                            if (resultListener != null) {
                                resultListener.successed();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when the body threw and the exception was caught.
        return 0;
    }

    public void autoLoginIM() {
        NtLog.i_logic("SDKCoreManager", " 调用 autoLoginIM() ");
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Does nothing without a GlobalUtil or without network.
        if (globalUtil == null || !globalUtil.checkNetState()) {
            return;
        }
        if (globalUtil.clientType == 2) {
            // clientType 2 logs in with the stored account for this site, or as a guest with empty
            // uid and name when none is stored.
            JSONObject jsonObject = getLoginUserInfo(GlobalUtilFactory.siteId);
            if (jsonObject != null) {
                String uname = jsonObject.optString("uname");
                String userId = jsonObject.optString("userId");
                NtLog.i_logic("SDKCoreManager", " autoLoginIM()  uname=" + uname + ";userId=" + userId);
                login(userId, uname, null);
            } else {
                NtLog.e_logic("SDKCoreManager", " 获取本地用户信息失败  登录游客 ");
                login("", "", null);
            }
        } else {
            // Other client types only restart IM; their account is the one saved by login4app.
            NIMManager.getInstance().init();
        }
    }


    public boolean checkAPPAlive() {
        // Needs GlobalUtilFactory.appContext, which init and init4app set. Returns true only if a
        // running process with foreground importance has this app's process name; a null
        // ActivityManager or process list gives false.
        ActivityManager am = (ActivityManager) GlobalUtilFactory.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        } else {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null) {

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (appProcess.processName.equals(GlobalUtilFactory.appContext.getApplicationInfo().processName)) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }


    /**
     * Start SDK for app
     *
     * @param context
     * @param config  Init info
     */
    public void init4app(Context context, GlobalConfig config) {
        NtLog.i_logic("SDKCoreManager", "用户调用 init4app  config: " + config);
        // A missing context or config, or a failed GlobalUtilFactory.init, returns silently with
        // nothing set.
        if (context == null || config == null) {
            return;
        }
        boolean initFlag = GlobalUtilFactory.init(config);
        if (!initFlag) {
            return;
        }
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();

        if (globalUtil != null) {
            GlobalUtilFactory.appContext = context.getApplicationContext();
            GlobalUtilFactory.siteId = config.siteId;
            globalUtil.serverHeader = config.serverHeader;
            // clientType 1 selects the waiter-side paths in receiveMessage, autoLoginIM and the
            // background monitor.
            globalUtil.clientType = 1;
            // Setting keyguardManager here also means a later init on this instance will not start
            // checkProgressActives.
            keyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            Intent service = new Intent(context, ANRService.class);
            // Starts ANRService for the app context.
            context.startService(service);
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    globalUtil.createFileDirs(globalUtil.picdir,
                            globalUtil.picthumbdir, globalUtil.audiodir,
                            globalUtil.filedir, globalUtil.videodir);
                    // Directories are created even offline; server list and user source are
                    // fetched only with network, and an empty server map stops the fetch.
                    if (globalUtil.checkNetState()) {
                        Map<String, String> flashServer = NServersManager.getInstance().getServer();
                        if (flashServer == null || flashServer.size() == 0) {
                            return;
                        }
                        XNAccountManager.getInstance().getUsersource();
                    }
                }
            });
            // Set on the caller's thread right away, before the background work has finished.
            globalUtil.initSuccess = 1;
        }

    }

    @Override
    public int destroyNSDK() {
        NtLog.i_logic("SDKCoreManager", "用户调用 destroyNSDK()");
        // Disconnects IM first and then tears down the account, trail, server and database
        // managers.
        NIMManager.getInstance().disconnectXNIMCC();
        XNAccountManager.getInstance().destroyInstance();
        TrailManager.getInstance().destroyInstance();
        NServersManager.getInstance().destroyInstatnce();
        NDbManger.getInstance().destroyInstance();
        NServersManager.getInstance().destroyInstatnce();
        IPushManager ipm = PushManagerFactory
                .getInstance();
        if (ipm != null) {
        }
        // Dropping the singleton means the next getInstance starts with empty listeners, queue and
        // flags.
        if (manager != null) {
            manager = null;
        }
        return 0;
    }

    @Override
    public void removeListener() {
        NtLog.i_logic("SDKCoreManager", "移除UI callback");
        // After this, receiveMessage drops incoming messages until setNSDKCoreListener is called
        // again.
        if (callbackListener != null) {
            callbackListener = null;
        }

    }

    @Override
    public int login(final String uid, final String uname,
                     final NtalkerCoreCallback loginResult) {
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Returns -2 before init, 0 without network (also reported through failed(0)), and 1 once
        // the login task is queued; success or failure of the login itself goes to loginResult.
        int resultCode = 0;
        if (globalUtil == null) {
            resultCode = -2;
        } else if (!globalUtil.checkNetState()) {
            resultCode = 0;
            if (loginResult != null) {
                loginResult.failed(resultCode);
            }
        } else {
            NtLog.i_logic("SDKCoreManager", "用户调用登录 login()  userid = " + uid + " uname = " + uname);
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Cleared before account setup so sends made during login are queued.
                    isConversationAvailable = false;
                    XNAccountManager.getInstance().initNAcc(uid, uname);
                    String token = XNAccountManager.getInstance().getToken();
                    String ntid = XNAccountManager.getInstance().getNtid();
                    // Fails when ntid is empty (12001) or when the token is empty or equals the
                    // machine id (12002); both codes can be reported for one attempt, and
                    // initSuccess is reset to 0.
                    if (TextUtils.isEmpty(ntid) || TextUtils.isEmpty(token)
                            || token.equals(globalUtil.getMachineId())) {
                        if (loginResult != null) {
                            if (TextUtils.isEmpty(ntid)) {
                                loginResult
                                        .failed(12001);
                            }
                            if (TextUtils.isEmpty(token)
                                    || token.equals(globalUtil.getMachineId())) {
                                loginResult
                                        .failed(12002);
                            }
                        }
                        globalUtil.initSuccess = 0;
                        return;
                    }
                    // The database is created before IM starts, so received messages have
                    // somewhere to be saved.
                    createDB(ntid);
                    NIMManager.getInstance().setIMCallback(SDKCoreManager.this);
                    NIMManager.getInstance().init();
                    globalUtil.initSuccess = 1;
                    // Saved under the site id so init and autoLoginIM can log the same user in
                    // again later.
                    saveLoginUserInfo(GlobalUtilFactory.siteId, uid, uname);

                    // The trail is sent only when the uid differs from the previous successful
                    // login.
                    if (!uid.equals(lastuserid)) {
                        sendDefaultTrail(("登录账号" + uid));
                        NtLog.i_logic("登录操作，3，" + "userid = " + uid + " uname = "
                                + uname);
                        lastuserid = uid;
                    }
                    if (loginResult != null) {
                        loginResult.successed();
                    }

                    // 切换账号时移除上一个账号的推送设备状态
                    IPushManager ipm = PushManagerFactory
                            .getInstance();
                    // When a different ntid logs in with push enabled, the previous ntid's device
                    // status is removed and pushEnable is turned off.
                    if (ipm != null && GlobalUtilFactory.pushEnable
                            && !TextUtils.isEmpty(lastNtId)
                            && !ntid.equals(lastNtId)) {
                        ipm.removeDeviceStatus(lastNtId,
                                GlobalUtilFactory.siteId);
                        GlobalUtilFactory.pushEnable = false;
                    }
                    // Updated on every successful login so the next account switch knows which
                    // ntid to remove.
                    lastNtId = ntid;

                }
            });
            try {
                // Runs on the caller's thread right after queueing the login, whatever the login's
                // later outcome.
                NtConfigDbHelper configDB = new NtConfigDbHelper(ConfigDBKeyName.callback);
                configDB.putString("content", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultCode = 1;
        }
        return resultCode;

    }

    public void sendDefaultTrail(final String title) {
        NtLog.i_logic("SDKCoreManager", "发送默认轨迹 = " + title);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Skipped when the title is empty or no ntid exists; the trail uses page level "1"
                // and this class's simple name as the page id.
                if (!TextUtils.isEmpty(title)
                        && !TextUtils.isEmpty(getNtid())) {
                    TrailCollector trailCollector = new TrailCollector();
                    trailCollector.title = title;
                    trailCollector.pagelevel = "1";
                    trailCollector.pageid = SDKCoreManager.this.getClass().getSimpleName();
                    startAction(TrailType.none, trailCollector);
                }
            }
        });
    }

    /**
     * Login for app
     *
     * @param uid
     * @param userName
     * @param token
     */
    public void login4app(final String uid, final String userName,
                          final String token) {
        NtLog.i_logic("SDKCoreManager", "app登录 uid = " + uid + " userName = " + userName + " token = " + token);
        // uid and userName are required; an empty token is still accepted.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userName)) {
            return;
        }
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {

            try {
                JSONObject loginJson = new JSONObject();
                loginJson.put("siteId", GlobalUtilFactory.siteId);
                loginJson.put("ntid", uid);
                loginJson.put("token", token);
                loginJson.put("uname", userName);
                // The account record is saved before the network check, so it is stored even when
                // offline.
                XNAccountManager.getInstance().saveAPPAccountInfo(loginJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With network, a database named by uid is created and IM started; there is no result
            // callback, and imConnectionAvailable changes only through onLoginStatus.
            if (globalUtil.checkNetState()) {
                isConversationAvailable = false;
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        createDB(uid);
                        NIMManager.getInstance().init();

                    }
                });
            }
        }
    }

    /**
     * 断开连接
     */
    @Override
    public int logout() {
        NtLog.i_logic("SDKCoreManager", "用户调用 logout() ");
        // Returns -3 before init, 1 when offline (nothing is done), and 0 after disconnecting.
        int resultCode = 1;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            resultCode = -3;
        } else if (globalUtil.checkNetState()) {
            NIMManager.getInstance().disconnectXNIMCC();
            isConversationAvailable = false;
            imConnectionAvailable = false;
            // clientType 2 falls back to a guest login with empty uid and name instead of staying
            // offline.
            if (globalUtil.clientType == 2) {
                login("", "", null);
            }
            resultCode = 0;
        }
        return resultCode;
    }

    /**
     * 开始会话
     */
    @Override
    public int startChat() {
        NtLog.i_logic("SDKCoreManager", "用户调用 startChat() ");
        // Tag 3 is only used in requestChat's log; the one-second throttle in requestChat still
        // applies.
        if (autoconnect == 0) {
            requestChat(3);
        }
        return 0;
    }

    /**
     * 获取商品接口
     */
    public String getGoodInfo(String goods_id) {
        NtLog.i_logic("SDKCoreManager", "用户调用商品接口 getGoodInfo()  goodsId = " + goods_id);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Returns an empty string before init or when offline; otherwise the goods lookup runs on
        // the caller's thread.
        if (globalUtil == null) {
            return "";
        }
        if (!globalUtil.checkNetState()) {
            return "";
        }
        return GoodsInfoManager.getInstance().getGoodsInfo(goods_id);
    }

    /**
     * 开始记录轨迹点
     */
    @Override
    public int startAction(TrailType trailType, TrailCollector... trailCollectors) {
        NtLog.i_logic("SDKCoreManager", "用户调用 startAction()  trailType" + trailType + "  TrailCollectors = " + Arrays.toString(trailCollectors));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Returns 0 in every case, so the result does not show whether anything was uploaded;
        // uploads happen only when online.
        if (globalUtil == null) {
            return 0;
        }
        if (!globalUtil.checkNetState()) {
            return 0;
        }
        TrailManager.getInstance().upLoadTrail(trailType, trailCollectors);
        return 0;
    }

    /**
     * 监听IM状态变化
     */
    @Override
    public void onLoginStatus(int loginStatus) {
        NtLog.i_logic("SDKCoreManager", "IM连接状态 onLoginStatus() " + loginStatus);
        // Both listeners hear every status change before the flags are updated.
        if (callbackListener != null) {
            callbackListener.onIMStatus(loginStatus);
        }
        if (waiterListener != null) {
            waiterListener.onIMConnectStatus(loginStatus);
        }

        // Status 10 is the only value treated as connected. Example: sendMsg while offline sets
        // isRequestchat, status 10 triggers requestChat(0), and the reply's conversation
        // information flushes the queue.
        if (loginStatus == 10) {
            imConnectionAvailable = true;
            if (isRequestchat && !isConversationAvailable) {
                requestChat(0);
            }
        } else {
            imConnectionAvailable = false;
        }
    }

    /*
     * 消息发送状态
     */
    @Override
    public void onSendMsgStatus(String msg) {
        NtLog.i_logic("SDKCoreManager 消息发送状态  msgId: " + msg);
        // Receipts are only logged when no chat listener is registered.
        if (callbackListener != null) {
            callbackListener.onSendStatus(msg);
        } else {
            NtLog.e_logic("SDKCoreManager 消息状态回执  消息callback 接口为空 ");
        }
    }

    /*
     * 消息状态更新
     */
    public void updateMsgStatus(String key, int status) {
        NtLog.i_logic("SDKCoreManager 更新数据库 消息状态  msgId=  " + key + " status = " + status);
        // A missing database helper or any update error is caught and printed, so the caller sees
        // no failure.
        try {
            NDbManger.getInstance().getNDBHelper().upDateMsg(key, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getChatWinSettings(final String appkey) {
        NtLog.i_logic("SDKCoreManager 获取聊窗设置getChatWinSettings(): " + appkey);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // callbackListener is read when the pool thread runs, so a listener set or removed
                // in the meantime takes effect.
                SettingsManager.getInstance().getChatWindowSettings(appkey, callbackListener);
            }
        });
    }

    public void sendEvaluation(String converid, int type, String remark, RemoteEvaluationConversion.NtEvaluation... evaluations) {
        NtLog.i_logic("SDKCoreManager", "发送评价 sendEvaluation() # converid: " + converid + "; type: " + type + "; remark: " + remark + "; evaluation: " + Arrays.toString(evaluations));
        // Sent with a freshly generated message id through the single-argument send2IM.
        send2IM(new RemoteEvaluationConversion(converid, type, remark, evaluations));
    }

    public void sendSummary(String converid, RemoteSummaryConversation.NtSummary... summary) {
        NtLog.i_logic("SDKCoreManager", "发送咨询总结 sendSummary() # converid: " + converid + "; summary: " + Arrays.toString(summary));
        // Each NtSummary is passed through to the message unchanged.
        send2IM(new RemoteSummaryConversation(converid, summary));
    }

    public void sendConversationAssociateResult(String converId, int operation,
                                                String taskId, int coopType, String description) {
        NtLog.i_logic("SDKCoreManager ", " sendConversationAssociateResult() # converid: "
                + converId + "; opetation: " + operation + "; taskid: " + taskId + "; cooptype: " + coopType
                + "; description: " + description);
        // Builds the same NConversationAssociateSendResult as sendConversationCooperateResult with
        // the same arguments; only the log text differs.
        send2IM(new NConversationAssociateSendResult(converId, operation, taskId, coopType, description));
    }

    public void sendConversationAssociate(String converId, String taskId,
                                          String visitorName, int coopType, String description,
                                          NConversationAssociate.NCooperateTargets... targets) {
        NtLog.i_logic("SDKCoreManager", " sendConversationAssociate() # converid: " + converId
                + "; taskid: " + taskId + "; vistorname: " + visitorName + "; cooptype: " + coopType
                + "; description: " + description + "; targets: " + Arrays.toString(targets));
        // targets is passed through unchanged; replies come back as cooperate notifications in
        // receiveMessage.
        send2IM(new NConversationAssociate(converId, taskId, visitorName,
                coopType, description, targets));
    }

    public void sendLeaveMsg(final String leaveinfos) {
        NtLog.i_logic("SDKCoreManager ", "用户发送留言 sendLeaveMsg() # leaveinfos: " + leaveinfos);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // The leave message is sent on a pool thread and no result is returned to the
                // caller.
                SettingsManager.getInstance().sendLeaveMsg(leaveinfos);
            }
        });
    }

    public void getFastQuestion(final String templateid,
                                final String etype) {
        NtLog.i_logic("SDKCoreManager", " 获取常见问题 getFastQuestion() # templateid: " + templateid + "; etype: " + etype);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                String fastQuestion = SettingsManager.getInstance()
                        .getFastQuestion(templateid, etype);
                // The listener is called only when a non-empty result came back and a chat
                // listener is registered at that moment.
                if (!TextUtils.isEmpty(fastQuestion) && callbackListener != null) {
                    callbackListener.onFastQuestion(fastQuestion);
                }
            }
        });
    }

    public JSONArray getCoversationListByUserid(String userid, String siteid) {
        // Delegates on the caller's thread and returns the REST manager's result unchanged.
        return NRestfulManager.getInstance().getCoversationListByUserid(userid, siteid);
    }

    public List<String> getHistoryMsgByConverId(String converid,
                                                String siteid, int pageSize, int page, int endId) {
        // Parameters pass straight to the REST manager on the caller's thread.
        return NRestfulManager.getInstance().getHistoryMsgByConverId(converid, siteid, pageSize, page, endId);

    }

    public void setWaiterListener(NWaiterListener callback) {
        NtLog.i_logic("SDKCoreManager", " setWaiterListener # waiterListener: " + callback);
        // Unlike setNSDKCoreListener, a null argument is stored and clears the waiter listener.
        waiterListener = callback;
    }

    public void removerWaiterListener() {
        NtLog.i_logic("SDKCoreManager", " removerWaiterListener # waiterListener: " + waiterListener);
        if (waiterListener != null) {
            waiterListener = null;
        }
    }

    public void getPendingConversationList(int rp, int page) {
        NtLog.i_logic("SDKCoreManager ", " getPendingConversationList() # rp: " + rp + "; page: " + page);
        // The reply arrives as remoteNotifyPendingConversation in receiveMessage.
        send2IM(new RemoteGetPendingConversation(rp, page));
    }

    public void sendInviteEvaluationConverstion(String converId) {
        NtLog.i_logic("SDKCoreManager ", " sendInviteEvaluationConverstion() # converid: " + converId);
        send2IM(new RemoteInviteEvaluationConverstion(converId));
    }

    public void sendConversationCooperateResult(String converId, int operation,
                                                String taskId, int coopType, String description) {
        NtLog.i_logic("SDKCoreManager ", " sendConversationCooperateResult() # converid: "
                + converId + "; opetation: " + operation + "; taskid: " + taskId + "; cooptype: " + coopType
                + "; description: " + description);
        send2IM(new NConversationAssociateSendResult(converId, operation, taskId, coopType, description));
    }


    public Map<String, String> getFlashServer() {
        // Returns the server map as cached or fetched by NServersManager.
        return NServersManager.getInstance().getServer();
    }

    /**
     * The account getters below all read from XNAccountManager, so they reflect the latest login
     * or login4app.
     */
    public String getToken() {
        return XNAccountManager.getInstance().getToken();
    }

    public String getNtid() {
        return XNAccountManager.getInstance().getNtid();
    }


    public String getUserId() {
        return XNAccountManager.getInstance().getUserId();
    }

    public String getUserName() {
        return XNAccountManager.getInstance().getUserName();
    }

    public void getTemplateInfoList(final NtalkerGetTemplateIdsCallbak callback) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                // The callback fires only when GlobalUtil exists, the list is non-null and a
                // callback was given; otherwise the caller hears nothing. It runs on a pool
                // thread.
                List<TemplateIdInfo> templateInfo = NRestfulManager.getInstance().getTemplateInfoList();
                GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                if (globalUtil == null) {
                    return;
                }
                if (templateInfo == null) {
                    return;
                }
                if (callback != null) {
                    callback.onGetTemplateIdInfos(templateInfo);
                }
            }
        });

    }

    public void setNANRErrorListener(NANRErrorListener anrErrorListener) {
        // anrErrorListener must not be null, since its class name is read for the log.
        NtLog.i_logic("SDKCoreManager ", " setNANRErrorListener # anr: " + anrErrorListener.getClass().getName());
        anr = anrErrorListener;
    }

    public void handleANR() {
        NtLog.i_logic("SDKCoreManager # handleANR # in");
        // Delegates to the listener given to setNANRErrorListener.
        anr.handleAnrError();
    }

    public void setHyperMsg(String msg) {
        if (callbackListener != null) {
            // Relays the text to the chat UI listener, if one is registered.
            callbackListener.getHyperMsg(msg);
        }
    }

    public void getHyperMediaParams() {
    }

    public void sendHyperText(String content) {
        if (callbackListener != null) {
            // Only forwards when a chat listener is registered.
            callbackListener.sendHyperText(content);
        }
    }

    private void createDB(String ntid) {
        NtLog.i_logic("SDKCoreManager", " createDB # dbName: " + ntid);
        // The database is named by the id passed in: ntid from login, uid from login4app.
        NDbManger.getInstance().createDb(ntid);
    }

    private void saveMsg2DB(final String msg) {
        NtLog.i_logic("SDKCoreManager", "  saveMsg2DB # msg: " + msg);
        // The helper is checked on the caller's thread and the write happens on a pool thread.
        if (NDbManger.getInstance().getNDBHelper() != null) {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    NDbManger.getInstance().getNDBHelper().saveMsg(msg);
                }
            });
        }
    }

    private void checkProgressActives() {
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }

        // 每2秒检查一次前后台状态, 后台超过120秒则断开连接
        GlobalTimer.getInstance().addRunable(new Runnable() {
            @Override
            public void run() {
                boolean checkAPPAlive = checkAPPAlive();
                if (!checkAPPAlive) {
                    // Example: bgCount grows while bgCount*2000 is at most 120000, reaching 61; on
                    // the next background tick 122000 exceeds it, so IM is disconnected on about
                    // the 62nd consecutive background tick, once per background period because
                    // backgroundFlag is then set.
                    if (bgCount * 2000 > activeTimeout && !backgroundFlag) {
                        NtLog.i_logic("SDKCoreManager ", " 进入后台,关闭连接");

                        // clientType 2 sends a leave for each conversation in the map; clientType
                        // 1 sets the agent status to 0 instead.
                        if (globalUtil.clientType == 2) {
                            if (isConversationAvailable) {
                                for (Map.Entry<String, NConversationManager> set : globalUtil.coversationMap.entrySet()) {
                                    NtLog.i_logic("SDKCoreManager", " 用户发送离开会话请求 converId: " + set.getKey());
                                    send2IM(new RemoteLeaveConversation(set.getKey()));
                                }
                                isConversationAvailable = false;
                            }
                        } else if (globalUtil.clientType == 1) {
                            changeUserStatus(0);
                        }
                        backgroundFlag = true;
                        // Cleared before disconnecting so sends made from now on are queued.
                        imConnectionAvailable = false;

                        NtLog.i_logic("SDKCoreManager ", " 120秒进入后台,关闭连接");
                        NIMManager.getInstance().disconnectXNIMCC();

                    } else if (bgCount * 2000 <= activeTimeout) {
                        bgCount++;
                        backgroundFlag = false;
                    }
                } else {
                    // Any foreground tick resets the count; if IM had been dropped, a reconnect
                    // starts and isRequestchat makes onLoginStatus request a chat.
                    bgCount = 0;
                    if (backgroundFlag) {
                        NtLog.i_logic("SDKCoreManager ", " 进入前台, 恢复连接");
                        isRequestchat = true;
                        autoLoginIM();
                        backgroundFlag = false;
                    }
                }
                IPushManager ipm = PushManagerFactory
                        .getInstance();
                // While IM is connected and push is not stopped, status 0 is reported (logged as
                // turning push off); while disconnected, with push stopped and the app not in the
                // foreground, status 1 is reported (logged as turning push on).
                if (imConnectionAvailable) {
                    if (GlobalUtilFactory.checkPushEnable() && ipm != null && !GlobalUtilFactory.isStopPush) {
                        NtLog.i_logic("SDKCoreManager ", "  关闭推送");
                        ipm.reportDeviceStatus(0, getNtid(),
                                GlobalUtilFactory.siteId);
                    }
                } else {
                    if (GlobalUtilFactory.checkPushEnable()
                            && PushManagerFactory.getInstance() != null
                            && GlobalUtilFactory.isStopPush && !LifecycleHandler.isApplicationInForeground()) {
                        NtLog.i_logic("SDKCoreManager ", "  打开推送");
                        ipm.reportDeviceStatus(1, getNtid(),
                                GlobalUtilFactory.siteId);
                    }
                }
            }
        }, 2000);

    }

    private JSONObject getLoginUserInfo(String siteId) {
        // Returns null when siteId is empty, nothing is stored, or the stored text is not valid
        // JSON.
        JSONObject json = null;
        if (!TextUtils.isEmpty(siteId)) {
            NtConfigDbHelper nDB = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
            String uidinfo = nDB.getString(siteId);
            NtLog.i_logic("SDKCoreManager ", "获取用户信息 getLoginUserInfo() # uidinfo: "
                    + uidinfo);
            if (!TextUtils.isEmpty(uidinfo)) {
                try {
                    json = new JSONObject(uidinfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private void saveLoginUserInfo(String siteId, String userId, String uname) {
        NtLog.i_logic("SDKCoreManager", " 存储用户信息  siteId: " + siteId + "; userId: " + userId + "; uname: " + uname);
        // Stores an empty token with the user id and name.
        saveLoginUserInfo(siteId, userId, uname, "");
    }

    public void setLoginFlag(boolean flag) {
        // Merges the "login" key into the existing record for the site, keeping the other stored
        // fields; JSON errors are printed and the flag stays unchanged.
        NtConfigDbHelper nDB = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
        try {
            String uidinfo = nDB.getString(GlobalUtilFactory.siteId);
            JSONObject json;
            if (!TextUtils.isEmpty(uidinfo)) {
                json = new JSONObject(uidinfo);
            } else {
                json = new JSONObject();
            }

            json.put("login", flag);
            nDB.putString(GlobalUtilFactory.siteId, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean getLoginFlag() {

        // false when nothing is stored, the key is absent or the record cannot be parsed.
        boolean flag = false;
        NtConfigDbHelper nDB = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
        String uidinfo = nDB.getString(GlobalUtilFactory.siteId);
        if (!TextUtils.isEmpty(uidinfo)) {
            JSONObject json;
            try {
                json = new JSONObject(uidinfo);
                flag = json.optBoolean("login", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    private void saveLoginUserInfo(String siteId, String userId, String uname,
                                   String token) {

        try {
            NtConfigDbHelper nDB = new NtConfigDbHelper(ConfigDBKeyName.ntloginuserinfo);
            // Reads the record under GlobalUtilFactory.siteId but writes under siteId; the only
            // caller passes GlobalUtilFactory.siteId, so both keys match. Merging keeps the stored
            // "login" flag.
            String uidinfo = nDB.getString(GlobalUtilFactory.siteId);
            JSONObject json;
            if (!TextUtils.isEmpty(uidinfo)) {
                json = new JSONObject(uidinfo);
            } else {
                json = new JSONObject();
            }
            json.put("userId", userId);
            json.put("uname", uname);
            json.put("token", token);
            nDB.putString(siteId, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkCoversationTimeout() {
        NtLog.i_logic("SDKCoreManager ", " 检查会话是否过期  3分钟");
        // Only one checker runs at a time; it fires every 2 seconds until ConverRunnable finds the
        // conversation map empty.
        if (cRun == null) {
            cRun = new ConverRunnable();
            GlobalTimer.getInstance().addRunable(cRun, 2*1000);
        }

    }

    private class ConverRunnable implements Runnable {

        /**
         * Captured once when the checker is created and used by every run.
         */
        final GlobalUtil globalUtil;

        public ConverRunnable() {
            globalUtil = GlobalUtilFactory.getGlobalUtil();
        }

        @Override
        public void run() {
            if (globalUtil != null) {
                // Example: if conversationTimeout were 180000 and a conversation's lastMsgTime
                // were 200000 ms in the past, it would be left and removed from the map.
                long time_millis = globalUtil.getTime_millis();
                for (Map.Entry<String, NConversationManager> set : globalUtil.coversationMap.entrySet()) {
                    long lasttime = set.getValue().lastMsgTime;
                    NtLog.i_logic("SDKCoreManager ,消息倒计时", "已过时间" + (time_millis - lasttime));
                    if (time_millis - lasttime > globalUtil.conversationTimeout) {
                        leaveConversation(set.getKey());
                        globalUtil.coversationMap.remove(set.getKey());
                        NtLog.i_logic("SDKCoreManager ", " 检查会话已过期 !!!!!!!");
                    }
                }
                // Once every conversation is gone, the checker removes itself and resets cRun so
                // the next checkCoversationTimeout starts a new one.
                if (globalUtil.coversationMap.size() == 0) {
                    GlobalTimer.getInstance().removeRunable(this);
                    cRun = null;
                }

            }
        }

    }

    private NIMMessage getDocMsg(BaseMsg msg, String msgId) {
        try {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil != null) {
                // The target conversation is globalUtil.converId at send time, not msg.converid;
                // the envelope goes from the current ntid to the site id followed by ":NDolphin".
                NIMMessage nmsg = new NIMMessage();
                nmsg.setSubType(11);
                nmsg.setType(6);
                nmsg.setFromUser(getNtid());
                nmsg.setToUser(GlobalUtilFactory.siteId + ":NDolphin");
                nmsg.setMessageid(msgId);
                nmsg.setToConversation(globalUtil.converId);
                nmsg.setContentString(msg.createMsg4Send());
                return nmsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null here, before init or after an exception, makes send2IM skip publishing.
        return null;

    }

    private void saveUnsendMsg(BaseMsg msg) {
        NtLog.i_logic("SDKCoreManager", " IM或者待客云不能用, 保存消息 = " + msg.messageid);
        // Duplicates are matched by messageid. Example: sending message "a" twice while offline
        // keeps a single entry, so the flush publishes it once.
        if (sendingMsgList.size() != 0) {
            boolean contain = false;
            for (BaseMsg pending : sendingMsgList) {
                if (pending.messageid.equals(msg.messageid)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                sendingMsgList.add(msg);
            }
        } else {
            sendingMsgList.add(msg);
        }
    }

    private void requestChat(int tag) {
        long time = System.currentTimeMillis();
        // Sends only if more than 1000 ms have passed since the last request and no conversation
        // is open; otherwise the cached conversation info is replayed, so the UI still gets a
        // reply.
        if (time - lastRequestchatTime > 1000 && !isConversationAvailable) {
            lastRequestchatTime = time;
            NtLog.i_ui("SDKCoreManager" , "请求客服requestChat()，正在请求客服="+tag);
            send2IM(new RemoteRequestChat());

        } else {
            if (callbackListener != null && !TextUtils.isEmpty(lastConversationInfo)) {
                callbackListener.onConversationInformation(lastConversationInfo);
            }
        }
    }

    private void send2IM(final BaseMsg msg) {
        // Gets a fresh id from MsgUtils for control messages that have no id of their own.
        final String msgId = MsgUtils.getMsgId();
        send2IM(msg, msgId);
    }

    private void send2IM(final BaseMsg msg, final String msgId) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        // Drops the message silently before init or when offline; only sendMsg queues messages for
        // later, this path does not.
        if (globalUtil == null) {
            return;
        }
        if (!globalUtil.checkNetState()) {
            return;
        }
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NIMMessage docMsg = getDocMsg(msg, msgId);
                if (docMsg != null) {
                    NtLog.i_logic("SDKCoreManager", " 发送消息 msg =  " + docMsg.toString());
                    NIMManager.getInstance().publishMessage(docMsg);
                }
            }
        });
    }

    private class PredictRunnable implements Runnable {

        private String msg;

        /**
         * 设置待发送的预知消息
         */
        private void setMsg(final String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            RemoteOnPredictMessage remote = new RemoteOnPredictMessage(msg);
            // The generated id gets a "pre" suffix, which keeps predict-message ids apart from
            // ordinary ones.
            send2IM(remote, MsgUtils.getMsgId() + "pre");
            NtLog.i_logic("SDKCoreManager", "发送预知: msg = " + msg);
            GlobalTimer.getInstance().removeRunable(predictRun);
        }
    }

}
