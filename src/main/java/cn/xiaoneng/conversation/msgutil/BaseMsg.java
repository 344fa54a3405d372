/*
 * Builds the JSON strings sent for chat protocol requests: requesting, entering or leaving a
 * conversation, status changes, queue exit, history, prediction, sending a message, evaluation,
 * cooperation and robot switching, plus a flat record for local storage. A caller sets the public
 * fields on an instance and then calls one builder. Most builders wrap a body as {"head", "body"},
 * with the head from getHeader carrying m, the user id, the token and the site id. Several
 * builders read converId, templateId and clientType from the shared GlobalUtil and return the
 * empty string when it is absent. Every builder returns the empty string when an exception occurs.
 */
package cn.xiaoneng.conversation.msgutil;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.send.NConversationAssociate;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMsg {
	public int m = 0;// 消息类型
	/**
	 * A random number below 100000 followed by the creation time in milliseconds. For example 4213
	 * and 1234567 join to "42131234567". It is computed once, when the instance is created.
	 */
	public String requestid = "" + (int) (Math.random() * 100000.0) + System.currentTimeMillis();// 请求id，用于获取comeback校验
	public int sys = -1;// 无文档说明
	public String converid = "";// 队列id
	/**
	 * Taken from MsgUtils when the instance is created, so each new BaseMsg gets a distinct,
	 * increasing id.
	 */
	public String messageid = MsgUtils.getMsgId();// 消息id
	public int msgtype = 11;// 消息类型
	public String message = "";// 消息内容
	public String touser = "";// 发送给对方的帐号
	/**
	 * Local clock at creation, not corrected by the server offset that MsgUtils.getMsgTime
	 * applies.
	 */
	public long createat = System.currentTimeMillis();// 消息时间
	public int status_msg = 0;// 无文档说明
	public String url = "";// 文件消息 用户上传的文件地址
	public String sourceurl = "";// 原文件消息 用户上传的文件地址
	public String size = "";//文件大小
	public int duration = 0;//语音时长
	public String taskid = "";//协同目的id
	public String description = "";//协同等原因
	public String vistorname= "";
	public String callbackid = "ntsdk";//上传文件的时候用来区分是Access上传的文件还是SDK上传的文件
	public String v = "3.0";
	public int superMsgType = -1;
	public int status_user = 1;// 发送消息时用户客户端状态，为数字类型，0-离线，1-在线，2-忙碌
	/**
	 * Copied from siteId when the instance is created, so a later change to siteId does not reach
	 * this field, while getHeader reads siteId again each time it runs.
	 */
	public String target = GlobalUtilFactory.siteId;// 无文档说明 
	public String exterinfo = "";
	public int chatstatus = 1; 
	public String templateId;
	public int joinConversationType = 0; //1：拉黑；2：收藏；3：取消拉黑；4：取消收藏0:未知
	
	public int operation_cooperate;
	public int cooptype = 1;
	/**
	 * May be null; ntCooperate then sends an empty targets array.
	 */
	public NConversationAssociate.NCooperateTargets[] targets_cooperate;
	public String targetid;
	public String targetname;
	public int type_associate = 0;
	
	// 组装请求会话的json字符串
	public String requestChatMsg() {
		// The body depends on clientType. Type 2 sends body type 1 with the visitor's user info,
		// start page and device data. Type 1 sends body type 2 with the target user, conversation
		// and template ids. Any other type sends the head with an empty body.
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			jso.put("head", jsoHead);

			GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
			// This check runs after the head is built but before anything is serialised, so
			// missing settings still give the empty string.
			if(globalUtil == null) {
				return jsonStr;
			}
			if(globalUtil.clientType == 2){
				body.put("type", 1);

				JSONObject jsob = new JSONObject();
				JSONObject jsoExterinfo = new JSONObject();
				JSONObject jsoFromuser = new JSONObject();
				JSONObject jsoStartpage = new JSONObject();
			
				jsob.put("username", SDKCoreManager.getInstance().getUserName());
				jsoFromuser.put("userinfo",jsob);
						
				jsoStartpage.put("url", globalUtil.startPageUrl);
				jsoStartpage.put("pagetitle", globalUtil.startPageTitle);
				jsoStartpage.put("level", level);
				jsoStartpage.put("levelname", levelname);
				jsoStartpage.put("prid", prid);
				jsoFromuser.put("startpage", jsoStartpage);
				
				body.put("requestid", requestid);
				jsoFromuser.put("userid", SDKCoreManager.getInstance().getNtid());
				jsoFromuser.put("chatstatus", chatstatus);
				jsoFromuser.put("type", globalUtil.clientType);
			
				body.put("fromuser", jsoFromuser);
				// A non-empty toUser wins. templateid is sent only when toUser is empty, and
				// neither key is sent when both are empty.
				if(!TextUtils.isEmpty(globalUtil.toUser)){
					body.put("userid",globalUtil.toUser);
				}else if(!TextUtils.isEmpty(globalUtil.templateId)){
					body.put("templateid", globalUtil.templateId);
				}
				
				jsoExterinfo.put("sdk", "v3.0");
				jsoExterinfo.put("imei", globalUtil.getImei());//获取设备唯一标识IMEI
				
				body.put("exterinfo", jsoExterinfo);
			
			}else if(globalUtil.clientType == 1){
				
				body.put("type", 2);
				body.put("userid", globalUtil.toUser);
				
				body.put("converid",globalUtil.converId);
				body.put("templateid",globalUtil.templateId);
			}
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 修改用户状态的json对象 [0:离线; 1:在线; 2:忙碌]
	public String changeUserStatus() {
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			// The body carries only the status, and no shared settings are needed, so this builds
			// even when GlobalUtil is absent.
			body.put("status", status_user);

			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	// 组装和收藏人相关的json字符串【自己是监视者】
	public String operatorConversation() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			// The body carries only the shared conversation id, so the head's m is what tells this
			// request apart from others with the same body.
			body.put("converid", globalUtil.converId);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装拉人参加会话的json字符串
	public String joinConversation() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			body.put("converid", globalUtil.converId);
			// type comes from joinConversationType, which defaults to 0.
			body.put("type", joinConversationType);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装进入队列的json字符串
	public String enterConversation() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			JSONObject jsoFromuser = new JSONObject();

			JSONObject jsoHead = getHeader();
			body.put("converid", globalUtil.converId);
			// usertype and fromuser.type both carry the same clientType.
			body.put("usertype", globalUtil.clientType);
			
			jsoFromuser.put("userid", SDKCoreManager.getInstance().getNtid());
			jsoFromuser.put("chatstatus", chatstatus);
			jsoFromuser.put("type", globalUtil.clientType);
			
			body.put("fromuser", jsoFromuser);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装退出队列的json字符串
	public String exitORleaveConversation() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			// Same body shape as operatorConversation; only the fields on this instance, such as
			// m, make the two requests differ.
			body.put("converid", globalUtil.converId);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装取消排队的json字符串
	public String exitQueue() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			body.put("templateid", globalUtil.templateId);
			// headto stays 0 unless the caller sets it before building.
			body.put("headto", headto);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装获取用户所在队列的json字符串
	public String getuserConversation() {
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			
			JSONObject jsoHead = getHeader();
			// Uses the target field captured when the instance was created rather than GlobalUtil,
			// so there is no null check here.
			body.put("target", target);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装消息预测的json字符串
	public String predictMsg() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if(globalUtil == null) {
			return jsonStr;
		}
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			JSONObject jsoFromuser = new JSONObject();

			JSONObject jsoHead = getHeader();
			
			// 要预测消息的发送方信息
			jsoFromuser.put("userid", SDKCoreManager.getInstance().getNtid());
			// The sender's state goes under "status" from status_user, whereas enterConversation
			// sends chatstatus instead.
			jsoFromuser.put("status", status_user);
			jsoFromuser.put("type", globalUtil.clientType);
			body.put("fromuser", jsoFromuser);
			
			body.put("converid", globalUtil.converId);
			body.put("message", message);
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 存消息到数据库要用的json字符串
	public String getMsg4DB() {
		String jsonStr = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		
		if(globalUtil == null) {
			return jsonStr;
		}else if(superMsgType == 0){
			return jsonStr;
		}
		
		try {
			JSONObject jso = new JSONObject();

			jso.put("msgType", msgtype);
			jso.put("msgContent", message);
			jso.put("userId", SDKCoreManager.getInstance().getNtid());
			
			// For clientType 1 the stored recipient is touser; for any other type it is
			// templateId.
			if(globalUtil.clientType == 1){
				jso.put("toUsers", touser);
			}else{
				jso.put("toUsers", templateId);
			}
			
			jso.put("converId", converid);
			jso.put("msgTime", createat);
			jso.put("msgId", messageid);
			jso.put("fromUser", SDKCoreManager.getInstance().getNtid());
			// superMsgType and msgStatus are stored as strings, and msgStatus is always "1".
			jso.put("superMsgType", superMsgType+"");
			jso.put("msgStatus", String.valueOf(1));
			// The agent id is read from the current conversation manager at build time; it
			// defaults to the empty string.
			NConversationManager manager = SDKCoreManager.getInstance().getCurrenctConversationManager();
			jso.put("waiterId", manager.waiterId);
			NtLog.i_ui("getMsg4DB,jso.toString==" + jso.toString());
			
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	// 组装获取历史消息的json字符串
	public String getHistoryMsg() {
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();

			JSONObject jsoHead = getHeader();
			// Worked cases: page 2 with rp 20 sends both values; page 0 with rp 20 sends only rp;
			// rp 0 sends an empty body whatever page is.
			if (page != 0 && rp != 0) {
				body.put("page", page);
				body.put("rp", rp);
			}
			if (page == 0 && rp != 0) {
				body.put("rp", rp);
			}
			jso.put("head", jsoHead);
			jso.put("body", body);
			jsonStr = jso.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	// 组装消息json字符串
	public String createMsg4Send(){
		String jsonStr = "";
		try{
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			JSONObject jsonob = new JSONObject();
			
			jso.put("head", getHeader());
			
			// Unlike the conversation builders above, this takes converid from this instance, not
			// from GlobalUtil.
			body.put("converid", converid);
			body.put("messageid", messageid);
			body.put("message", message);
			body.put("msgtype", msgtype);
			// sys is always sent as 0, whatever the sys field holds.
			body.put("sys", 0);
			body.put("createat", createat);
			body.put("status", status_msg);
			body.put("url", url);
			body.put("sourceurl", sourceurl);
			body.put("size", size);
			body.put("duration", duration);
			
			jsonob.put("userid", SDKCoreManager.getInstance().getNtid());
			jsonob.put("status", status_user);  //发送消息时用户客户端状态，为数字类型，0-离线，1-在线，2-忙碌
			jsonob.put("type", GlobalUtilFactory.getGlobalUtil().clientType);
			
			body.put("fromuser", jsonob);
			jso.put("body", body);
			
			jsonStr = jso.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	//消息分页参数
	public int page = 0;
	/**
	 * Read by getHistoryMsg, where 0 means the value is not sent.
	 */
	public int rp = 0;

	//从数据库取出的消息需要判断该联系人是否存在
	public int headto = 0;
	
	/**
	 * 组装头部
	 */
	private JSONObject getHeader() throws JSONException {
		// Built fresh for every request, so the token and site id are read at call time. A
		// JSONException passes up to the calling builder's catch.
		JSONObject jso = new JSONObject();
		jso.put("m", m);
		jso.put("u", SDKCoreManager.getInstance().getNtid());
		jso.put("t", SDKCoreManager.getInstance().getToken());
		jso.put("e",GlobalUtilFactory.siteId);
		jso.put("v", v);
		return jso;
	}
	
	/**
	 * Wraps a body built by the caller with the current head; the body is inserted as given.
	 */
	public String ntEvaluation(JSONObject body){
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			jso.put("head", getHeader());
			jso.put("body", body);
			jsonStr = jso.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	public String ntCooperate(){
		String jsonStr = "";
		try{
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			JSONArray targetArray = new JSONArray();
			jso.put("head", getHeader());
			body.put("converid", converid);
			body.put("taskid", taskid);
			body.put("vistorname", vistorname);
			body.put("cooptype", cooptype);
			body.put("description", description);
			if(targets_cooperate != null){
				// Each target becomes an object holding its targetid and type, in array order.
				for(NConversationAssociate.NCooperateTargets tar : targets_cooperate){
					JSONObject jsonob = new JSONObject();
					jsonob.put("targetid", tar.targetid);
					jsonob.put("type", tar.type);
					targetArray.put(jsonob);
				}
			}
			body.put("targets", targetArray);
			jso.put("body", body);
			jsonStr = jso.toString();
		}catch(Exception e){
			
		}
		return jsonStr;
	}
	
	/**
	 * Reports the outcome of a cooperation task through operation_cooperate, alongside its id,
	 * type and description.
	 */
	public String ntCooperateResult(){
		String jsonStr = "";
		try{
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			jso.put("head", getHeader());
			body.put("converid", converid);
			body.put("cooptype", cooptype);
			body.put("taskid", taskid);
			body.put("operation", operation_cooperate);
			body.put("description", description);
			jso.put("body", body);
			jsonStr = jso.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * The parameters rp and page hide the fields of the same names, so the fields are ignored and
	 * both values are always sent, even when they are 0.
	 */
	public String ntGetPengdingConversation(int rp, int page) {
		String jsonStr = "";
		try{
			JSONObject jso = new JSONObject();
			JSONObject body = new JSONObject();
			jso.put("head", getHeader());
			body.put("rp", rp);
			body.put("page", page);
			jso.put("body", body);
			
			jsonStr = jso.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return jsonStr;
	}
	
	/**
	 * Same wrapping as ntEvaluation: the caller supplies the whole body.
	 */
	public String ntRobotSwitch(JSONObject body){
		String jsonStr = "";
		try {
			JSONObject jso = new JSONObject();
			jso.put("head", getHeader());
			jso.put("body", body);
			jsonStr = jso.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	// 起始页信息
	private String level;
	private String levelname;
	private String prid;
	
}
