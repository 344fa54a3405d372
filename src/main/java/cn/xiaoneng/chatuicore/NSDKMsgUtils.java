/*
 * Sits between the chat UI and SDKCoreManager as a single instance that the core calls back
 * through NConverCoreListener. It turns user input into outgoing NMsg objects and turns incoming
 * core JSON into NMsg objects for display. Outgoing messages go through postFileACK, which on a
 * pool thread uploads any file, saves and sends the payload, and records the message in
 * sendingMap. The message stays there until onSendStatus, changeMsgStatus or its
 * MsgSendstatusRunnable settles its status. Displayed messages live in tempMap keyed by message
 * id; addMsgQuenu, removeSameMsg and the showHistory methods update msgList from it under this
 * object's lock and hand the list to nChatUICoreListener. init must run before any path that reads
 * nContext for a resource string.
 */
package cn.xiaoneng.chatuicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.xiaoneng.account.WaiterInfo;
import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.api.inf.inner.OnRefreshCurrentMsgListener;
import cn.xiaoneng.api.inf.outer.CustomGoodsUICallback;
import cn.xiaoneng.api.inf.outer.OnBackBtnClickListener;
import cn.xiaoneng.api.inf.outer.OnHyperMsgListener;
import cn.xiaoneng.api.inf.outer.OnMsgLongClickListener;
import cn.xiaoneng.api.inf.outer.OnPlusFunctionClickListener;
import cn.xiaoneng.api.inf.outer.OnReceiveNMsgListener;
import cn.xiaoneng.api.inf.outer.OnSendMsgResultListener;
import cn.xiaoneng.api.inf.outer.OnUnreadMsgListener;
import cn.xiaoneng.api.inf.outer.OnUrlClickListener;
import cn.xiaoneng.api.inf.outer.XNGoodsListener;
import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.conversation.msgutil.MsgUtils;
import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.conversation.send.RemoteEvaluationConversion;
import cn.xiaoneng.conversation.send.RemoteSummaryConversation;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.filecenter.NtUploadFileManager;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.inf.outer.NtalkerCoreCallback;
import cn.xiaoneng.manager.inf.outer.NtalkerGetTemplateIdsCallbak;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.network.utils.GlobalTimer;
import cn.xiaoneng.nsettings.LocalConfig;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.push.PushType;
import cn.xiaoneng.richtext.RichTextBean;
import cn.xiaoneng.trailcollector.TrailCollector;
import cn.xiaoneng.trailcollector.TrailType;
import cn.xiaoneng.uiview.NPhoneEmoji;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.LifecycleHandler;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;
import cn.xiaoneng.utils.imageutil.BitmapUtil;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solid.ren.skinlibrary.b.b;
import solid.ren.skinlibrary.c;
import solid.ren.skinlibrary.e;
import solid.ren.skinlibrary.loader.a;

/**
 * The core delivers every conversation event to this class through the NConverCoreListener
 * callbacks overridden below, so their JSON parsing decides what the UI ever sees.
 */
public class NSDKMsgUtils implements NConverCoreListener {

	/**
	 * Registering in the constructor means the core has no listener from this class until the
	 * first getInstance call, and the private constructor keeps that registration to a single
	 * object.
	 */
	private NSDKMsgUtils() {
		SDKCoreManager.getInstance().setNSDKCoreListener(this);
	}

	private static NSDKMsgUtils sInstance = null;

	/**
	 * Creates the instance lazily on the first call; every later call returns the same object, so
	 * all listener fields and message maps below are process-wide shared state.
	 */
	public static NSDKMsgUtils getInstance() {
		if (null == sInstance) {
			sInstance = new NSDKMsgUtils();
		}
		return sInstance;
	}

	/**
	 * Receives list refreshes, status changes and conversation info; most notifications check it
	 * for null first, so events that arrive while no UI is attached are simply not shown.
	 */
	public XNChatUICoreListener nChatUICoreListener = null;

	/**
	 * One-shot callback stored by loginIM and cleared by onIMStatus after reporting, so only the
	 * first IM status after a login reaches it.
	 */
	private NtalkerCoreCallback iMCallback;
	/**
	 * One-shot callback stored by requestWaiter; onConversationInformation reports success and
	 * onQueueInformation reports failure 504, and each clears it afterwards.
	 */
	private NtalkerCoreCallback requestKFCallback;

	public void setNChatUICoreListener(XNChatUICoreListener nChatUICoreListener) {
		this.nChatUICoreListener = nChatUICoreListener;
	}

	/**
	 * Sorted view of tempMap's values that is rebuilt or extended under the lock on this object;
	 * getCurrentMsgList hands out this same list object, so callers see later changes to it.
	 */
	private List<NMsg> msgList = new ArrayList<NMsg>();

	/**
	 * Only consulted in paserReceiveMsg for live messages on client type 2, after the unread count
	 * has been updated.
	 */
	public OnUnreadMsgListener _OnUnreadmsgListener;

	public void setOnUnreadMsgListener(OnUnreadMsgListener nTalkerCoreCallback) {
		this._OnUnreadmsgListener = nTalkerCoreCallback;
	}

	public void removeOnUnreadMsgListener() {
		this._OnUnreadmsgListener = null;
	}

	public OnReceiveNMsgListener onReceiveNMsgListener;

	public void setOnReceiveNMsgListener(OnReceiveNMsgListener onReceiveNMsgListener) {
		this.onReceiveNMsgListener = onReceiveNMsgListener;
	}

	/**
	 * Like the other remove methods here, this only nulls the field; the null check does not
	 * change the outcome.
	 */
	public void removeReceiveNMsgListener() {
		if (onReceiveNMsgListener != null) {
			onReceiveNMsgListener = null;
		}
	}

	public OnSendMsgResultListener resultListener;

	public void setSendMsgResultListener(OnSendMsgResultListener onSendMsgResultListener) {
		this.resultListener = onSendMsgResultListener;
	}

	public void removeSendMsgResultListener() {
		if (resultListener != null) {
			resultListener = null;
		}
	}

	public OnUrlClickListener onUrlMsgClickListener;

	public void setOnUrlClickListener(OnUrlClickListener onUrlMsgClickListener) {
		this.onUrlMsgClickListener = onUrlMsgClickListener;
	}

	public void removeUrlClickListener() {
		if (onUrlMsgClickListener != null) {
			onUrlMsgClickListener = null;
		}
	}

	public OnHyperMsgListener _OnHyperMsgListener;

	public void setOnHyperMsgListener(OnHyperMsgListener hyperContentClick) {
		this._OnHyperMsgListener = hyperContentClick;
	}

	public void removeHyperMsgListener() {
		if (_OnHyperMsgListener != null) {
			_OnHyperMsgListener = null;
		}
	}

	public OnBackBtnClickListener _backBtnClickListener;

	public void setOnBackBtnClickListener(OnBackBtnClickListener onBackBtnClickListener) {
		this._backBtnClickListener = onBackBtnClickListener;
	}

	public void removeBackBtnClickListener() {
		if (_backBtnClickListener != null) {
			_backBtnClickListener = null;
		}
	}

	public CustomGoodsUICallback _customGoodsUICallback;

	public void setCustomGoodsUI(CustomGoodsUICallback callback) {
		_customGoodsUICallback = callback;
	}

	public void removeCustomGoodsUI() {
		if (_customGoodsUICallback != null) {
			_customGoodsUICallback = null;
		}
	}

	public XNGoodsListener _xnGoodsListener;

	public void setXNGoodsListener(XNGoodsListener xnGoodsListener) {
		_xnGoodsListener = xnGoodsListener;
	}

	public void removeXNGoodsListener() {
		if (_xnGoodsListener != null) {
			_xnGoodsListener = null;
		}
	}

	public OnMsgLongClickListener _OnMsgLongClickListener;

	public void setOnMsgLongClickListener(OnMsgLongClickListener onMsgLongClickListener) {
		this._OnMsgLongClickListener = onMsgLongClickListener;
	}

	public void removeMsgLongClickListener() {
		if (_OnMsgLongClickListener != null) {
			_OnMsgLongClickListener = null;
		}
	}

	public OnPlusFunctionClickListener _OnPlusFunctionClickListener;

	/**
	 * Stores nothing here; the callback is passed straight to the core, which answers it with the
	 * template list.
	 */
	public void setOnGetTemplateIdInfos(NtalkerGetTemplateIdsCallbak ntalkerGetTemplateIdsCallbak) {
		SDKCoreManager.getInstance().getTemplateInfoList(ntalkerGetTemplateIdsCallbak);
	}

	public void setOnPlusFunctionClickListener(OnPlusFunctionClickListener pLusClickListener) {
		this._OnPlusFunctionClickListener = pLusClickListener;
	}

	public void removePlusFunctionClickListener() {
		if (_OnPlusFunctionClickListener != null) {
			_OnPlusFunctionClickListener = null;
		}
	}

	/*
	 * ---------------------------------------------------------------------------
	 * ---------------------------send
	 * msg------------------------------------------------------
	 * ---------------------------------------------------------------------------
	 * ------------------------------
	 */
	public Map<String, NMsg> tempMap = new HashMap<String, NMsg>();
	/**
	 * Outgoing messages keyed by msgID from the moment postFileACK has built their payload until
	 * onSendStatus acknowledges them or changeMsgStatus fails and clears them; tempMap above holds
	 * what is displayed, keyed the same way.
	 */
	public Hashtable<String, NMsg> sendingMap = new Hashtable<String, NMsg>();
	/**
	 * Starts at -2 and is overwritten by conversation info and member change events;
	 * onConversationMemberInfo compares against it to detect a change, so a stale value decides
	 * whether the UI is notified.
	 */
	public int supplierStatus = -2;
	/**
	 * Display name of the current waiter, set to "more" when several waiters are online; it is
	 * also used as the title of push notifications for incoming messages.
	 */
	public String showName = "";
	/**
	 * Milliseconds after an outgoing message's msgTime at which MsgSendstatusRunnable marks a
	 * still-pending message as failed.
	 */
	private int msgTimeout = 30 * 1000;
	/**
	 * Cap on tempMap; addMsgQuenu evicts the entry with the smallest msgTime whenever an insert
	 * pushes the size above this.
	 */
	private static final int MAX_NUM_MSG = 100;

