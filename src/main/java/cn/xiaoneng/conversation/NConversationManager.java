/*
 * Keeps one mutable conversation state object for each target account, in a static map keyed by
 * that account, so every caller asking for the same account gets the same instance. Callers read
 * and write the public fields directly; they hold the chat window, queue, evaluation,
 * leave-message and agent details. clear() empties the map, so later lookups start new objects.
 */
package cn.xiaoneng.conversation;

import android.text.TextUtils;

import cn.xiaoneng.account.WaiterInfo;
import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.settings.EvaluateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NConversationManager implements Serializable{
    private static final long serialVersionUID = 1L;

    // key=toUser ,value=NConversationManager
    private static Map<String, NConversationManager> coversationMap = new ConcurrentHashMap<String, NConversationManager>();
    /**
     * Returns null for a null or empty account, so callers must check the result; otherwise it
     * returns the stored manager, creating and storing one on the first request.
     */
    public static NConversationManager getConversationManager(String toUser) {
    	NConversationManager manager = null;
    	if(!TextUtils.isEmpty(toUser)){
    		// The get and the put sit in one synchronized block, so two threads asking for the
    		// same new account cannot each create and store a separate manager.
    		synchronized (coversationMap) {
    			manager = coversationMap.get(toUser);
    			if(manager == null){
    				manager = new NConversationManager();
    				coversationMap.put(toUser, manager);
    			}
    		}
    	}
    	return manager;
    }
    
    //清除用户管理器
    public static void clear(){
    	// Managers already handed out keep their state but are no longer reached through the map.
    	coversationMap.clear();
    }
    
	/*标识是否打开新的对话窗口*/
	public int newconver = 1;
	
	/* 标记是否存在跟该用户的会话, <0 没创建,  >=0 已创建*/
	public long lastMsgTime=0;
	
	/*判断在客服拦截模式 如果为1，表示通知开始*/
	public int isNotice;
	/*排队提示内容 (聊窗设置 leaveMsg.noticeContent)*/
	public String noticeContent;
	
    //访客推荐配置数据开始
    public String appkey; //获取配置的appkey
    public String templateid; //获取配置的templateid
    public String settingicon= null;
    public String kfid = null; //获取配置的客服ID
	public String kfname = null; //保存从机器人解析的客服名称
	

	// 当前对话的客服状态
	public int kefustatus = -1;

	public boolean chatWindowOpen = false;
	public int unReadMsgNum = 0;

	// 当前对话对象帐号
	public String toUser;
	
	 // 停留时长后问候语：autoconnect=0，停留多长时间也不问候；autoconnect=123，表示停留123秒后问候
    public int autoconnect = 0;
    
    // 当前对话商家是否开启离线留言
    public int leaveuseable;
    
    public String leaveContentValueTips;
    
    /**
     * Starts null, as does evaluateInfos, while waiterList starts as an empty list, so readers
     * must null-check these two before iterating.
     */
    public List<LeaveMsgSettingBody> leaveMsgSettingList = null;
    
    public int comeToChatWindowNum = 0;
    //是否主动弹出评价
    public boolean initiative_evaluate = false; 
    //是否客服发送完消息之后强制评价
    public boolean enforcement_evaluate = false; 
    /**标识是否评价过 1:评价过  -1:没有评价过*/
    public int evaluated = -1; 
	//评价信息体
	public ArrayList<EvaluateInfo> evaluateInfos = null;

	public String templateName = "";
    /**
     * volatile makes a write from one thread visible to readers on other threads without locking.
     */
    public volatile boolean isTouchVoice;
    
    //客服签名
    public String waiterSignature = "";
    public String waiterIconUrl = "";
    public String waiterId = "";
    public String waitername = "";//保存从机器人解析的名称
    public int waiterType = 1;
    
    public List<WaiterInfo> waiterList = new ArrayList<WaiterInfo>();
    
    //是否排队
    public volatile boolean isQueuing = false;

    
}