	/**
	 * Starts a status watcher for the message, then does the slow work on a pool thread: builds
	 * the JSON payload per msgType, uploads picture, voice or video files, saves to the database
	 * and sends. Skipped entirely when netStatus is 0, in which case the message never enters
	 * sendingMap and is left for the watcher to time out if it is displayed.
	 */
	private void postFileACK(final NMsg nmsg) {
		// The watcher is registered before any sending starts, so a message whose upload or send
		// never completes is still marked failed once msgTimeout has passed.
		GlobalTimer.getInstance().addRunable(new MsgSendstatusRunnable(nmsg), 2000);
		ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1004, nmsg.msgTime);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String converID = GlobalUtilFactory.getGlobalUtil().converId;
				try {
					JSONObject jso = null;
					switch (nmsg.msgType) {
					// Text needs no upload; the message is not saved to the database here, unlike
					// the file types below.
					case 11:
						jso = new JSONObject();
						jso.put("message", nmsg.msgContent);
						jso.put("sendstatus", 0);
						break;
					case 12:
						// Non-gif pictures are compressed first and filePath is replaced with the
						// compressed result, so both the database row and the sent payload point
						// at the compressed file; a path ending in "gif" keeps the original.
						if (!nmsg.filePath.endsWith("gif")) {
							BitmapUtil bitmapUtil = new BitmapUtil();
							nmsg.filePath = bitmapUtil.compressImage(nmsg.filePath);
						}
						jso = new JSONObject();
						jso.put("sendstatus", 0);
						jso.put("sourceurl", nmsg.sourceUrl);
						jso.put("url", nmsg.thumbUrl);
						jso.put("size", nmsg.filesize);
						jso.put("picpath", nmsg.filePath);
						jso.put("picthumbpath", nmsg.thumbPath);
						jso.put("isEmotion", nmsg.isemotion);
						jso.put("message", nmsg.msgContent);
						jso.put("sys", 0);
						// 添加到数据库
						SDKCoreManager.getInstance().saveMsg(nmsg.msgType, jso.toString(), nmsg.superMsgType,
								nmsg.msgID);
						// The row is saved before the blocking upload, so the message persists
						// even when the upload returns an empty string and the runnable returns
						// without ever entering sendingMap or sending.
						String picStr = SDKCoreManager.getInstance().uploadFile(nmsg.filePath,
								NtUploadFileManager.FileType.PICTURE);
						if (TextUtils.isEmpty(picStr)) {
							return;
						}
						try {
							// Only a response containing "url" is accepted; the URLs, the file
							// name (which becomes msgContent) and the size are taken from
							// data.thumbnailImage and data.srcFile, and any other response ends
							// the runnable without sending.
							if (picStr.contains("url")) {
								 JSONObject jsonobj = new JSONObject();
								 jsonobj = new
								 JSONObject(picStr).getJSONObject("data");
								 nmsg.thumbUrl =
								 jsonobj.getJSONObject("thumbnailImage").optString("url");
								 nmsg.sourceUrl =
								 jsonobj.getJSONObject("srcFile").optString("url","");
								 nmsg.msgContent =
								 jsonobj.getJSONObject("thumbnailImage").optString("fileName");
								 nmsg.filesize =
								 jsonobj.getJSONObject("thumbnailImage").optString("fileSize");
								 
								jso.put("sendstatus", 0);
								jso.put("sourceurl", nmsg.sourceUrl);
								jso.put("url", nmsg.thumbUrl);
								jso.put("size", nmsg.filesize);
								jso.put("picpath", nmsg.filePath);
								jso.put("picthumbpath", nmsg.thumbPath);
								jso.put("isEmotion", nmsg.isemotion);
								jso.put("message", nmsg.msgContent);
							}else{
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 13:
						// A separate object is used for the database row because jso is replaced
						// by the upload response further down.
						JSONObject voiceJso = new JSONObject();
						voiceJso.put("sendstatus", 0);
						voiceJso.put("sourceurl", nmsg.thumbUrl);
						voiceJso.put("url", nmsg.sourceUrl);
						voiceJso.put("size", nmsg.filesize);
						voiceJso.put("path", nmsg.filePath);
						voiceJso.put("duration", nmsg.duration);
						voiceJso.put("message", nmsg.msgContent);
						voiceJso.put("sys", 0);

						// 添加到数据库
						SDKCoreManager.getInstance().saveMsg(nmsg.msgType, voiceJso.toString(), nmsg.superMsgType,
								nmsg.msgID);
						String voiceStr = SDKCoreManager.getInstance().uploadFile(nmsg.filePath,
								NtUploadFileManager.FileType.VOICE);
						if (TextUtils.isEmpty(voiceStr)) {
							return;
						}
						NtLog.i_ui("语音消息 文件服务器返回 ，voiceStr=" + voiceStr);
						// 发送的内容以文件服务器的返回为基础
						jso = new JSONObject(voiceStr);
						try {
							JSONObject jsonobj = new JSONObject();
							jsonobj = new JSONObject(voiceStr).getJSONObject("data");
							nmsg.thumbUrl = jsonobj.getJSONObject("srcFile").optString("url","");
							nmsg.msgContent = jsonobj.getJSONObject("srcFile").optString("fileName");
							// The converted targetFile URL is preferred; when data has no
							// targetFile, getJSONObject throws and the srcFile URL is used
							// instead.
							try {
								nmsg.sourceUrl =jsonobj.getJSONObject("targetFile")
										.optString("url","");
							} catch (Exception e) {
								nmsg.sourceUrl = jsonobj.getJSONObject("srcFile").optString("url","");
							}
							
							jso.put("sendstatus", 0);
							jso.put("sourceurl", nmsg.thumbUrl);
							jso.put("url", nmsg.sourceUrl);
							jso.put("size", nmsg.filesize);
							jso.put("path", nmsg.filePath);
							jso.put("duration", nmsg.duration);
							jso.put("message", nmsg.msgContent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 14:
						jso = new JSONObject();
						jso.put("sendstatus", 0);
						jso.put("url", nmsg.thumbUrl);
						jso.put("picPath", nmsg.picPath);
						jso.put("sourceurl", nmsg.videoUrl);
						jso.put("videoPath", nmsg.videoPath);
						jso.put("duration", nmsg.duration);
						jso.put("message", nmsg.msgContent);
						jso.put("sys", 0);
						SDKCoreManager.getInstance().saveMsg(nmsg.msgType, jso.toString(), nmsg.superMsgType,
								nmsg.msgID);

						// Unlike pictures and voice, the video upload uses videoPath rather than
						// filePath.
						String videoStr = SDKCoreManager.getInstance().uploadFile(nmsg.videoPath,
								NtUploadFileManager.FileType.VEDIO);
						if (TextUtils.isEmpty(videoStr)) {
							return;
						}

						NtLog.i_ui("视频消息  文件服务器返回 ，jsostr=" + videoStr);
						try {
							JSONObject jsonobj = new JSONObject();
							jsonobj = new JSONObject(videoStr).getJSONObject("data");
							JSONObject jso_pic;
							// The screenshot is optional; without screenshotProperties, thumbUrl
							// keeps whatever the message already held.
							try {
								jso_pic = jsonobj.getJSONObject("screenshotProperties");
								nmsg.thumbUrl = jso_pic.optString("url");
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject jso_src ;							
							jso_src = jsonobj.getJSONObject("srcFileProperties");
							nmsg.videoUrl = jso_src.optString("url");
							jso_src.optInt("playTime",0);
							jso.put("sendstatus", 0);
							jso.put("url", nmsg.thumbUrl);
							jso.put("picPath", nmsg.picPath);
							jso.put("sourceurl", nmsg.videoUrl);
							jso.put("videoPath", nmsg.videoPath);
							jso.put("duration", nmsg.duration);
							jso.put("message", nmsg.msgContent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// Other message types leave jso null, so nothing below runs and nothing is
					// sent.
					default:
						break;
					}
					// createTime and sys are written last so they override anything copied from an
					// upload response; the message enters sendingMap before sendMsg so that an
					// acknowledgement arriving immediately can already find it in onSendStatus.
					if(jso != null){
						jso.put("createTime", nmsg.msgTime);
						jso.put("sys", 0);
						sendingMap.put(nmsg.msgID, nmsg);

						if (nChatUICoreListener != null) {
							nChatUICoreListener.notifySendStatus(sendingMap.size() == 0 ? false : true);

						}
						NtLog.i_ui("发送的消息格式，jso.toString = " + jso.toString());
						SDKCoreManager.getInstance().sendMsg(nmsg.msgType, jso.toString(), nmsg.superMsgType,
								nmsg.msgID, nmsg.converID, nmsg.fromUser);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// With netStatus 0 the runnable is never queued; the status watcher started above is the
		// only thing that later resolves such a message.
		if (GlobalUtilFactory.getGlobalUtil().netStatus != 0) {
			NtThreadPools.getInstance().getThread().execute(runnable);
		}
	}

	/*
	 * send default trail
	 */
	public void sendDefaultTrail(String str) {
		SDKCoreManager.getInstance().sendDefaultTrail(str);
	}

	/**
	 * send text msg
	 * 
	 * @param text
	 */
	public void sendTextMsg(String text) {
		// Each call generates a fresh message id, so repeated calls with the same text produce
		// separate messages.
		sendTextMsg(text, MsgUtils.getMsgId());
	}

	public void sendTextMsg(String text, String pMsgId) {
		// An empty id means nothing is built, sent or shown; the send starts before the message is
		// queued for display, and the watcher's first run happens only after the 2000 ms
		// registration, by which time the message is normally in msgList.
		if (!TextUtils.isEmpty(pMsgId)) {
			NMsg nmsg = createTextMsg(text, pMsgId);
			postFileACK(nmsg);
			addMsgQuenu(nmsg);
		}
	}

	public String getNtid() {
		return SDKCoreManager.getInstance().getNtid();
	}

	/**
	 * send text msg not UI
	 * 
	 * @param text
	 */
	public void sendTextMsg2Net(String text) {
		// The message is sent but never added to tempMap or msgList, so the watcher cannot find it
		// there and only ends through its own not-found check.
		NMsg nmsg = createTextMsg(text, MsgUtils.getMsgId());
		postFileACK(nmsg);
	}

	/**
	 * Builds the message without sending it; superMsgType 1 is the value the outgoing paths use
	 * for messages from the local side. The text is stored through NPhoneEmoji.encode, which
	 * paserLocalHistoryMsg reverses with decode when reading history.
	 */
	public NMsg createTextMsg(String text, String msgId) {
		NMsg nmsg = new NMsg();
		nmsg.msgType = 11;
		nmsg.superMsgType = 1;
		nmsg.msgContent = NPhoneEmoji.encode(text);
		nmsg.msgID = msgId;
		NtLog.i_logic("UI  发送消息回执:  发送消息 msgId " + nmsg.msgID);
		nmsg.msgTime = MsgUtils.getMsgTime();
		nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
		nmsg.sys = 0;
		return nmsg;
	}

	/**
	 * Display only: the message is never sent and never enters sendingMap, so no watcher or
	 * acknowledgement applies to it.
	 */
	public void showTextMsg(String text) {
		NMsg nmsg = createTextMsg(text, MsgUtils.getMsgId());
		addMsgQuenu(nmsg);
	}

	/**
	 * 发送图片消息
	 */
	public void sendPicMsg(String picUrl, String thumbUrl, int isemotion) {
		sendPicMsg(picUrl, thumbUrl, isemotion, MsgUtils.getMsgId());
	}

	/**
	 * The picUrl and thumbUrl arguments are stored as the local filePath and thumbPath that
	 * postFileACK compresses and uploads; unlike voice and video there is no empty-path check, so
	 * an empty picUrl is still queued and sent.
	 */
	public void sendPicMsg(String picUrl, String thumbUrl, int isemotion, String pMsgId) {
		NMsg nmsg = new NMsg();
		nmsg.msgType = 12;
		nmsg.superMsgType = 1;
		nmsg.thumbPath = thumbUrl;
		nmsg.filePath = picUrl;
		nmsg.msgTime = MsgUtils.getMsgTime();
		nmsg.msgID = pMsgId;
		nmsg.isemotion = isemotion;
		nmsg.sys = 0;
		nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
		postFileACK(nmsg);
		addMsgQuenu(nmsg);
	}

	/**
	 * send video msg
	 * 
	 * @param picPath
	 * @param videoPathStr
	 * @param duration
	 */
	public void sendVideoMsg(String picPath, String videoPathStr, float duration) {
		sendVideoMsg(picPath, videoPathStr, duration, MsgUtils.getMsgId());
	}

	/**
	 * The message is neither sent nor shown when videoPathStr is empty; picPath is only carried
	 * along in the payload, while the upload uses videoPathStr.
	 */
	public void sendVideoMsg(String picPath, String videoPathStr, float duration, String pMsgId) {
		NMsg msg = new NMsg();
		msg.superMsgType = 1;
		msg.msgTime = MsgUtils.getMsgTime();
		msg.msgType = 14;
		msg.picPath = picPath;
		msg.sys = 0;
		msg.videoPath = videoPathStr;
		msg.msgID = pMsgId;
		msg.duration = duration;
		msg.converID = GlobalUtilFactory.getGlobalUtil().converId;
		if (!TextUtils.isEmpty(videoPathStr)) {
			postFileACK(msg);
			addMsgQuenu(msg);
		}
	}

	public void sendVoiceMsg(String voicePath, float time) {
		sendVoiceMsg(voicePath, time, MsgUtils.getMsgId());
	}

	/**
	 * An empty voicePath drops the message before any upload or display.
	 */
	public void sendVoiceMsg(String voicePath, float time, String pMsgId) {
		NMsg nmsg = new NMsg();
		nmsg.superMsgType = 1;
		nmsg.msgType = 13;
		nmsg.filePath = voicePath;
		nmsg.msgTime = MsgUtils.getMsgTime();
		nmsg.duration = time;
		nmsg.msgID = pMsgId;
		nmsg.sys = 0;
		nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;

		if (!TextUtils.isEmpty(voicePath)) {
			postFileACK(nmsg);
			addMsgQuenu(nmsg);
		}
	}

	// 转在线
	public void sendRobotSwitchMsg() {
		// The switch request is sent first and a local-only tip from the string resources is then
		// shown; nContext is only set by init, so calling this before init fails on the null
		// context.
		SDKCoreManager.getInstance().sendRobotSwitchArtificial(GlobalUtilFactory.getGlobalUtil().converId,
				SDKCoreManager.getInstance().getNtid(), GlobalUtilFactory.getGlobalUtil().templateId);
		showTextMsg(nContext.getResources().getString(R.string.xn_swifttorobot));
	}

	/**
	 * 发送系统消息 (msgID以swiftToRobot开头时只返回消息，其他加入消息队列并返回null)
	 * 
	 * @param msgID
	 * @param msgText
	 * @return NMsg
	 */
	public NMsg sendSystemMsg(String msgID, String msgText, long time) {
		// A null msgID throws here. For example the type 10 branch of paserReceiveMsg passes an id
		// beginning "swiftTRobotFailed", which does not match the "swiftToRobot" prefix, so that
		// tip is queued at once and the caller receives null; the sys 9 branch uses the matching
		// prefix and queues the returned message itself.
		NMsg nmsg = null;
		if (msgID.startsWith("swiftToRobot")) {
			nmsg = getnMsg(msgID, msgText, time);
		} else {
			addMsgQuenu(getnMsg(msgID, msgText, time));
		}
		return nmsg;
	}

	@NonNull
	private NMsg getnMsg(String pMsgId, String msgText, long time) {
		long sendTime = time;
		NtLog.i_logic("发送系统消息 msgid : " + pMsgId + "  sysTips + " + msgText);
		if (time == 0l) {
			sendTime = MsgUtils.getMsgTime();
		}
		NMsg nmsg = new NMsg(pMsgId);
		nmsg.msgType = 11;
		nmsg.superMsgType = 0;
		nmsg.msgContent = msgText;
		nmsg.msgID = pMsgId;
		nmsg.sys = 0;
		nmsg.msgTime = sendTime;
		nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
		return nmsg;
	}

	public void sendSystemMsg(String pMsgId, String msgText) {
		// Always passes the current time, so the three-argument version never needs to substitute
		// a time of 0.
		sendSystemMsg(pMsgId, msgText, MsgUtils.getMsgTime());

	}

	/**
	 * Built like a system tip but always queued, whatever prefix the id has.
	 */
	public void sendLogoMsg(String pMsgId, String msgText) {
		NtLog.i_logic("发送系统消息  企业logo !");
		NMsg nmsg = new NMsg(pMsgId);
		nmsg.msgType = 11;
		nmsg.superMsgType = 0;
		nmsg.sys = 0;
		nmsg.msgContent = msgText;
		nmsg.msgID = pMsgId;
		nmsg.msgTime = MsgUtils.getMsgTime();
		nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
		addMsgQuenu(nmsg);
	}

	/**
	 * 提交评价
	 * @param valuationType
	 *            评价类型
	 * @param valuationInfo
	 *            评价内容
	 */
	public void sendValuationMsg(int valuationType, String valuationInfo,
			RemoteEvaluationConversion.NtEvaluation... evaluations) {
		// The evaluation is always attached to the current conversation id in GlobalUtil, not to a
		// caller-chosen one.
		SDKCoreManager.getInstance().sendEvaluation(GlobalUtilFactory.getGlobalUtil().converId, valuationType,
				valuationInfo, evaluations);
	}

	/**
	 * Removes the given ids from tempMap, then rebuilds msgList from all remaining entries sorted
	 * by ascending msgTime and notifies with mode 1. An id that is not present changes nothing,
	 * but the list is still rebuilt and refreshed; an empty tempMap returns before taking the
	 * lock.
	 */
	public void removeSameMsg(String... pMsgId) {
		if (pMsgId == null || tempMap.size() == 0 || msgList == null) {
			return;
		}
		synchronized (this) {
			for (String id : pMsgId) {
				if (tempMap.containsKey(id)) {
					tempMap.remove(id);
				}
			}
			List<NMsg> tmplist = new ArrayList<NMsg>();
			for (Map.Entry<String, NMsg> entry : tempMap.entrySet()) {
				tmplist.add(entry.getValue());
			}
			Collections.sort(tmplist, new Comparator<NMsg>() {
				@Override
				public int compare(NMsg arg0, NMsg arg1) {
					return arg0.msgTime - arg1.msgTime >= 0 ? 1 : -1;
				}
			});
			msgList.clear();
			msgList.addAll(tmplist);
			if (nChatUICoreListener != null) {
				nChatUICoreListener.onNotifyFreshListview(msgList, null, 1);
			}
		}
	}

	/**
	 * Returns true when the id is empty or differs from the current conversation, false when it
	 * matches; its result only appears in the log line in addMsgQuenu.
	 */
	private boolean checkConverID(String converID) {
		NtLog.i_logic("converID= " + converID + "    system:" + GlobalUtilFactory.getGlobalUtil().converId);
		String currentConverID = GlobalUtilFactory.getGlobalUtil().converId;
		if (TextUtils.isEmpty(converID)) {
			return true;
		} else if (converID.equals(currentConverID)) {
			return false;
		} else {
			return true;
		}
	}

	/***
	 * 删除消息队列
	 */
	public void clearMsgquene() {
		// The order matters: tempMap is cleared first, then changeMsgStatus marks pending sends as
		// failed and re-queues them through addMsgQuenu, which puts them back into tempMap and
		// msgList, and only then is msgList cleared. After the call tempMap can therefore still
		// hold the messages just marked failed while msgList is empty.
		if (tempMap != null && !tempMap.isEmpty()) {
			tempMap.clear();
		}
		changeMsgStatus();// 对未发送成功的消息进行处理
		if (msgList != null && msgList.size() != 0) {
			msgList.clear();
		}
	}

	/**
	 * Returns the live list rather than a copy; it is replaced in place under this object's lock,
	 * so reading it from another thread can race with a rebuild.
	 */
	public List<NMsg> getCurrentMsgList() {
		return msgList;
	}

	private ReceivePredictMsgRun receivePredictMsgRun = new ReceivePredictMsgRun();
	/**
	 * Static time of the last typing notice, written by onPredictMessage; 0 means none has arrived
	 * yet, and ReceivePredictMsgRun then does nothing.
	 */
	private static long lastPredictTime = 0;

	/**
	 * Removes a typing placeholder that has had no new notice for more than 10 seconds. It
	 * unregisters itself when it removes one, or once no placeholder is shown.
	 */
	private class ReceivePredictMsgRun implements Runnable {
		/**
		 * Example: a notice at time t followed by a run at t + 12000 gives an interval of 12000,
		 * which is above 10000, so the placeholder is removed and the task unregisters.
		 */
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			if (!tempMap.containsKey("msgPredict")) {
				GlobalTimer.getInstance().removeRunable(this);
			} else if (lastPredictTime != 0) {
				// 10秒后仍然接收不到预知消息
				long intervalTime = currentTime - lastPredictTime;
				if (intervalTime > 10 * 1000 && tempMap.containsKey("msgPredict")) {
					removeSameMsg("msgPredict");
					GlobalTimer.getInstance().removeRunable(this);
				}
			}
		}
	}

	/**
	 * Adds or replaces one message in tempMap and republishes msgList. Only client types 2 and 1
	 * accept messages, each with its own conversation filter; any other type drops them. A null
	 * converID on the message throws, and the catch below drops it silently. The whole method
	 * holds the lock on this, which removeSameMsg, the showHistory methods and
	 * MsgSendstatusRunnable also use.
	 */
	public void addMsgQuenu(NMsg pMsg) {
		synchronized (this) {
			try {
				boolean flag = false;
				if (pMsg != null && msgList != null) {
					// 只处理当前会话的消息
					if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
						// Client type 2 accepts a message from the current conversation or one
						// with no conversation id; equals is called on the message's converID, so
						// it must not be null.
						if (pMsg.converID.equals(GlobalUtilFactory.getGlobalUtil().converId)
								|| TextUtils.isEmpty(pMsg.converID)) {
							flag = true;
						}
					} else if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
						// Client type 1 additionally accepts any message with an empty toUser, or
						// one addressed to the current toUser.
						if (pMsg.converID.equals(GlobalUtilFactory.getGlobalUtil().converId)
								|| TextUtils.isEmpty(pMsg.converID) || TextUtils.isEmpty(pMsg.toUser)
								|| (pMsg.toUser.length() != 0
										&& pMsg.toUser.equals(GlobalUtilFactory.getGlobalUtil().toUser))) {
							flag = true;
						}
					}

					if (flag) {
						// A missing or zero time is replaced with the current message time, so the
						// message sorts to the end of the list.
						if (pMsg.msgTime <= 0) {
							pMsg.msgTime = MsgUtils.getMsgTime();
						}
						// KF端会话小结消息去重
						if (GlobalUtilFactory.getGlobalUtil().clientType == 1
								&& tempMap.containsKey(pMsg.msgID) && pMsg.msgID.equals("conversationsum")) {
							// Applies only when a "conversationsum" entry already exists. The
							// first entry whose content is a suffix of the new content is removed
							// and the new message takes over the plain id; for example an existing
							// "abc" and a new "xyzabc" replaces the old one. If nothing matches,
							// the new message gets a unique id so both summaries stay.
							boolean isExsit = false;
							for (Map.Entry<String, NMsg> entry : tempMap.entrySet()) {
								NMsg tmpmMsg = entry.getValue();
								String msgID = tmpmMsg.msgContent;
								if (pMsg.msgContent.endsWith(msgID)) {
									tempMap.remove(entry.getKey());
									isExsit = true;
									break;
								}
							}
							if (!isExsit) {
								pMsg.msgID = "conversationsum" + MsgUtils.getMsgId();
							}
						}
						// SDK端系统消息，移除内容相同的旧消息
						if (GlobalUtilFactory.getGlobalUtil().clientType == 2 && pMsg.sys != 0) {
							// For system messages on client type 2, the first existing entry with
							// identical content is removed so a repeated tip appears only once, at
							// its new time; the loop breaks right after removing, before the
							// iterator advances again.
							for (Map.Entry<String, NMsg> entry : tempMap.entrySet()) {
								NMsg tmpmMsg = entry.getValue();
								String msgContent = tmpmMsg.msgContent;
								if (pMsg.msgContent != null && msgContent != null && pMsg.msgContent.equals(msgContent)) {
									tempMap.remove(entry.getValue().msgID);
									break;
								}
							}
							// A sys 1 tip records its time in welcomeTipTime, which
							// onConversationInformation otherwise initialises.
							if (pMsg.sys == 1) {
								welcomeTipTime = pMsg.msgTime;
							}
						}
						// The typing placeholder "msgPredict" is dropped by any new message, while
						// a second placeholder returns early and leaves the existing one
						// untouched.
						if (tempMap.containsKey("msgPredict")) {
							if (pMsg.msgID.equals("msgPredict")) {
								return;
							}
							tempMap.remove("msgPredict");
						}
						// An existing entry with the same msgID is replaced, which is how status
						// updates to an already shown message take effect.
						tempMap.put(pMsg.msgID, pMsg);
						// Example: the 101st entry triggers a scan for the smallest msgTime and
						// that entry is removed, leaving 100; if the new message is itself the
						// oldest, it is the one evicted.
						if (tempMap.size() > MAX_NUM_MSG) {
							String oldestId = null;
							long oldestTime = Long.MAX_VALUE;
							for (Map.Entry<String, NMsg> entry : tempMap.entrySet()) {
								if (entry.getValue().msgTime < oldestTime) {
									oldestTime = entry.getValue().msgTime;
									oldestId = entry.getKey();
								}
							}
							tempMap.remove(oldestId);
						}
						List<NMsg> tmplist = new ArrayList<NMsg>();
						for (Map.Entry<String, NMsg> entry : tempMap.entrySet()) {
							tmplist.add(entry.getValue());
						}
						Collections.sort(tmplist, new Comparator<NMsg>() {
							@Override
							public int compare(NMsg arg0, NMsg arg1) {
								return arg0.msgTime - arg1.msgTime >= 0 ? 1 : -1;
							}
						});
						msgList.clear();
						msgList.addAll(tmplist);
						// Mode 2 is the only refresh that also passes the message that triggered
						// it.
						if (nChatUICoreListener != null) {
							NtLog.i_logic(checkConverID(pMsg.converID) + "checkConverID     =" + pMsg.toString());
							nChatUICoreListener.onNotifyFreshListview(msgList, pMsg, 2);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears isLoadHistory, which getHistoryFromNet's paging loop checks as a stop flag, shows the
	 * newest local messages at once, then fetches from the network on a pool thread and re-reads
	 * the database. The second read replaces the first batch through the two-argument showHistory.
	 * The return value reflects only the first, local batch.
	 */
	public boolean showHistoryMsg(final int num) {
		GlobalUtilFactory.getGlobalUtil().isLoadHistory = false;
		NtLog.i_logic("加载历史消息 : 加载本地历史消息");
		final Map<String, NMsg> localHistoryMsg = getHistoryMsgFromLocal(num, true, true);
		int count = showHistory(localHistoryMsg);

		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			@Override
			public void run() {
				try {
					NtLog.i_logic("加载历史消息 : 加载服务历史消息");
					// The returned map is not used here; what the second read shows is whatever
					// the database holds after the fetch.
					getHistoryFromNet();
					Map<String, NMsg> map = getHistoryMsgFromLocal(num, true, true);
					showHistory(map, localHistoryMsg);
				} catch (Exception e) {
				}
			}
		});
		return count > 0 ? true : false;
	}

	/***
	 * 加载历史消息 从本地加载
	 */
	public boolean showHistoryMsgForDb(final int num) {
		// Passing first = false makes getHistoryMsgFromLocal use the time of the first displayed
		// message as its bound, so repeated calls page further back from what is already shown.
		GlobalUtilFactory.getGlobalUtil().isLoadHistory = false;
		NtLog.i_logic("加载历史消息 : 加载本地历史消息");
		Map<String, NMsg> localHistoryMsg = getHistoryMsgFromLocal(num, false, false);
		int count = showHistory(localHistoryMsg);
		return count > 0 ? true : false;
	}

	/**
	 * Runs on a pool thread and calls the listener on that thread, only when at least one
	 * conversation row exists, with the rows sorted by ascending msgTime.
	 */
	public void showHistoryCurrentMsg(final OnRefreshCurrentMsgListener _OnRefreshCurrentMsgListener) {
		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			@Override
			public void run() {
				Map<String, NMsg> localHistoryMsg = getHistoryCurrentMsgFromLocal();
				if (localHistoryMsg != null && localHistoryMsg.size() != 0) {
					List<NMsg> tmplist = new ArrayList<NMsg>();
					for (Map.Entry<String, NMsg> entry : localHistoryMsg.entrySet()) {
						tmplist.add(entry.getValue());
					}
					Collections.sort(tmplist, new Comparator<NMsg>() {
						@Override
						public int compare(NMsg arg0, NMsg arg1) {
							return arg0.msgTime - arg1.msgTime >= 0 ? 1 : -1;
						}
					});
					_OnRefreshCurrentMsgListener.OnRefreshCurrentMsg(tmplist);
				}
			}
		});
	}

	/***
	 * 显示消息History
	 */
	public int showHistory(Map<String, NMsg> hashmap, Map<String, NMsg> sourcehistoryMsg) {
		int count = 0;
		if (hashmap == null || hashmap.size() == 0 || msgList == null) {
			return count;
		}
		synchronized (this) {
			List<NMsg> tmplist = new ArrayList<NMsg>();
			for (String phoneKey : sourcehistoryMsg.keySet()) {
				NMsg msg = sourcehistoryMsg.get(phoneKey);
				if (msgList.contains(msg)) {
					msgList.remove(msg);
					tempMap.remove(phoneKey);
				}
			}

			for (String phoneKey : hashmap.keySet()) {
				if (!tempMap.containsKey(phoneKey)) {
					tmplist.add(hashmap.get(phoneKey));
					tempMap.put(phoneKey, hashmap.get(phoneKey));
				}
			}
			// The time passed on is that of the last new message in map iteration order plus 20,
			// e.g. 1000 becomes 1020, and it stays 0 when nothing new was added.
			long time = 0;
			if (tmplist.size() > 0) {
				time = tmplist.get(tmplist.size() - 1).msgTime + 20;
			}
			msgList.addAll(0, tmplist);
			Collections.sort(msgList, new Comparator<NMsg>() {
				@Override
				public int compare(NMsg arg0, NMsg arg1) {
					return arg0.msgTime - arg1.msgTime >= 0 ? 1 : -1;
				}
			});
			if (nChatUICoreListener != null) {
				nChatUICoreListener.onNotifyFreshListview(msgList, null, 3);
				nChatUICoreListener.onNotifyFreshHistoryMsg(tmplist.size() > 0, time);
			}
			count = tmplist.size();
		}
		return count;
	}

	/***
	 * 显示消息History
	 */
	public synchronized int showHistory(Map<String, NMsg> hashmap) {
		int count = 0;
		if (hashmap == null || hashmap.size() == 0 || msgList == null) {
			return count;
		}
		List<NMsg> tmplist = new ArrayList<NMsg>();
		for (String phoneKey : hashmap.keySet()) {
			if (!tempMap.containsKey(phoneKey)) {
				tmplist.add(hashmap.get(phoneKey));
				tempMap.put(phoneKey, hashmap.get(phoneKey));
			}
		}
		Collections.sort(tmplist, new Comparator<NMsg>() {
			@Override
			public int compare(NMsg arg0, NMsg arg1) {
				return arg0.msgTime - arg1.msgTime >= 0 ? 1 : -1;
			}
		});
		long time = 0;
		if (tmplist.size() > 0) {
			time = tmplist.get(tmplist.size() - 1).msgTime + 20;
		}
		msgList.addAll(0, tmplist);
		if (nChatUICoreListener != null) {
			nChatUICoreListener.onNotifyFreshListview(msgList, null, 3);
			nChatUICoreListener.onNotifyFreshHistoryMsg(tmplist.size() > 0, time);
		}
		count = tmplist.size();
		return count;
	}

	/***
	 * 接收消息
	 */
	@Override
	public void onReceiveMsg(String str) {
		onReceiveMsg(str, null);
	}

	/**
	 * onReceiveNMsgListener receives the raw string whenever it parses as JSON, including history
	 * items routed here by paserHistoryMsg and messages that paserReceiveMsg then filters out; a
	 * string that is not JSON reaches neither.
	 */
	private void onReceiveMsg(String str, Map<String, NMsg> localHistoryMmsg) {
		NtLog.i_logic("UI 层接收到的消息: " + str);
		if (TextUtils.isEmpty(str)) {
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(str);
			paserReceiveMsg(localHistoryMmsg, jsonObj);

			if(null != onReceiveNMsgListener){
				onReceiveNMsgListener.onReceiveNMsg(str);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns one message envelope into an NMsg. With localHistoryMmsg null the result goes to
	 * addMsgQuenu and also drives push and unread bookkeeping; otherwise it is only put into that
	 * map. msgContent must be a JSON object; any parse error is caught at the end and the message
	 * is dropped.
	 */
	public void paserReceiveMsg(Map<String, NMsg> localHistoryMmsg, JSONObject jsonObj) {
		try {
			String msgContent = jsonObj.optString("msgContent", "");
			if (TextUtils.isEmpty(msgContent)) {
				return;
			}
			int msgType = jsonObj.optInt("msgType", 11);
			int superMsgType = jsonObj.optInt("superMsgType", 1);
			String msgId = jsonObj.optString("msgId", "");
			long msgTime = jsonObj.optLong("msgTime", 0l);
			String toUsers = jsonObj.optString("toUsers", "");
			String converID = jsonObj.optString("converId", "");
			String waiterId = jsonObj.optString("waiterId", "");
			// A known conversation gets its lastMsgTime bumped; live messages whose conversation
			// id does not start with the current templateId are dropped, while history messages
			// skip this check. Example: templateId "kf_1" accepts converId "kf_1_abc".
			if (!TextUtils.isEmpty(converID)) {
				NConversationManager conversationManager = GlobalUtilFactory.getGlobalUtil().coversationMap
						.get(converID);
				if (null != conversationManager) {
					conversationManager.lastMsgTime = System.currentTimeMillis();
				}
				// 不属于当前接待组的实时消息不接收
				if (!converID.startsWith(GlobalUtilFactory.getGlobalUtil().templateId) && localHistoryMmsg == null) {
					return;
				}
			}
			// Type 10010 is handled exactly like plain text type 11.
			if (10010 == msgType) {
				msgType = 11;
			}
			JSONObject jsonbody = new JSONObject(msgContent);
			String userName = null;
			if (jsonbody.has("fromuser")) {
				JSONObject jso = jsonbody.optJSONObject("fromuser");
				NtLog.i_logic("UI  消息来源 : " + jso);
				userName = jso.optString("showname", "");
			}

			NMsg nMsg = null;
			if (11 == msgType) {
				// sys 3 text messages are dropped.
				int sys = jsonbody.optInt("sys", -1);
				if (sys == 3) {
					return;
				}
				String msg = jsonbody.optString("message", "");
				// The paragraph and break tags are stripped only when both "<p>" and "</p>" occur,
				// so a lone "<br>" stays in the text.
				if (msg.contains("<p>") && msg.contains("</p>")) {
					msg = msg.replace("<p>", "");
					msg = msg.replace("</p>", "");
					msg = msg.replace("<br>", "");
					msg = msg.replace("</br>", "");
				}
				RichTextBean richTextBean = new RichTextBean();
				JSONArray jsonArray = richTextBean.parseRichText(msg);

				nMsg = new NMsg();
				nMsg.msgType = 11;
				nMsg.superMsgType = 2;
				// msgContent holds the parsed rich text as a JSON array string; the summary code
				// further down reads its first element's "text", so other code must keep this
				// shape for type 11 with superMsgType other than 0.
				nMsg.msgContent = jsonArray.toString();
				nMsg.msgID = msgId;
				nMsg.userName = userName;
				nMsg.sys = sys;

				nMsg.converID = converID;

				// superMsgType 2 set above is only a default; findSuperMsgType overwrites it from
				// usertype, which defaults to 1 for text and pictures but to 2 for voice and
				// video.
				int userType = jsonbody.optInt("usertype", 1); // 1客服 ，2访客
				findMsgsendStatus(nMsg, jsonbody);
				findSuperMsgType(nMsg, userType);
			} else if (17 == msgType) {
				nMsg = new NMsg();
				nMsg.msgType = 17;
				nMsg.msgID = msgId;
				nMsg.sys = 0;
				// File messages carry the fixed content "unknown" and take the current
				// conversation id rather than the envelope's, and their superMsgType comes from
				// the client type instead of usertype.
				nMsg.msgContent = "unknown";
				nMsg.userName = userName;
				nMsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
				if (1 == GlobalUtilFactory.getGlobalUtil().clientType) {
					nMsg.superMsgType = 1;
				} else {
					nMsg.superMsgType = 2;
				}
			} else if (12 == msgType) {
				nMsg = new NMsg();
				nMsg.msgType = 12;
				nMsg.msgID = msgId;
				JSONObject jso = new JSONObject(msgContent);
				nMsg.picName = jso.optString("message");
				nMsg.msgContent = nMsg.picName;
				nMsg.thumbPath = jso.optString("picthumbpath");
				nMsg.thumbUrl = jso.optString("url");
				nMsg.sourceUrl = jso.optString("sourceurl");
				nMsg.filePath = jso.optString("picpath");
				nMsg.filesize = jso.optString("size");
				nMsg.extension = jso.optString("extension");
				nMsg.sys = jso.optInt("sys");
				int userType = jso.optInt("usertype", 1); // 1客服 ，2访客
				nMsg.superMsgType = 2;
				nMsg.userName = userName;
				nMsg.converID = converID;
				findMsgsendStatus(nMsg, jso);
				findSuperMsgType(nMsg, userType);

			} else if (13 == msgType) {
				nMsg = new NMsg();
				nMsg.msgType = 13;
				nMsg.msgID = msgId;
				JSONObject jso = new JSONObject(msgContent);
				nMsg.picName = jso.optString("message");
				nMsg.msgContent = nMsg.picName;
				nMsg.thumbUrl = jso.optString("url");
				nMsg.thumbPath = jso.optString("path");
				nMsg.filesize = jso.optString("size");
				nMsg.duration = jso.optInt("duration");
				nMsg.sys = jso.optInt("sys");
				int userType = jso.optInt("usertype", 2); // 1客服 ，2访客
				nMsg.superMsgType = 2;
				nMsg.userName = userName;
				nMsg.converID = converID;
				findMsgsendStatus(nMsg, jso);
				findSuperMsgType(nMsg, userType);
			} else if (14 == msgType) {
				JSONObject jso = new JSONObject(msgContent);
				nMsg = new NMsg();
				nMsg.msgID = msgId;
				nMsg.userName = userName;
				nMsg.msgType = 14;
				// Two payload shapes are accepted: a nested data object with srcFileProperties and
				// an optional screenshotProperties, or the flat keys written by postFileACK. A
				// nested payload without srcFileProperties throws and drops the message.
				if (jso.has("data")) {
					JSONObject jsonobj = jso.getJSONObject("data");
					JSONObject json = jsonobj.getJSONObject("srcFileProperties");
					JSONObject json_pic;
					try {
						json_pic = jsonobj
								.getJSONObject("screenshotProperties");
						nMsg.picName = json_pic.optString("fileName");
						nMsg.thumbUrl = json_pic.optString("url");
						nMsg.picPath = json_pic.optString("path");
					} catch (Exception e) {
						e.printStackTrace();
					}
					nMsg.videoPath = json.optString("path");
					nMsg.videoUrl = json.optString("url");
				} else {
					nMsg.thumbUrl = jso.optString("url");
					nMsg.sourceUrl = jso.optString("sourceurl");
					nMsg.duration = jso.optInt("duration");
					nMsg.videoPath = jso.optString("videoPath");
					nMsg.picPath = jso.optString("picPath");

				}

				// This value is immediately overwritten by findMsgsendStatus, which maps anything
				// but 1 to 2.
				nMsg.sendStatus = jso.optInt("sendstatus");
				int userType = jso.optInt("usertype", 2); // 1客服 ，2访客
				nMsg.converID = converID;
				findMsgsendStatus(nMsg, jso);
				findSuperMsgType(nMsg, userType);
				nMsg.sys = jso.optInt("sys", -1);
			} else if (msgType == 10) {
				// Only visitor clients (type 2) get a tip; for other clients nMsg stays null and
				// nothing further happens for this message.
				if (2 == GlobalUtilFactory.getGlobalUtil().clientType) {
					String failedsystip = nContext.getResources().getString(R.string.xn_swiftTorobot);
					nMsg = sendSystemMsg("swiftTRobotFailed" + System.currentTimeMillis(), failedsystip, msgTime);
				}
			} else if (msgType == 15) {
				nMsg = new NMsg();
				nMsg.userName = userName;
				nMsg.msgType = msgType;
				nMsg.msgID = msgId;
				nMsg.sys = 0;
				String hypermsg = jsonbody.optString("message");
				// The hyper message text is the part after the first "##"; e.g. "a##b##c" gives
				// "b", and a message without "##" leaves msgContent unset.
				String[] strs = hypermsg.split("##");
				nMsg.hyperurl = jsonbody.optString("hyperurl");
				nMsg.hyperhtml = jsonbody.optString("hyperhtml");
				nMsg.position = jsonbody.optInt("position");
				if (strs.length > 1) {
					nMsg.hypertext = strs[1];
					nMsg.msgContent = nMsg.hypertext;
				}
				int userType = jsonbody.optInt("usertype", 1);

				nMsg.converID = converID;
				findMsgsendStatus(nMsg, jsonbody);
				findSuperMsgType(nMsg, userType);
			} else {
				// Every other msgType is classified by sys: 4 and 6 post tips for client type 1, 5
				// reports an evaluation result or tip, 9 yields a switch tip for client type 2,
				// and all remaining values are dropped.
				int sys = jsonbody.optInt("sys", -1);
				if (4 == sys) {
					String message = jsonbody.optString("message", "");
					if (GlobalUtilFactory.getGlobalUtil().clientType == 1
							&& !TextUtils.isEmpty(message)) {
						sendSystemMsg("evaluate", message, msgTime);
					}
					return;
				} else if (sys == 5) {
					if (2 == GlobalUtilFactory.getGlobalUtil().clientType) {
						String message = jsonbody.optString("message", "");
						// Messages whose text contains "result" are ignored here; the others go to
						// the UI as an evaluation result with code 0.
						if (!message.contains("result")) {
							nChatUICoreListener.onNotifyEvaluatedResult(0, message, msgTime);
						}
					} else if (1 == GlobalUtilFactory.getGlobalUtil().clientType
							&& !TextUtils.isEmpty(msgContent)) {
						try {
							sendSystemMsg("evaluate", jsonbody.optString("message", ""), msgTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				} else if (sys == 6) {
					if (1 == GlobalUtilFactory.getGlobalUtil().clientType) {
						String message = jsonbody.optString("message");
						if (!TextUtils.isEmpty(message)) {
							sendSystemMsg("conversationsum", message, msgTime);
						} else {
							sendSystemMsg("conversationsum", message, msgTime);
						}
					}
					return;
				} else if (sys == 3) {
					return;
				} else if (sys == 1) {
					return;
				} else if (sys == 9) {
					String sysTips;
					if (2 == GlobalUtilFactory.getGlobalUtil().clientType
							&& !TextUtils.isEmpty(sysTips = jsonbody.optString("message"))) {
						// The "swiftToRobot" prefix makes sendSystemMsg return the tip without
						// queuing it, so it continues into the common path below, which queues it
						// for live messages or stores it in the history map.
						nMsg = sendSystemMsg("swiftToRobot" + System.currentTimeMillis(), sysTips, msgTime);
					}
				} else {
					return;
				}
			}
			// A hyper message at position 1000 goes to the bottom hyper-media area instead of the
			// chat list and skips all of the bookkeeping below.
			if (msgType == 15 && nMsg.position == 1000) {
				nChatUICoreListener.notifyRreshButtomHyperMedia(nMsg.hyperurl, nMsg.hyperhtml);
			} else if (nMsg != null) {
				// Every message, tips included, takes its time and recipient from the envelope; a
				// history map keeps one entry per msgID, a later duplicate replacing an earlier
				// one.
				nMsg.toUser = toUsers;
				nMsg.msgTime = msgTime;
				if (localHistoryMmsg == null) {// 实时消息
					addMsgQuenu(nMsg);
				} else {// 加载历史消息
					localHistoryMmsg.put(nMsg.msgID, nMsg);
				}
				// Builds the one-line preview used for notifications and the conversation list: a
				// fixed bracketed label for media and file types, plain text for system tips, and
				// the first rich-text element's "text" for other text messages.
				String lastMsgStr = "";
				if (nMsg.msgType == 12) {
					lastMsgStr = "[图片消息]";
				} else if (nMsg.msgType == 14) {
					lastMsgStr = "[视频消息]";
				} else if (nMsg.msgType == 15) {
					lastMsgStr = "[超媒体消息]";
				} else if (nMsg.msgType == 17) {
					lastMsgStr = "[文件消息]";
				} else if (nMsg.msgType == 13) {
					lastMsgStr = "[语音消息]";
				} else if (nMsg.msgType == 11 && nMsg.superMsgType == 0) {
					lastMsgStr = nMsg.msgContent;
				} else if (nMsg.msgType == 11) {
					JSONArray jsonArray = new JSONArray(nMsg.msgContent);
					JSONObject lastJson = jsonArray.getJSONObject(0);
					lastMsgStr = lastJson.optString("text", "");
				}

				// 通过分割的方式取出会话id中的接待组id前缀
				int index = -1;
				// The templateId is the envelope's conversation id up to its last underscore, e.g.
				// "tpl_x_123" gives "tpl_x"; an id without an underscore, including an empty one,
				// returns here and skips push, unread counting and the sys 4 tip.
				try {
					index = converID.lastIndexOf("_");
				} catch (Exception e) {
					return;
				}
				if (index == -1) {
					return;
				}
				String templateId = converID.substring(0, index);

				// 推送
				if (localHistoryMmsg == null && PushManagerFactory.getInstance() != null && GlobalUtilFactory.isStopPush
						&& GlobalUtilFactory.checkPushEnable() && !LifecycleHandler.isApplicationInForeground()) {
					PushManagerFactory.getInstance().showNotify(templateId, showName, lastMsgStr, R.drawable.nt_logo);
				}

				// 消息未读，获取会话信息
				if (localHistoryMmsg == null) {
					// Unread counting happens when the app is in the background or the chat window
					// is closed.
					if (!LifecycleHandler.isApplicationInForeground()
							|| !SDKCoreManager.getInstance().getCurrenctConversationManager().chatWindowOpen) {
						NtLog.i_logic("未读消息，templateId=" + templateId + ";jso=" + jsonObj);
						currenctConversationManager = getCurrenctConversationManager();
						boolean qiehuanhoutihuan = GlobalUtil.hasBeenListType == 0
								? true : false;
						// The first unread message reads the stored count for this conversation
						// row, keyed by templateId or waiterId according to hasBeenListType, and
						// adds one; e.g. a stored "3" becomes 4. If no row matches, the count
						// stays 0 and the next message takes this branch again. A count that is
						// not numeric throws, and the outer catch skips the rest.
						if (currenctConversationManager != null && currenctConversationManager.unReadMsgNum == 0) {// 第一次获取未读消息
							Map<String, NMsg> map = null;
							if (qiehuanhoutihuan) {// 通过templateId取历史消息
								map = getHistoryCurrentMsgFromLocal();
							} else {
								map = getHistoryCurrentMsgFromLocal();
							}
							if (map != null && map.size() != 0) {
								String id = qiehuanhoutihuan ? templateId : waiterId;
								if (map.containsKey(id)) {
									String unReadstr = map.get(id).extension;
									int unReadNum = Integer.parseInt(unReadstr);
									currenctConversationManager.unReadMsgNum = unReadNum + 1;
									NtLog.i_logic(
											"未读消息数，01,templateId=" + id + "；unreadnum=" + currenctConversationManager.unReadMsgNum);
								}
							}
						} else if (currenctConversationManager != null) {
							currenctConversationManager.unReadMsgNum += 1;
							NtLog.i_logic(
									"未读消息数，02,templateId=" + templateId + "；unreadnum=" + currenctConversationManager.unReadMsgNum);
						}
						// Only visitor clients update both the template and waiter last-message
						// tables and notify the unread listener.
						if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
							NDbManger.getInstance().getNDBHelper().upDateLastMsg(templateId,
									NDbManger.getInstance().getCustListTableName(), lastMsgStr, nMsg.msgTime + "",
									2, true);
							NDbManger.getInstance().getNDBHelper().upDateLastMsg(waiterId,
									NDbManger.getInstance().getWaiterListTableName(), lastMsgStr, nMsg.msgTime + "",
									2, false);
							if (_OnUnreadmsgListener != null) {
								_OnUnreadmsgListener.onUnReadMsg(qiehuanhoutihuan ? templateId : waiterId, userName,
										lastMsgStr, msgTime, currenctConversationManager.unReadMsgNum);
							}
						}
					}
				}
				// Reached only by message types parsed above with sys 4; the sys 4 envelopes of
				// other types return earlier in the sys branch.
				if (nMsg.sys == 4) {
					// inviteEvaluation
					if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
						sendSystemMsg("inviteEvaluation", nMsg.msgContent, msgTime);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached copy of the core's current conversation manager, refreshed by several callbacks
	 * before use; the core remains the owner.
	 */
	private NConversationManager currenctConversationManager = null;
	int newconver = 1;
	/**
	 * Application context set by init and used for resource strings; it stays null when only
	 * init4app has run.
	 */
	private Context nContext = null;

	/**
	 * A missing sendstatus key counts as delivered; e.g. sendstatus 0 becomes 2 and a missing key
	 * becomes 1.
	 */
	public void findMsgsendStatus(NMsg nmsg, JSONObject jso) {
		if (jso.has("sendstatus")) { // 非1的发送状态均视为失败
			nmsg.sendStatus = jso.optInt("sendstatus", -1);
			if (nmsg.sendStatus != 1) {
				nmsg.sendStatus = 2;
			}
		} else {
			nmsg.sendStatus = 1;
		}
	}

	/**
	 * Maps the sender's usertype to superMsgType 1 for messages from the local side and 2 for the
	 * other side: a visitor client (type 2) treats usertype 2 as its own, any other client treats
	 * every usertype except 2 as its own.
	 */
	private void findSuperMsgType(NMsg nmsg, int userType) {
		if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
			if (userType == 2) {
				nmsg.superMsgType = 1;
			} else {
				nmsg.superMsgType = 2;
			}
		} else {
			if (userType == 2) {
				nmsg.superMsgType = 2;
			} else {
				nmsg.superMsgType = 1;
			}
		}
	}

	/***
	 * IM 验证状态 status 10成功,20失败
	 */
	@Override
	public void onIMStatus(int status) {
		NtLog.i_logic("UI层 收到IM状态 status = " + status);
		if (status == 10) {// 成功
			 sendPushTrail();
			if (iMCallback != null) {
				iMCallback.successed();
				iMCallback = null;
			}
		} else if (status == 20) {// 失败
			if (iMCallback != null) {
				iMCallback.failed(0);
				iMCallback = null;
			}
		}
	}
	/**
	 * Builds a trail with a fixed title and page level "1" and hands it to startPushTrail, which
	 * does its work on a pool thread.
	 */
	public void sendPushTrail(){
		TrailCollector trailCollector = new TrailCollector();
		trailCollector.title = "推送";
		trailCollector.pagelevel = "1";
		startPushTrail(trailCollector);
	}

	@Override
	public void onConversationInformation(String str) {
		NtLog.i_ui("UI 5001，会话信息 ，str = " + str);
		String converid;
		try {
			JSONObject jso_infor = new JSONObject(str).getJSONObject("body");
			converid = jso_infor.optString("converid");
			if (!TextUtils.isEmpty(GlobalUtilFactory.getGlobalUtil().templateId)
					&& !converid.startsWith(GlobalUtilFactory.getGlobalUtil().templateId)) {
				return;// 不属于当前接待组的会话不处理
			}
			NConversationManager conversationManager = SDKCoreManager.getInstance()
					.getCurrenctConversationManager();
			if (0 == welcomeTipTime) {
				welcomeTipTime = MsgUtils.getMsgTime();
			}

			NtLog.i_ui("UI 5001，会话信息  converId = " + converid);
			if (jso_infor.has("conversationInfo")) {
				int convertype = 0;
				if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {

					NConversationManager currenctConversationManager = getCurrenctConversationManager();
					currenctConversationManager.isQueuing = false;

					GlobalUtilFactory.getGlobalUtil().converId = converid;
					// A fresh manager object replaces any earlier entry for this conversation id
					// in coversationMap.
					NConversationManager nconversationMangager = new NConversationManager();
					nconversationMangager.lastMsgTime = System.currentTimeMillis() + 0;
					GlobalUtilFactory.getGlobalUtil().coversationMap.put(converid, nconversationMangager);

					// 会话成员
					JSONArray jsonArray = jso_infor.getJSONObject("conversationInfo").getJSONArray("members");
					NtLog.i_ui("UI 5001，会话信息  会话成员信息 = " + jsonArray.toString());
					List<WaiterInfo> waiterList = new ArrayList<WaiterInfo>();
					// supplierStatus is overwritten by every member, so after the loop it holds
					// the last member's chatstatus until the adjustments below. Type 3 members are
					// recorded as waiterType 3 but then handled as waiters.
					for (int i = 0, len = jsonArray.length(); i < len; i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						int type = obj.optInt("type");
						if (type == 3) {// 客服代表
							conversationManager.waiterType = type;
							type = 1;
						} else if (type == 1) {
							conversationManager.waiterType = type;
						}
						supplierStatus = obj.optInt("chatstatus", -1);
						if (type == 1) {// 客服
							showName = obj.optString("username", "");
							// showname is preferred, with username as the fallback.
							showName = obj.optString("showname", showName);
							conversationManager.waiterId = obj.optString("userid", "");
							conversationManager.waitername = showName;
							// Signature and portrait are taken only from a waiter who is chatting
							// (status 1); otherwise the portrait is cleared, and only such waiters
							// enter waiterList.
							if (obj.has("signature") && supplierStatus == 1) {
								SDKCoreManager.getInstance().getCurrenctConversationManager().waiterSignature = obj
										.optString("signature", "");// 客服说明
							}
							if (obj.has("portrait") && supplierStatus == 1) {
								SDKCoreManager.getInstance().getCurrenctConversationManager().waiterIconUrl = obj
										.optString("portrait", "");// 客服头像地址
								NtLog.i_ui("UI 5001，会话信息  客服头像地址 = "
										+ SDKCoreManager.getInstance().getCurrenctConversationManager().waiterIconUrl);
							} else {
								SDKCoreManager.getInstance().getCurrenctConversationManager().waiterIconUrl = "";
							}
							if (supplierStatus == 1) {
								WaiterInfo waiterInfo = new WaiterInfo();
								waiterInfo.userId = conversationManager.waiterId;
								waiterInfo.showName = showName;
								waiterInfo.chatStatus = supplierStatus;
								waiterInfo.sign = SDKCoreManager.getInstance().getCurrenctConversationManager().waiterSignature;
								waiterInfo.waiterIconUrl = SDKCoreManager.getInstance()
										.getCurrenctConversationManager().waiterIconUrl;
								waiterList.add(waiterInfo);
							}
						} else if (2 == type) {// 访客
							// A visitor member that is not chatting triggers a request to join
							// this conversation.
							if (supplierStatus != 1) {
								SDKCoreManager.getInstance().enterConversation(converid);// 尝试加入会话
							}
						}
					}
					SDKCoreManager.getInstance().getCurrenctConversationManager().waiterList = waiterList;
					JSONObject jso_object = jso_infor.optJSONObject("conversationInfo");
					int forbiddend = 0;
					try {
						if (null != jso_object) {
							// templateId is replaced by the one in the conversation info, which
							// later filtering in paserReceiveMsg and the next call here rely on.
							GlobalUtilFactory.getGlobalUtil().templateId = jso_object.optString("templateid", "");
							GlobalUtilFactory.getGlobalUtil().customerId = jso_object.optString("customerid", "");
							SDKCoreManager.getInstance().getCurrenctConversationManager().templateName = jso_object.optString("templatename","");
							NtLog.i_ui("UI 5001，会话信息  会话 接待组id  = " + GlobalUtilFactory.getGlobalUtil().templateId
									+ "  访客id = " + GlobalUtilFactory.getGlobalUtil().customerId);
						}

					// A missing conversationInfo object throws here; the e3 catch below then skips
					// the evaluation settings, and forbiddend stays 0.
					convertype = jso_object.optInt("convertype", 0);
					NtLog.i_ui("UI 5001，会话信息  会话类型 = " + convertype);

					int evaluated = jso_object.optInt("evaluated", 1);
					NtLog.i_ui("UI 5001，会话信息  会话评价与否 = " + evaluated);

					forbiddend = jso_object.optInt("forbiddend", 0);
					NtLog.i_ui("UI 5001，会话信息  访客是否被加黑 = " + forbiddend);
					
					
					GlobalUtilFactory.getGlobalUtil().forbidden = forbiddend;
					
					this.currenctConversationManager = getCurrenctConversationManager();
					this.currenctConversationManager.evaluated = evaluated;// 是否评价

					try {
						// evaluatemethod is a string containing JSON. Each mode is enabled only
						// when useable is non-zero and its terminal array contains 2; e.g.
						// terminal [1,2] with useable 1 enables it, terminal [1] does not.
						if (jso_object.has("evaluatemethod") && !jso_object.isNull("evaluatemethod")) {
							String evaluatemethod = jso_object.optString("evaluatemethod");
							JSONObject evaluate_jso = new JSONObject(evaluatemethod);
							if (evaluate_jso.has("initiative")) {
								JSONObject initiative_jso = evaluate_jso.optJSONObject("initiative");
								int useable = initiative_jso.optInt("useable");
								JSONArray terminal_jso = initiative_jso.optJSONArray("terminal");
								int len1 = terminal_jso.length();
								boolean is_phone = false;
								for (int j = 0; j < len1; j++) {
									int type = terminal_jso.getInt(j);
									if (type == 2) {// 访客端
										is_phone = true;
									}
								}
								if (is_phone && useable != 0) {// 主动评价启用
									this.currenctConversationManager.initiative_evaluate = true;
								} else {
									this.currenctConversationManager.initiative_evaluate = false;
								}
								NtLog.i_ui("UI 5001，会话信息  主动评价是否可用 = "
										+ this.currenctConversationManager.initiative_evaluate);
							}
							if (evaluate_jso.has("enforcement")) {

								JSONObject enforcement_jso = evaluate_jso.optJSONObject("enforcement");
								int useable = enforcement_jso.optInt("useable");
								JSONArray terminal_jso = enforcement_jso.optJSONArray("terminal");
								int len1 = terminal_jso.length();
								boolean is_phone = false;
								for (int j = 0; j < len1; j++) {
									int type = terminal_jso.getInt(j);
									if (type == 2) {// 访客端
										is_phone = true;
									}
								}
								if (is_phone && useable != 0) {// 强制评价启用
									this.currenctConversationManager.enforcement_evaluate = true;
								} else {
									this.currenctConversationManager.enforcement_evaluate = false;
								}
								NtLog.i_ui("UI 5001，会话信息  强制评价是否可用 = "
										+ this.currenctConversationManager.enforcement_evaluate);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					} catch (Exception e3) {
						e3.printStackTrace();
					}

					// Normalises the status: for a non-zero convertype, 5 and 0 both become 1; for
					// convertype 0, 5 becomes 0. Example: convertype 1 with chatstatus 0 reports
					// 1.
					if (convertype != 0) {
						if (supplierStatus == 5 || supplierStatus == 0) {
							supplierStatus = 1;
						}
					} else {
						if (supplierStatus == 5) {
							supplierStatus = 0;
						}
					}

					if (null != nChatUICoreListener) {
						// A forbidden visitor is sent to leave-message mode and gets no
						// conversation info notification.
						if (forbiddend == 1) {// 黑名单
							nChatUICoreListener.notifyEnterLeavmsg();

						} else {
							if (jso_object.has("newconver")) {
								newconver = jso_object.optInt("newconver");
								this.currenctConversationManager.newconver = newconver;
								NtLog.i_ui("UI 5001，会话信息  会话是否为新会话 = " + newconver);
							}

							// Several online waiters show the name "more" with no signature; any
							// online waiter forces status 1, and exactly one takes over both the
							// name and the waiter id.
							if (waiterList.size() > 1) {
								showName = "more";
								SDKCoreManager.getInstance().getCurrenctConversationManager().waiterSignature = "";
							}

							if (waiterList.size() != 0) {
								supplierStatus = 1;
							}
							if (waiterList.size() == 1) {
								showName = waiterList.get(0).showName;
								conversationManager.waiterId = waiterList.get(0).userId;
								supplierStatus = 1;

							}
							NtLog.i_logic("UI 5001,  客服状态 = " + supplierStatus + ";客服名字=" + showName + ";newconver=" + newconver +"  在线会话人数: " + waiterList.size());
							nChatUICoreListener.onNotifyConversationInfo(showName, supplierStatus, newconver);
						}
					}
				}
				// Fires whenever conversationInfo is present, for any client type.
				if (null != requestKFCallback) {
					requestKFCallback.successed();
					requestKFCallback = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConversationList(String str) {

	}

	@Override
	public void onConversationMemberInfo(String str) {
		NtLog.i_ui(" UI 5006，会话成员信息change = " + str);
		JSONObject jso_infor;
		JSONObject jso_member;
		try {
			jso_infor = new JSONObject(str).getJSONObject("body");
			String converid = jso_infor.optString("converid", "");
			jso_member = jso_infor.getJSONObject("member");
			int status = jso_member.optInt("chatstatus");
			String ntid = jso_member.optString("userid");
			int type = jso_member.optInt("type");
			if (status != supplierStatus) {// 状态改变
				supplierStatus = status;
				if (null != nChatUICoreListener) {
					if (GlobalUtilFactory.getGlobalUtil().clientType == 2 && type == 1) {
						GlobalUtilFactory.getGlobalUtil().converId = converid;
						List<WaiterInfo> waiterList = SDKCoreManager.getInstance()
								.getCurrenctConversationManager().waiterList;
						if (null != waiterList) {
							// 遍历坐席，找到断开的坐席，将其移除
							for (int i = 0; i < waiterList.size(); i++) {
								if (waiterList.get(i).userId.equals(ntid)) {
									waiterList.remove(i);
								}
							}
						}
						if (waiterList.size() == 1) {
							showName = waiterList.get(0).showName;
							status = waiterList.get(0).chatStatus;
							SDKCoreManager.getInstance().getCurrenctConversationManager().waiterSignature = waiterList
									.get(0).sign;
							SDKCoreManager.getInstance().getCurrenctConversationManager().waiterIconUrl = waiterList
									.get(0).waiterIconUrl;
						}
						NtLog.i_logic("客服状态，5006 = " + status + ";客服名字=" + showName + "   waiterlist=" + waiterList);
						nChatUICoreListener.onNotifyConversationInfo(showName, status, 0);
					}
					if (GlobalUtilFactory.getGlobalUtil().clientType == 1 && type == 2) {
						nChatUICoreListener.onNotifyVistorStatus(status);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConversationTerminated(String msg) {
		JSONObject jso_infor;
		try {
			jso_infor = new JSONObject(msg).getJSONObject("body");
			String timeout = jso_infor.optString("reason", "");
			if (!TextUtils.isEmpty(timeout)) {
				sendSystemMsg("conversationTerminate", timeout);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPredictMessage(String str) {
		JSONObject jso_infor;
		try {
			jso_infor = new JSONObject(str).getJSONObject("body");
			String converid = jso_infor.optString("converid", "");
			String fromuser = jso_infor.optString("fromuser", "");
			String msg = jso_infor.optString("message", "");
			String ntid = SDKCoreManager.getInstance().getNtid();
			if (!ntid.equals(fromuser)) {
				NtLog.i_ui("接收到预知消息，str=" + str);
				if (converid.equals(GlobalUtilFactory.getGlobalUtil().converId)) {
					if (TextUtils.isEmpty(msg)) {
						removeSameMsg("msgPredict");
					} else if (!tempMap.containsKey("msgPredict")) {
						NMsg nmsg = new NMsg();
						// 10086 is the msgType this placeholder is created with; the fixed id
						// "msgPredict" is what addMsgQuenu and the expiry task look for.
						nmsg.msgType = 10086;
						nmsg.msgID = "msgPredict";
						nmsg.msgTime = MsgUtils.getMsgTime();
						nmsg.superMsgType = 2;
						nmsg.converID = GlobalUtilFactory.getGlobalUtil().converId;
						nmsg.sys = 0;
						addMsgQuenu(nmsg);
					} else {
						removeSameMsg("msgPredict");
					}
					lastPredictTime = System.currentTimeMillis();
					GlobalTimer.getInstance().addRunable(receivePredictMsgRun, 2000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSettingsInfo(String url_h5settings, String url_kfinf, int autoconnect, int evaluated,
			String appkeyofsite) {
		currenctConversationManager = getCurrenctConversationManager();
		if (currenctConversationManager != null) {
			currenctConversationManager.autoconnect = autoconnect;
			currenctConversationManager.evaluated = evaluated;
		}
		if (nChatUICoreListener != null) {
			nChatUICoreListener.onNotifySettingsInfo(url_h5settings, url_kfinf, appkeyofsite);
		}
	}

	/***
	 * 判断本地是否有历史记录
	 * 
	 * @return
	 */
	public boolean hashHistoryMsg() {
		boolean hashHistory = false;
		if (GlobalUtilFactory.getGlobalUtil() != null && NDbManger.getInstance().getNDBHelper() != null) {
			Map<String, NMsg> map = getHistoryMsgFromLocal(1, true, true);
			if (map == null || map.size() == 0 || msgList == null) {
				return hashHistory;
			}
			List<NMsg> tmplist = new ArrayList<NMsg>();
			for (String phoneKey : map.keySet()) {
				if (!tempMap.containsKey(phoneKey)) {
					tmplist.add(map.get(phoneKey));
				}
			}
			if (tmplist.size() > 0) {
				hashHistory = true;
			}
		}
		return hashHistory;
	}
	
	/**
	 * Time of the welcome tip: set by a sys 1 tip in addMsgQuenu, or to the current time by
	 * onConversationInformation when still 0.
	 */
	public long welcomeTipTime = 0;

	public void updateTime(){
		SDKCoreManager.getInstance().updateTime();
	}

	/* 排队结果 */
	@Override
	public void onQueueInformation(String str) {
		JSONObject jso_infor;
		try {
			NtLog.i_ui(" UI 排队信息onQueueInformation，str = " + str);

			if (GlobalUtilFactory.getGlobalUtil().clientType != 1) {
				if (null != requestKFCallback) {
					requestKFCallback.failed(504);
					requestKFCallback = null;
				}
				NConversationManager conversationManager = SDKCoreManager.getInstance()
						.getCurrenctConversationManager();
				jso_infor = new JSONObject(str).getJSONObject("body");
				if (jso_infor.has("forbidden") && jso_infor.optInt("forbidden", 0) == 1) {
					GlobalUtilFactory.getGlobalUtil().forbidden = 1;
					int support = jso_infor.optInt("support", 0); // 0留言，1排队
					if (support == 0) {
						if (null != nChatUICoreListener) {
							nChatUICoreListener.notifyEnterLeavmsg();
						}
					}
				} else {
					if (jso_infor.has("content")) {
						// A body without content clears leaveMsgNotice to null instead of leaving
						// the previous notice.
						GlobalUtilFactory.getGlobalUtil().leaveMsgNotice = jso_infor.optString("content", "");
					} else {
						GlobalUtilFactory.getGlobalUtil().leaveMsgNotice = null;
					}
					GlobalUtilFactory.getGlobalUtil().forbidden = 0;
					String templatename = jso_infor.optString("template_name", "");
					conversationManager = getCurrenctConversationManager();
					conversationManager.templateName = templatename;
					conversationManager.isQueuing = true;

					String templateid = jso_infor.optString("templateid", "");
					GlobalUtilFactory.getGlobalUtil().templateId = templateid;

					String waiterId = jso_infor.optString("waiterid", "");
					String waitername = jso_infor.optString("waitername", "");
					conversationManager.waiterId = waiterId;
					conversationManager.waitername = waitername;
					// The queue position defaults to 1 when the body has no number.
					int count = jso_infor.optInt("number", 1);
					int support = jso_infor.optInt("support", 0); // 0留言，1排队
					if (support == 0) {
						if (null != nChatUICoreListener) {
							nChatUICoreListener.notifyEnterLeavmsg();
						}
					} else if (support == 1) {
						JSONObject web = jso_infor.getJSONObject("queueConfig").getJSONObject("web");
						int shownums = web.optInt("shownums", 0);
						int leavemessage = web.optInt("leavemessage", 0);
						int giveupqueue = web.optInt("giveupqueue", 0);
						String content = web.optString("content", "");
						if (null != nChatUICoreListener) {
							nChatUICoreListener.onNotifyQueueInfo(count + "", leavemessage, giveupqueue, shownums,
									content, waitername);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUserInformation(String str) {

	}

	/**
	 * Never returns null; the result is empty when the database helper is missing. With first =
	 * false the bound is the time of the first displayed message, used for paging back. Visitor
	 * clients query by templateId; others query both their own ntid and the current toUser and
	 * merge the two results, a later duplicate id replacing an earlier one.
	 */
	private Map<String, NMsg> getHistoryMsgFromLocal(final int num, boolean first, boolean asc) {
		Map<String, NMsg> localHistoryMmsg = new LinkedHashMap<String, NMsg>();
		if (NDbManger.getInstance().getNDBHelper() != null) {
			long msgTimeThes = 0l;
			if (!first && msgList != null && msgList.size() > 0) {
				msgTimeThes = msgList.get(0).msgTime;
				NtLog.i_logic("lastTime=" + msgTimeThes + "   最后数据为" + msgList.get(0));
			}
			if (GlobalUtilFactory.getGlobalUtil().clientType == 2) { // 根据接待组获取
				List<JSONObject> array = NDbManger.getInstance().getNDBHelper().selectMsg(
						GlobalUtilFactory.getGlobalUtil().templateId, num, asc, msgTimeThes);
				if (array != null && array.size() > 0) {
					parseLocalHistoryMsgs(array, localHistoryMmsg);
				}
			} else {
				List<JSONObject> array = NDbManger.getInstance().getNDBHelper().selectMsg(
						SDKCoreManager.getInstance().getNtid(), num, asc, msgTimeThes);
				List<JSONObject> array2 = NDbManger.getInstance().getNDBHelper().selectMsg(
						GlobalUtilFactory.getGlobalUtil().toUser, num, asc, msgTimeThes);

				// When either query returns null, neither result is parsed.
				if (array != null && array2 != null && array.size() + array2.size() > 0) {
					parseLocalHistoryMsgs(array, localHistoryMmsg);
					parseLocalHistoryMsgs(array2, localHistoryMmsg);
				}
			}
		} else {
			NtLog.e_ui("历史消息本地，数据库异常  NDBHelper  is  null ");
		}
		return localHistoryMmsg;
	}

	/**
	 * Builds one pseudo-message per conversation row for visitor clients, keyed by templateId or
	 * waiterId according to hasBeenListType. Fields are reused: baseName holds the name, picPath
	 * the template icon, extension the unread count as a string. An empty or non-numeric
	 * lastMsgTime throws out of this method.
	 */
	private Map<String, NMsg> getHistoryCurrentMsgFromLocal() {
		Map<String, NMsg> localHistoryCurrentMsg = new LinkedHashMap<String, NMsg>();
		boolean isTemplateid = GlobalUtil.hasBeenListType == 0 ? true
				: false;// 是否是通过接待组id显示
		if (NDbManger.getInstance().getNDBHelper() != null) {
			if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
				List<JSONObject> array = NDbManger.getInstance().getNDBHelper().selectLastMsg();
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jso_object = array.get(i);
						NMsg nmsg = new NMsg();
						nmsg.msgID = isTemplateid ? jso_object.optString("templateId") : jso_object
								.optString("waiterId");
						nmsg.baseName = isTemplateid ? jso_object.optString("templateName") : jso_object
								.optString("waiterName");
						JSONArray msgContent = null;
						try {
							// Previews ending in the bracketed labels written by paserReceiveMsg
							// contain "消息]" and are kept as they are; anything else is parsed as
							// rich text and its first element's "text" is used, falling back to
							// the raw string when parsing fails.
							if (!jso_object.optString("lastMsgContent").contains("消息]")) {
								msgContent = new JSONArray(jso_object.optString("lastMsgContent"));
								nmsg.msgContent = msgContent.getJSONObject(0).optString("text", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (msgContent == null) {
							nmsg.msgContent = jso_object.optString("lastMsgContent");
						}
						nmsg.picPath = jso_object.optString("templateIcon");
						nmsg.extension = jso_object.optString("unReadMsgCount");
						nmsg.msgTime = Long.parseLong(jso_object.optString("lastMsgTime"));
						localHistoryCurrentMsg.put(nmsg.msgID, nmsg);
					}
				}
			}
		} else {
			NtLog.e_ui("历史消息本地，数据库异常  NDBHelper  is  null ");
		}
		return localHistoryCurrentMsg;
	}

	/**
	 * Makes blocking network calls, so it belongs on a worker thread. For each conversation of the
	 * user it fetches pages of 10 messages and parses them. A null page returns what was collected
	 * so far and skips the remaining conversations; an exception returns null.
	 */
	public Map<String, NMsg> getHistoryFromNet() {
		final String siteid = GlobalUtilFactory.siteId;
		String userid = "";
		// Client type 1 asks for the current toUser's conversations, type 2 for its own ntid, and
		// any other type uses an empty user id.
		if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
			userid = GlobalUtilFactory.getGlobalUtil().toUser;
		} else if (GlobalUtilFactory.getGlobalUtil().clientType == 2) {
			userid = SDKCoreManager.getInstance().getNtid();
		}
		Map<String, NMsg> localHistoryMmsg = null;
		JSONArray array = null;
		try {
			array = SDKCoreManager.getInstance().getCoversationListByUserid(siteid, userid);
			if (array != null) {
				NtLog.i_logic("服务器历史消息  获取的用户会话列表  userid = " + userid + "    result = " + array.toString());
				localHistoryMmsg = new LinkedHashMap<String, NMsg>();
				for (int i = 0, len = array.length(); i < len; i++) {
					String converid = array.getString(i);
					int page = 1;
					while (true) {
						NtLog.i_logic("服务器历史消息  本次获取消息的会话id   converid = " + converid);
						List<String> list = null;
						list = SDKCoreManager.getInstance().getHistoryMsgByConverId(GlobalUtilFactory.siteId,
								converid, page, 10, 0);

						if (list == null) {
							return localHistoryMmsg;
						}
						NtLog.i_logic("服务器历史消息   获取的历史消息大小 = " + list.size());
						Map<String, NMsg> paserlocalHistoryMmsg = paserHistoryMsg(list);
						if (paserlocalHistoryMmsg != null) {
							localHistoryMmsg.putAll(paserlocalHistoryMmsg);
						}
						page++;
						// A short page ends the conversation, e.g. 25 messages come as pages of
						// 10, 10 and 5 and stop after the third; setting isLoadHistory stops after
						// the current page.
						if (list.size() != 10 || GlobalUtilFactory.getGlobalUtil().isLoadHistory) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			localHistoryMmsg = null;
		}
		return localHistoryMmsg;
	}

	/**
	 * Each raw message goes through onReceiveMsg with the map, so it is parsed like a live message
	 * but collected instead of queued, and onReceiveNMsgListener is notified too. The 20 ms pause
	 * makes a page of 10 take at least about 200 ms. A null or empty list returns null.
	 */
	private Map<String, NMsg> paserHistoryMsg(List<String> list) {
		Map<String, NMsg> localHistoryMmsg = null;
		if (list == null || list.size() == 0) {
			return localHistoryMmsg;
		}
		localHistoryMmsg = new LinkedHashMap<String, NMsg>();
		for (int i = 0, len = list.size(); i < len; i++) {
			onReceiveMsg(list.get(i), localHistoryMmsg);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return localHistoryMmsg;
	}

	/**
	 * Fills and returns the same map it was given, so callers can merge several row lists into one
	 * map.
	 */
	private Map<String, NMsg> parseLocalHistoryMsgs(List<JSONObject> list, Map<String, NMsg> localHistoryMmsg) {
		if (null != list) {
			NtLog.i_logic("parseLocalHistoryMsgs  数据库获取数据: " + list.size());
			for (JSONObject jso : list) {
				NtLog.i_logic("本地历史消息  数据库获取数据: " + jso.toString());
				paserLocalHistoryMsg(jso, localHistoryMmsg);
			}
		}
		return localHistoryMmsg;
	}

	/**
	 * Rebuilds one database row. Rows with superMsgType 2 come from the other side and are parsed
	 * by paserReceiveMsg into the map; since the map is non-null, the template filter does not
	 * apply. Other rows are rebuilt here, and types 17 and 15 from the local side are dropped.
	 */
	private void paserLocalHistoryMsg(JSONObject jso, Map<String, NMsg> map) {
		if (jso == null) {
			return;
		}
		NMsg nmsg = null;
		String msgType_str = jso.optString("msgType", "");
		String msgContent = jso.optString("msgContent", "");
		String msgId = jso.optString("msgId", "");
		String userId = jso.optString("userId", "");
		String toUser = jso.optString("toUsers", "");
		String converID = jso.optString("converId", "");
		String msgTime_str = jso.optString("msgTime", "");
		String superMsgType_str = jso.optString("superMsgType", "");
		// These parses run before the try, so an empty or non-numeric msgType, msgTime or
		// superMsgType throws out of this method to its callers.
		int msgType = Integer.parseInt(msgType_str);
		long msgTime = Long.parseLong(msgTime_str);
		int superMsgType = Integer.parseInt(superMsgType_str);

		JSONObject jso_object;
		try {
			switch (msgType) {
			case 11:// text
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				try {
					jso_object = new JSONObject(msgContent);
					int sys = jso_object.optInt("sys", -1);
					String message = jso_object.optString("message", "");
					nmsg = new NMsg();
					nmsg.msgType = 11;
					nmsg.superMsgType = superMsgType;
					// Reverses the NPhoneEmoji.encode applied when outgoing text was created.
					nmsg.msgContent = NPhoneEmoji.decode(message.toString());
					nmsg.msgID = msgId;
					nmsg.sys = sys;
					nmsg.converID = converID;
					nmsg.msgTime = msgTime;
					findMsgsendStatus(nmsg, jso_object);
					map.put(nmsg.msgID, nmsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 17:
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				break;
			case 12:
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				try {
					nmsg = new NMsg();
					nmsg.msgType = 12;
					jso_object = new JSONObject(msgContent);
					nmsg.msgID = msgId;
					nmsg.picName = jso_object.optString("message");
					nmsg.msgContent = nmsg.picName;
					nmsg.thumbPath = jso_object.optString("picthumbpath");
					nmsg.thumbUrl = jso_object.optString("url");
					nmsg.sourceUrl = jso_object.optString("sourceurl");
					nmsg.filePath = jso_object.optString("picpath");
					nmsg.filesize = jso_object.optString("size");
					nmsg.sys = jso_object.optInt("sys");
					nmsg.superMsgType = superMsgType;
					nmsg.converID = converID;
					nmsg.msgTime = msgTime;
					findMsgsendStatus(nmsg, jso_object);
					map.put(nmsg.msgID, nmsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				try {
					nmsg = new NMsg();
					nmsg.msgType = 13;
					jso_object = new JSONObject(msgContent);
					nmsg.msgID = msgId;
					nmsg.picName = jso_object.optString("message");
					nmsg.msgContent = nmsg.picName;
					nmsg.thumbPath = jso_object.optString("path");
					nmsg.thumbUrl = jso_object.optString("url");
					nmsg.sourceUrl = jso_object.optString("sourceurl");
					nmsg.filePath = jso_object.optString("picpath");
					nmsg.filesize = jso_object.optString("size");
					nmsg.duration = jso_object.optInt("duration");
					nmsg.sys = jso_object.optInt("sys");
					nmsg.superMsgType = superMsgType;
					nmsg.converID = converID;
					nmsg.msgTime = msgTime;
					findMsgsendStatus(nmsg, jso_object);
					map.put(nmsg.msgID, nmsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 14:
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				try {
					jso_object = new JSONObject(msgContent);
					nmsg = new NMsg();
					nmsg.thumbUrl = jso_object.optString("url");
					nmsg.picPath = jso_object.optString("picPath");
					nmsg.msgID = msgId;
					nmsg.msgType = 14;
					nmsg.videoPath = jso_object.optString("videoPath", "");
					nmsg.videoUrl = jso_object.optString("sourceurl");
					findMsgsendStatus(nmsg, jso_object);
					nmsg.converID = converID;
					nmsg.superMsgType = superMsgType;
					nmsg.msgTime = msgTime;
					nmsg.sys = jso_object.optInt("sys", -1);
					map.put(nmsg.msgID, nmsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 15:
				if (2 == superMsgType) {
					paserReceiveMsg(map, jso);
					return;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSendStatus(final String msgID) {
		if (!TextUtils.isEmpty(msgID) && !msgID.contains("pre")) {
			NMsg msg = sendingMap.get(msgID);
			NtLog.i_logic("UI  发送消息回执:  sendingMap 大小 " + sendingMap.size());
			if (msg != null) {

				NtLog.i_logic("UI  发送消息回执:  更改发送消息状态 msgId " + msgID + "  conetent = " + msg.msgContent);
				NMsg nMsg = msg;
				nMsg.sendStatus = 1;
				SDKCoreManager.getInstance().updateMsgStatus(msgID, nMsg.sendStatus);
				sendingMap.remove(msgID);
				if (nChatUICoreListener != null) {
					NtLog.i_logic("UI  发送消息回执:  sendingMap 大小111 " + sendingMap.size());
					nChatUICoreListener.notifySendStatus(sendingMap.size() == 0 ? false : true);
				}
				if (null != resultListener && msg.msgType == 11) {
					resultListener.onSendMsgResult(true, msg.msgContent);
				}
				addMsgQuenu(nMsg);
			} else {
				NtLog.e_logic("UI  发送消息回执:  更改发送消息状态 未查到该条消息 +msgid = " + msgID);
				// When the id is no longer in sendingMap, e.g. after changeMsgStatus cleared it, a
				// displayed non-system message shown as failed is flipped back to sent, and the
				// database row is updated in every case.
				NMsg nmChatUIMsg = tempMap.get(msgID);
				if (nmChatUIMsg != null && nmChatUIMsg.sendStatus == 2 && nmChatUIMsg.superMsgType != 0) {
					nmChatUIMsg.sendStatus = 1;
					nChatUICoreListener.refreshListView();
				}
				NDbManger.getInstance().getNDBHelper().upDateMsg(msgID, 1);
			}
		}
	}

	/**
	 * Fails every pending send: status-0 messages become 2, are re-queued and persisted, and text
	 * messages report failure. Clearing sendingMap afterwards means later acknowledgements take
	 * the else branch of onSendStatus.
	 */
	public void changeMsgStatus() {
		for (Map.Entry<String, NMsg> entry : sendingMap.entrySet()) {
			NMsg msg = entry.getValue();
			if (msg.sendStatus == 0) {
				msg.sendStatus = 2;
				addMsgQuenu(msg);
				SDKCoreManager.getInstance().updateMsgStatus(msg.msgID, msg.sendStatus);
				if (null != resultListener && msg.msgType == 11) {
					resultListener.onSendMsgResult(false, msg.msgContent);
				}
			}
		}
		sendingMap.clear();
	}

	/**
	 * 获取商品信息
	 * @param goodsId 商品id
	 */
	public void getGoodsInfo(final String goodsId) {
		// Fetches on a pool thread and calls showGoods on that same thread, not on the UI thread.
		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			public void run() {
				String goodinfo = SDKCoreManager.getInstance().getGoodInfo(goodsId);
				if (nChatUICoreListener != null) {
					nChatUICoreListener.showGoods(goodinfo);
				}
			}
		});
	}

	@Override
	public void onFastQuestion(String msg) {
		JSONObject jso;

		try {
			NtLog.i_ui("常见问题，msg=" + msg);
			jso = new JSONObject(msg).getJSONObject("body");

			String id = jso.optString("groupId", "");
			String name = jso.optString("groupName", "");
			int num = jso.optInt("groupId", 0);
			String creater = jso.optString("creater", "");
			long createTime = jso.optLong("createdTime", 0);
			String updater = jso.optString("updater", "");
			long updateTime = jso.optLong("updateTime", 0);
		} catch (Exception e) {
		}

	}

	/**
	 * 邀请评价
	 */
	@Override
	public void onInviteConversationEvaluation(String str) {
		// Forwards only the conversation id to the UI; a body that fails to parse is ignored
		// silently.
		JSONObject jso_infor;
		try {
			jso_infor = new JSONObject(str).getJSONObject("body");

			String converid = jso_infor.optString("converid", "");

			if (null != nChatUICoreListener) {
				nChatUICoreListener.onNotifyInviteEvaluate(converid);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 系统返回的评价消息
	 * 
	 * @param str
	 */
	@Override
	public void onSystemMessage(String str) {
		JSONObject jso_infor;
		JSONObject jso_object;
		try {
			jso_infor = new JSONObject(str).getJSONObject("body");
			NtLog.i_ui("提交评价消息返回数据 = " + str);
			String messageid = jso_infor.optString("messageid", "");
			String converid = jso_infor.optString("converid", "");
			int errortype = jso_infor.optInt("errortype", 1);// 错误码
			long createTime = jso_infor.optLong("createat", 0);
			int fromtype = jso_infor.optInt("fromtype", 0);

			int msgtype = jso_infor.optInt("msgtype", 1);// 消息类型
			if (1 == msgtype) {
				JSONArray array_object = jso_infor.optJSONObject("message").optJSONArray("summary");
				for (int i = 0, len = array_object.length(); i < len; i++) {
					jso_object = array_object.getJSONObject(i);
					String id = jso_object.optString("id", "");
					String content = jso_object.optString("content", "");
				}
			} else if (2 == msgtype) {
			} else if (3 == msgtype) {
				// The message value may be a string or an object; its string form is checked for
				// "result", and only results for the current conversation reach the UI, with
				// errortype as the code (default 1). A missing message throws and is swallowed.
				String msg = jso_infor.opt("message").toString();
				if (!msg.contains("result") && converid.equals(GlobalUtilFactory.getGlobalUtil().converId)) {
					jso_infor.optString("message", "");
					nChatUICoreListener.onNotifyEvaluatedResult(errortype, msg, MsgUtils.getMsgTime());
				} else {
					jso_object = jso_infor.optJSONObject("message");
					String result = jso_object.optString("result", "");
					String remark = jso_object.optString("remark", "");
				}
			} else if (19 == msgtype) {
				try {
					jso_object = jso_infor.optJSONObject("message");
				} catch (Exception e) {
					jso_infor.optString("message", "");
				}
			}

		} catch (Exception e) {
		}
	}

	public void exitConversation(String converid) {
		SDKCoreManager.getInstance().exitConversation(converid);
	}

	public void exitQueue(int reason) {
		SDKCoreManager.getInstance().exitQueue(reason);
	}

	public void leaveConversation(String converid) {
		SDKCoreManager.getInstance().leaveConversation(converid);
	}

	public void joinConversation(String converid, int converContinued) {
		SDKCoreManager.getInstance().joinConversation(converid, converContinued);
	}

	/**
	 * 发送预知消息
	 * 
	 * @param msg
	 */
	public void sendPredictMsg(String msg) {
		SDKCoreManager.getInstance().predicMsg(msg);
	}

	public void getUserInfo() {
		SDKCoreManager.getInstance().getUser();
	}

	/***
	 * 获取坐席会话列表
	 * @param userid
	 *            坐席ntid
	 */
	public void getUserInfoList(String userid) {
		SDKCoreManager.getInstance().getUserConversation(userid);
	}

	/***
	 * 获取历史会话列表
	 * @param page 页码
	 * @param pageSize  每页大小(会话条数)
	 * @param userid
	 */
	public void getUserHistoryConversation(int page, int pageSize, String userid) {
		SDKCoreManager.getInstance().getUserHistoryConversions(page, pageSize, userid);
	}


	/**
	 * 提交摘要
	 */
	public void sendSummary(String converid, RemoteSummaryConversation.NtSummary...summarys) {
		SDKCoreManager.getInstance().sendSummary(converid, summarys);
	}

	/**
	 * 留言
	 * 
	 * @param msg
	 */
	public void sendLeaveMsg(String msg) {
		SDKCoreManager.getInstance().sendLeaveMsg(msg);
	}

	/**
	 * 获取常见问题
	 */
	public void getFastQuestion(String filter, String filterType) {
		SDKCoreManager.getInstance().getFastQuestion(filter, filterType);

	}

	@Override
	public void onUserHistoryConversations(String msg) {
		JSONObject jso;
		try {
			jso = new JSONObject(msg).getJSONObject("body");
			String callbackid = jso.optString("callbackid", "");
			String userid = jso.optString("userid", "");
			JSONArray arry = jso.optJSONArray("historyConversations");
		} catch (Exception e) {
		}
	}

	@Override
	public void onGetGroupListResult(String msg) {
		JSONObject jso;
		try {
			jso = new JSONObject(msg).getJSONObject("body");
			JSONArray arry = jso.optJSONArray("groups");
			for (int i = 0, len = arry.length(); i < len; i++) {
				JSONObject jso_info = arry.getJSONObject(i);
				String groupid = jso_info.optString("groupId", "");
				String groupname = jso_info.optString("groupName", "");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onGetGroupUsersResult(String msg) {
		JSONObject jso;
		try {
			jso = new JSONObject(msg).getJSONObject("body");
			String id = jso.optString("groupid");
			String type = jso.optString("type", "");
			JSONArray arry = jso.optJSONArray("users");
			for (int i = 0, len = arry.length(); i < len; i++) {
				JSONObject jso_info = arry.optJSONObject(i);
				int level = jso_info.optInt("level");
				String showname = jso_info.optString("showname", "");
				int status = jso_info.optInt("status");
				String ntid = jso_info.optString("userId", "");
				String username = jso_info.optString("username");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 协作
	 */
	public void sendConversationAssociate(String converid, String taskid, String starnid, int cooptype, String starname,
			NConversationAssociate.NCooperateTargets... targets) {
		SDKCoreManager.getInstance().sendConversationAssociate(converid, taskid, starnid, cooptype, starname, targets);
	}

	/**
	 * 协作结果
	 */
	public void sendConversationAssociateResult(String converid, int operation, String taskid, int cooptype,
			String content) {
		SDKCoreManager.getInstance().sendConversationAssociateResult(converid, operation, taskid, cooptype, content);
	}

	/**
	 * 协作消息
	 */
	@Override
	public void onConversationCooperate(String msg) {
		// Handles a transfer request: if the source id is this user's ntid the UI gets the result
		// of its own request, otherwise a tip naming the requester. expiretime is divided by 1000
		// with integer division, e.g. 30000 gives 30 and 1500 gives 1. A body without source
		// throws and is logged.
		JSONObject jso;
		try {
			jso = new JSONObject(msg).getJSONObject("body");
			int cooptype = jso.optInt("cooptype", 1);
			String taskid = jso.optString("taskid", "");
			String converid = jso.optString("converid", "");
			String vistorname = jso.optString("vistorname", "");
			String content = jso.optString("description", "");
			long starttime = jso.optLong("starttime", 0);
			int expiretime = jso.optInt("expiretime");
			JSONObject jsosource = jso.optJSONObject("source");
			String id = jsosource.optString("id");
			String nickname = jsosource.optString("nickname");
			String showname = jsosource.optString("showname");
			String portrait = jsosource.optString("vistorPortrait");
			if (null != nChatUICoreListener) {
				if (id.equals(SDKCoreManager.getInstance().getNtid())) {
					nChatUICoreListener.sendTransferResult(expiretime / 1000, taskid);
				} else {
					nChatUICoreListener.onShowTransferTip(showname, expiretime / 1000, taskid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 协作结果消息
	 */
	@Override
	public void onConversationCooperateResult(String msg) {
		JSONObject jso;
		try {
			NtLog.i_logic("转接客服 :" + msg);
			jso = new JSONObject(msg).getJSONObject("body");
			int cooptype = jso.optInt("cooptype", 1);
			String converid = jso.optString("converid", "");
			int operation = jso.optInt("operation");
			String description = jso.optString("description");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取配置信息
	 */
	public void getSettingsInfo(String appkey) {
		SDKCoreManager.getInstance().getChatWinSettings(appkey);
	}

	/**
	 * Always asks the core, so it returns the core's current manager rather than the cached field;
	 * callbacks that use the field refresh it through this first.
	 */
	public NConversationManager getCurrenctConversationManager() {
		return SDKCoreManager.getInstance().getCurrenctConversationManager();
	}

	@Override
	public void onRequestingKf() {
		if (null != nChatUICoreListener && GlobalUtilFactory.getGlobalUtil().clientType == 2) {
			nChatUICoreListener.onNotifyConversationInfo(GlobalUtilFactory.appContext.getResources().getString(
					R.string.xn_sdk_kefuname), -1, -1);
		}
	}

	@Override
	public void onLeaveMsgInfo(String appkey, String templateid, int leaveuseable, int is_notice_kf,
			String notice_content, String nt_user_name, List<LeaveMsgSettingBody> list_leave_msg_ui) {
		currenctConversationManager = getCurrenctConversationManager();
		if (currenctConversationManager != null) {
			currenctConversationManager.isNotice = is_notice_kf;
			currenctConversationManager.appkey = appkey;
			currenctConversationManager.templateid = templateid;
			currenctConversationManager.leaveuseable = leaveuseable;
			currenctConversationManager.noticeContent = notice_content;
			currenctConversationManager.kfname = nt_user_name;
			currenctConversationManager.leaveMsgSettingList = list_leave_msg_ui;
		}
	}

	@Override
	public void loginIM(NtalkerCoreCallback callBack) {
		// The callback is stored before the login starts so onIMStatus can report it; calling
		// again before a result replaces the earlier callback, which is then never called.
		iMCallback = callBack;
		SDKCoreManager.getInstance().autoLoginIM();
	}
	

	/**
	 * 启动会话
	 */
	public void requestWaiter() {
		SDKCoreManager.getInstance().startChat();
	}

	public void requestWaiter(NtalkerCoreCallback callBack) {
		// The callback is stored before startChat so whichever of onConversationInformation or
		// onQueueInformation comes first can report to it.
		requestKFCallback = callBack;
		SDKCoreManager.getInstance().startChat();
	}

	public int init(Context context, GlobalConfig globalConfig,
			NtalkerCoreCallback nTalkerCoreCallback) {
		// The application context is kept rather than the caller's context, so nContext does not
		// hold on to an activity; the local config is then loaded on a pool thread after core
		// init, and the core's code is returned.
		nContext = context.getApplicationContext();
		initSkin(context);
		int initflag = SDKCoreManager.getInstance().init(context,
				globalConfig, nTalkerCoreCallback);
		getLocalConfig();// 获取个性化配置信息
		return initflag;
	}

	public void init4app(Context context, GlobalConfig globalConfig) {
		// Unlike init, this sets no nContext and loads no local config, so paths that read
		// nContext still need init.
		initSkin(context);
		SDKCoreManager.getInstance().init4app(context, globalConfig);
	}

	public void initSkin(Context context) {
		a.e().a(context);// 初始化皮肤库
		setUpSkinFile(context);
		a.e().a((e) null);
		c.a(true);
		c.b(true);
	}

	// 将assets中skin目录下的皮肤文件复制出来
	private void setUpSkinFile(Context context) {
		try {
			// Walks each entry under the assets folder "skin", copying it only when no file of
			// that name exists yet; an IOException while listing is logged and the loop is
			// skipped.
			String[] list = context.getAssets().list("skin");
			for (String s : list) {
				File base = b.a(context);
				File file = new File(base, s);
				a.e().d(s);
				a.e().c(s);
				if (!file.exists()) { // 不存在就copy
					b.a(context, s, b.a(context));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销毁 SDK Core
	 */
	public int destroyNSDK() {
		int code = -1000;
		code = SDKCoreManager.getInstance().destroyNSDK();
		return code;
	}

	public int login(final String user, String callbackid, NtalkerCoreCallback callBack) {
		int code = -1000;
		code = SDKCoreManager.getInstance().login(user, callbackid, callBack);
		return code;
	}

	public int logout() {
		int code = -1000;
		code = SDKCoreManager.getInstance().logout();
		return code;
	}

	public int startTrail(final TrailCollector... trailbody) {
		// Returns 0 at once; the trail is sent later on a pool thread, and its result is not
		// reported.
		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			public void run() {
				SDKCoreManager.getInstance().startAction(TrailType.none, trailbody);
			}
		});
		return 0;
	}

	@Override
	public int startPushTrail(final TrailCollector... trailbody) {
		// After sending the push trail, push info is reported only while the stored
		// UPLOAD_PUSH_ENABLE flag is 0, which is also its default when never set.
		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			public void run() {
				NtConfigDbHelper nUtils1 = new NtConfigDbHelper(ConfigDBKeyName.UPLOAD_PUSH);
				SDKCoreManager.getInstance().startAction(TrailType.push, trailbody);
				int upload = nUtils1.getInt("UPLOAD_PUSH_ENABLE", 0);
				if (upload == 0) {
					if (PushManagerFactory.getInstance() != null) {
						String ntalkerId = XNAccountManager.getInstance().getNtid();
						PushManagerFactory.getInstance().reportPushInfo(ntalkerId, PushType.jpush,
								"android");
					}
				}
			}
		});
		return 0;
	}

	@Override
	public void getHyperMsg(String str) { // 超媒体交互
		// A string containing "http" goes to the hyper listener when one is set. Otherwise an
		// intent is built from the package name: "leavemsg" selects the leave action, and any
		// other string selects the explore action with the string as an extra. The intent is only
		// handed to the UI listener, not started here.
		NtLog.i_logic("UI  超媒体交互  内容 = " + str);
		Intent intent = null;
		if (null != _OnHyperMsgListener && str.contains("http")) {
			_OnHyperMsgListener.OnOpenHyperUrl(str);
		} else {
			Context context = GlobalUtilFactory.appContext;
			String packageName = context.getPackageName();
			intent = new Intent();
			if (str.equals("leavemsg")) {
				intent.setAction(packageName + ".leaveactivity");
			} else {
				intent.setAction(packageName + ".exploreactivity");
				intent.putExtra("urlintextmsg", str);
			}
			if (null != nChatUICoreListener) {
				nChatUICoreListener.onNotifyOpenHyperPage(intent);
			}
		}
	}

	@Override
	public void sendHyperText(String content) {
		// Hyper text is sent as ordinary text with a fresh message id.
		sendTextMsg(content);
	}

	@Override
	public void onRobotSwitchResult(String msg) {
		// Rewrites the result as a type-10 message envelope with the reason as its text and feeds
		// it through onReceiveMsg, so visitor clients see the failure tip. optString on the nested
		// msgContent object yields its JSON text, which paserReceiveMsg parses back. Like any live
		// message, it is dropped when the body's converId does not start with the current
		// templateId.
		try {
			NtLog.i_logic("转人工结果str=" + msg);
			JSONObject jso_infor = new JSONObject(msg).getJSONObject("body");
			JSONObject jso = new JSONObject();
			jso.put("message", jso_infor.optString("reason", ""));
			jso_infor.put("msgType", 10);
			jso_infor.put("msgContent", jso);
			onReceiveMsg(jso_infor.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------push----------------------------------
	@Override
	public void initNtPush(Context context, PushType pushType) {
		// Without a push manager nothing is recorded, not even the push type.
		try {
			if (PushManagerFactory.getInstance() == null) {
				NtLog.e_logic("初始化push失败");
				return;
			}
			GlobalUtilFactory.pushType = pushType.toString();
			PushManagerFactory.getInstance().initPush(context);
			NtLog.i_logic("初始化push成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPushEnable(boolean isenable) {
		try {
			if (PushManagerFactory.getInstance() == null) {
				return;
			}
			// The flag is stored before resuming or stopping, so checkPushEnable reflects the new
			// choice even if the push call throws.
			GlobalUtilFactory.pushEnable = isenable;
			if (isenable) {
				PushManagerFactory.getInstance().resumePush(GlobalUtilFactory.appContext);
			} else {
				PushManagerFactory.getInstance().stopPush(GlobalUtilFactory.appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivePushMessage(Bundle bundle) {
		// Incoming push payloads are passed on only while push is enabled and a push manager
		// exists.
		if (GlobalUtilFactory.checkPushEnable() && PushManagerFactory.getInstance() != null) {
			PushManagerFactory.getInstance().onReceivePushMessage(bundle);
		}
	}

	public void saveLocalConfig(LocalConfig localConfig) {
		// A null config is ignored; otherwise the flag is kept in memory and in the config store,
		// where getLocalConfig reads it back at the next init, and the list is redrawn.
		if (localConfig != null) {
			boolean isShowKFName = localConfig.isShowKFName;
			GlobalUtilFactory.getGlobalUtil().isShowKFName = isShowKFName;
			NtConfigDbHelper nUtils = new NtConfigDbHelper(ConfigDBKeyName.localConfig);
			nUtils.putBoolean("isShowKFName", isShowKFName);
			if (nChatUICoreListener != null) {
				nChatUICoreListener.refreshListView();
			}
			NtLog.i_logic("显示客服名字 " + isShowKFName);
		}
	}

	public void getLocalConfig() {
		// Runs on a pool thread, so the flag may still hold its old value right after init
		// returns; a missing stored value gives false.
		NtThreadPools.getInstance().getThread().execute(new Runnable() {
			public void run() {
				NtConfigDbHelper nUtils = new NtConfigDbHelper(ConfigDBKeyName.localConfig);
				boolean isShowKFName = nUtils.getBoolean("isShowKFName", false);
				// initSDK 失败（如 siteId 为空）时没有 GlobalUtil
				if (GlobalUtilFactory.getGlobalUtil() == null) return;
				GlobalUtilFactory.getGlobalUtil().isShowKFName = isShowKFName;
				NtLog.i_logic("显示客服名字 22" + GlobalUtilFactory.getGlobalUtil().isShowKFName);
			}
		});
	}

	/**
	 * Per-message watcher registered by postFileACK. Each run looks the message up in msgList
	 * under the shared lock: a settled status unregisters it, while a pending one older than
	 * msgTimeout is marked failed, persisted and refreshed with mode 4 before unregistering.
	 * Example: msgTime t checked at t + 31000 exceeds 30000 and fails.
	 */
	private class MsgSendstatusRunnable implements Runnable {

		/**
		 * The NMsg built by the send method; its msgID and msgTime are what each run compares
		 * against the displayed list.
		 */
		NMsg newmsg;

		public MsgSendstatusRunnable(NMsg newmsg) {
			this.newmsg = newmsg;
		}

		@Override
		public void run() {
			boolean found = false;
			synchronized (NSDKMsgUtils.this) {
				for (NMsg msg : msgList) {
					if (msg.msgID == newmsg.msgID) {
						found = true;
						if (msg.sendStatus != 0) { // 该消息发送完成了
							GlobalTimer.getInstance().removeRunable(this);
						} else {
							// 该消息未发送成功
							long startTime = newmsg.msgTime;
							if (MsgUtils.getMsgTime() - startTime > msgTimeout) {
								// 超时
								msg.sendStatus = 2;
								SDKCoreManager.getInstance().updateMsgStatus(msg.msgID, msg.sendStatus);
								if (nChatUICoreListener != null) {
									nChatUICoreListener.onNotifyFreshListview(msgList, null, 4);
								}
								GlobalTimer.getInstance().removeRunable(this);
							}
						}
					}
				}
			}
			// A message that is not in the list ends the task once it is done or timed out.
			if (!found && (newmsg.sendStatus != 0 || MsgUtils.getMsgTime() - newmsg.msgTime > msgTimeout)) {
				GlobalTimer.getInstance().removeRunable(this);
			}
		}
	}


}
