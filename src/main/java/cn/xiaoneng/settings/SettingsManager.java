/*
 * Fetches chat-window settings, conversation summaries, quick replies and common questions from
 * the servers listed by NServersManager, and posts leave-message content. Each request builds a
 * URL from a server entry such as "setting_server" or "im_http", calls NHttpUitls synchronously,
 * and reads the response text from the entry under key "10". getChatWindowSettings writes the
 * parsed settings into shared GlobalUtil and SDKCoreManager fields and reports them through an
 * NConverCoreListener. It caches the network copy for use when no server map is available. The
 * summary and quick-reply fetchers pass the "data" array to the public parse methods, which map
 * each JSON object onto a bean and fill in defaults for absent keys.
 */
package cn.xiaoneng.settings;

import android.text.TextUtils;

import cn.xiaoneng.conversation.msgutil.LeaveMsgSettingBody;
import cn.xiaoneng.conversation.send.NFastQuestion;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.NConverCoreListener;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
   * @description 有关SDK的一些设置
 */

public class SettingsManager {
	
	/**
	 * Lazily created shared instance. The class has no instance fields, so every call works only
	 * on the shared GlobalUtil, SDKCoreManager and cache state.
	 */
	private static SettingsManager settingsmanager=null;
	
	private SettingsManager(){}
	
	public static SettingsManager getInstance(){
		if (settingsmanager == null) {
			settingsmanager = new SettingsManager();
		}
		return settingsmanager;
	}
	
	/**
	 * Only clears the static reference, so the next getInstance builds a fresh object. Shared
	 * settings already written elsewhere are left as they are.
	 */
	public void destroyInstatnce(){
		if (settingsmanager != null) {
			settingsmanager = null;
		}
	}
	
	/***
	 * @描述 获取聊窗设置信息
	 */
	public void getChatWindowSettings(String msgid,NConverCoreListener converCoreListener){
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		boolean isOnline = globalUtil.checkNetState();
		// When offline the method returns without calling the listener at all, so the caller gets
		// neither onSettingsInfo nor onLeaveMsgInfo.
		if (!isOnline)
			return;
		
		String content;
		boolean isOk;
		// A null server map is the only case that falls back to the local cache. A network request
		// that returns empty text goes straight to loadSettingFail without reading the cache.
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server != null){ // 先访问网络
			String contentUrl = server.get("setting_server") + "/webChat/" + GlobalUtilFactory.siteId + "/sdk";
			Map<String,String> holder = new HashMap<>();
			// The SDK token is sent as the "action" request parameter.
			holder.put("action", SDKCoreManager.getInstance().getToken());
			Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl, holder);
			NtLog.i_ui("聊窗设置，获取设置 result ="+ result.toString() + "   url= " + contentUrl);
			content = result.get("10");
			isOk = true;
		}else{ // 读取本地
			content = new NtConfigDbHelper(ConfigDBKeyName.chatwindowsettings).getString("settingsInfo");
			isOk = false;
		}
		// isOk marks text that came from the network, so only that copy overwrites the cache and a
		// cached copy is never written back to itself.
		if(!TextUtils.isEmpty(content)){
			// 网络获取的设置写入本地缓存
			if(isOk)
				new NtConfigDbHelper(ConfigDBKeyName.chatwindowsettings).putString("settingsInfo",content);
			// A JSONException (for example when "data" or "leaveMsg" is absent) ends parsing.
			// Fields assigned before the failure keep their new values, and the failure path
			// through loadSettingFail fires.
			try {
				JSONObject info = new JSONObject(content);
				JSONObject data = info.getJSONObject("data");
				/* 排队以及留言模版设置begin */
				JSONObject leaveMsgJso = data.getJSONObject("leaveMsg");
				// 获取留言模板的可用状态 非0-可用
				int status = leaveMsgJso.optInt("useable",0);
				// 获取留言的方式
				globalUtil.leaveMsgPlan = leaveMsgJso.optInt("plan",0);
				// 获取留言url
				globalUtil.leaveMsgURL = leaveMsgJso.optString("url","");
				// 获取排队提示开关
				int isNotice = leaveMsgJso.optInt("isNotice", 0);
				String noticeContent = "";
				if(leaveMsgJso.has("noticeContent"))
					noticeContent = leaveMsgJso.optString("noticeContent","");
				String leaveJso = leaveMsgJso.optString("leavejso","");
				// Any non-zero "useable" value, including negative ones, counts as available.
				globalUtil.isAvailableLeavemsg = (status != 0);
				String paramsInfo = leaveMsgJso.toString();
				/**提示输入留言框的条件**/
				if(paramsInfo.contains("params")){
					JSONArray infoArr = leaveMsgJso.getJSONArray("params");
					List<LeaveMsgSettingBody> leaveMsgSettings = new ArrayList<LeaveMsgSettingBody>();
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array, and it is empty for an empty array.
					for(int i=0;i<infoArr.length();i++){
						JSONObject infoJso = infoArr.optJSONObject(i);
						if(infoJso != null){
							LeaveMsgSettingBody leaveMsgBody = new LeaveMsgSettingBody();
							leaveMsgBody.title = infoJso.optString("title","");
							leaveMsgBody.required = infoJso.optInt("isRequired",0);
							leaveMsgBody.show = infoJso.optInt("show",0);
							leaveMsgBody.value = infoJso.optString("value","");
							leaveMsgBody.message = infoJso.optString("message","");
							leaveMsgSettings.add(leaveMsgBody);
						}
					}
					if(converCoreListener != null){
						// onLeaveMsgInfo fires only when a params array was found.
						// globalUtil.templateId is passed through as it is and is not set here.
						converCoreListener.onLeaveMsgInfo(msgid,globalUtil.templateId,status,isNotice,noticeContent,leaveJso,leaveMsgSettings);
					}
				}
				// The server value is inverted before it is stored. For example, "autoconnect"
				// absent or 0 becomes 1, and 2 becomes 0.
				SDKCoreManager.getInstance().autoconnect = data.optInt("autoconnect",0);
				if(SDKCoreManager.getInstance().autoconnect == 0){ // 需要说明，aotoconnect = 0,才是开启自动接入
					SDKCoreManager.getInstance().autoconnect = 1;
				}else{
					SDKCoreManager.getInstance().autoconnect = 0;
				}
				String icon = data.optString("logo","");
				String title = data.optString("name","");
				int enable_evaluate = 0;
				// This is also a substring check over the whole data object. The optJSONObject
				// null check below guards against matches that are not an "sdk" object.
				if(data.toString().contains("sdk")){
					JSONObject sdkInfo = data.optJSONObject("sdk");
					if(sdkInfo != null){
						// Every flag defaults to 1 when its key is missing, so absent keys mean
						// enabled.
						int common_problems = sdkInfo.optInt("common_problems",1);
						int enable_smallVideo = sdkInfo.optInt("enable_smallVideo",1);
						int enable_voiceInfo = sdkInfo.optInt("enable_voiceInfo", 1);
						int enable_face = sdkInfo.optInt("enable_face", 1);
						int enable_picture = sdkInfo.optInt("enable_picture", 1);
						enable_evaluate = sdkInfo.optInt("enable_evaluate", 1);
						int enable_staffservice = sdkInfo.optInt("enable_staffservice", 1);
						int enable_voice_recognition = sdkInfo.optInt("enable_voice_recognition", 1);
						int voice_recognition_position = sdkInfo.optInt("voice_recognition_position", 1);
						// The flags reach GlobalUtil only for clientType 2. enable_evaluate still
						// goes to the listener for any client type, and it stays 0 when no sdk
						// object exists.
						if(globalUtil.clientType == 2){
							globalUtil.enable_evaluate = enable_evaluate;
							globalUtil.enable_face = enable_face;
							globalUtil.enable_picture = enable_picture;
							globalUtil.enable_smallVideo = enable_smallVideo;
							globalUtil.enable_voiceInfo = enable_voiceInfo;
							globalUtil.common_problems = common_problems;
							globalUtil.enable_staffservice = enable_staffservice;
							globalUtil.voice_recognition_position = voice_recognition_position;
							globalUtil.enable_voice_recognition = enable_voice_recognition;
						}
						
					}
				}
				/* 排队以及留言模版设置end */
				if(converCoreListener != null)
					converCoreListener.onSettingsInfo(title,icon,SDKCoreManager.getInstance().autoconnect,enable_evaluate,content);
			}catch (JSONException e) {
				e.printStackTrace();
				loadSettingFail(converCoreListener);
			}
		} else{
			loadSettingFail(converCoreListener);
		}
			
	}
	
	/**
	 * Reports empty title, icon and content with evaluation off. autoconnect keeps its current
	 * value, which a partial parse may already have changed.
	 */
	private void loadSettingFail(NConverCoreListener converCoreListener){
		if(converCoreListener != null)
			converCoreListener.onSettingsInfo("","",SDKCoreManager.getInstance().autoconnect,0,"");
	}
	
	/***
	 * @描述 获取会话小结
	 * */
	public List<NConversationSummary> getSummarys(String buid){
		// Returns null when there is no server map or the body is empty, when "success" is not
		// true or "code" is not 200, or when parsing throws. For example,
		// {"success":true,"code":500} yields null.
		String contentUrl = "";
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server != null){
			contentUrl = server.get("setting_server") + "/summary/" + buid + "/entire";
			Map<String,String> holder = new HashMap<>();
			holder.put("action", SDKCoreManager.getInstance().getToken());
			Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl,holder);
			String content = result.get("10");
			NtLog.i_ui( "summary="+content + "url= " + contentUrl);
			if (!TextUtils.isEmpty(content)){
				try {
					JSONObject  jo = new JSONObject(content);
					int code = jo.optInt("code");
					boolean success = jo.optBoolean("success");
					if(success == true && code == 200){
						JSONArray data_Jsa = jo.optJSONArray("data");
						// A missing "data" array gives null from optJSONArray, so parseSummaryJson
						// also returns null.
						return parseSummaryJson(data_Jsa);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}

	/***
	 * @描述 获取子级会话小结
	 * */
	public List<NConversationSummary> getChildrenSummarys(String buid,String summaryid){
		// Follows the same result rules as getSummarys.
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server == null)
			return null;
		// summaryid is appended to the query string as it is, without encoding.
		String contentUrl = server.get("setting_server") + "/summary/"+buid+"/node?summaryid="+summaryid;
		Map<String,String> holder = new HashMap<>();
		holder.put("action", SDKCoreManager.getInstance().getToken());
		Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl,holder);
		String content = result.get("10");
		if (!TextUtils.isEmpty(content)){
			try {
				JSONObject  jo = new JSONObject(content);
				int code = jo.optInt("code");
				boolean success = jo.optBoolean("success");
				if(success == true && code == 200){
					JSONArray data_Jsa = jo.optJSONArray("data");
					return parseSummaryJson(data_Jsa);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**解析NConversationSummary*/
	public List<NConversationSummary> parseSummaryJson(JSONArray jData){
		// Returns null for null input or a parse failure. An entry without a "children" array
		// gets an empty children string.
		if(jData != null){
			try {
				List<NConversationSummary> summaries = new ArrayList<>();
				for(int i=0;i<jData.length();i++){
					NConversationSummary summary = new NConversationSummary();
					// getJSONObject throws for an entry that is not an object, so the whole list
					// is dropped and null is returned instead of a partial list.
					JSONObject jo = jData.getJSONObject(i);
					summary.children = jo.optString("children","");
					summary.content = jo.optString("content","");
					summary.createdTime = jo.optLong("createdTime",0);
					summary.creater = jo.optString("creater","");
					summary.isCommon = jo.optBoolean("isCommon",false);
					summary.parentid = jo.optString("parentid","");
					// rank and type default to 1 when absent, and times default to 0.
					summary.rank = jo.optInt("rank",1);
					summary.siteid = jo.optString("siteid","");
					summary.startTime = jo.optLong("startTime",0);
					summary.stopTime = jo.optLong("stopTime",0);
					summary.summaryid = jo.optString("summaryid","");
					summary.type = jo.optInt("type",1);
					summary.updatedTime = jo.optLong("updatedTime",0);
					summary.updater = jo.optString("updater","");
					summaries.add(summary);
				}
				return summaries;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	// 获取快捷回复
	public List<NFastResponseBean> getFastRespones(String site_id,String templateid,String userid){
		// Stays null for an empty site_id, a missing server map, an empty body, or a response
		// without success true and code 200. For example, templateid "t1" with an empty userid
		// requests "/fastResponse/<site>?templateid=t1".
		List<NFastResponseBean> fastResponseBeans = null;
		if(TextUtils.isEmpty(site_id)){
			return fastResponseBeans;
		}
		Map<String,String> holder = new HashMap<>();
		String param = "";
		String contentUrl = "";
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server != null){
			String webcontentUrl = server.get("setting_server");
			// When templateid and userid are both set, both are sent as query parameters.
			if(TextUtils.isEmpty(templateid) && TextUtils.isEmpty(userid)) {
				param = "/fastResponse/"+site_id;
			}else if(!TextUtils.isEmpty(templateid) && TextUtils.isEmpty(userid)){
				param = "/fastResponse/"+site_id+"?templateid="+templateid;
			}else if(TextUtils.isEmpty(templateid) && !TextUtils.isEmpty(userid)){
				param = "/fastResponse/"+site_id+"?userid="+userid;
			}else{
				param = "/fastResponse/"+site_id+"?templateid="+templateid+"&userid="+userid;
			}
			contentUrl = webcontentUrl + param;
			holder.put("action", SDKCoreManager.getInstance().getToken());
			Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl, holder);
			String content = result.get("10");
			NtLog.i_ui("fastResponse="+content + "  url= " + webcontentUrl);
			if (!TextUtils.isEmpty(content)){
				try {
					JSONObject  jo = new JSONObject(content);
					int code = jo.optInt("code");
					boolean success = jo.optBoolean("success");
					if(success == true && code == 200){
						JSONArray data_Jsa = jo.optJSONArray("data");
						return parseNFastResponseJson(data_Jsa);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fastResponseBeans;
	}

	// 解析快捷回复分组
	public List<NFastResponseBean> parseNFastResponseJson(JSONArray jData){
		// Returns null for a null array or any exception. A non-object entry makes optJSONObject
		// return null, the following field reads throw, and the whole result becomes null.
		List<NFastResponseBean> fastResponseBeans = null;
		if(jData != null){
			try {
				List<NFastResponseBean> fastResponseBeanList = new ArrayList<>();
				for(int i=0;i<jData.length();i++){
					JSONObject jOneFastResponseBean = jData.optJSONObject(i);
					NFastResponseBean fastResponseBean = new NFastResponseBean();
					// fastResponses is null when the group has no "fastResponses" array.
					fastResponseBean.fastResponses = parseNfFastResponseChildrensJson(jOneFastResponseBean.optJSONArray("fastResponses"));
					fastResponseBean.groupId = jOneFastResponseBean.optString("groupId","");
					fastResponseBean.groupName = jOneFastResponseBean.optString("groupName","");
					fastResponseBean.createrTime = jOneFastResponseBean.optLong("createrTime",0);
					fastResponseBean.level = jOneFastResponseBean.optInt("level",0);
					fastResponseBean.remark = jOneFastResponseBean.optString("remark","");
					fastResponseBean.templateid = jOneFastResponseBean.optString("templateid","");
					fastResponseBean.updater = jOneFastResponseBean.optString("updater","");
					fastResponseBean.updateTime = jOneFastResponseBean.optLong("updateTime",0);
					fastResponseBean.userid = jOneFastResponseBean.optString("userid","");
					fastResponseBeanList.add(fastResponseBean);
				}
				return fastResponseBeanList;
			}catch (Exception e){
			}
		}
		return fastResponseBeans;
	}

	// 解析快捷回复条目
	public List<NFastResponseChildren> parseNfFastResponseChildrensJson(JSONArray jData){
		List<NFastResponseChildren> fastResponseBeanChildrens = null;
		if(jData != null){
			try {
				List<NFastResponseChildren> fastResponseBeanChildrenList = new ArrayList<>();
				for(int i=0;i<jData.length();i++){
					// As with groups, a non-object entry ends parsing and the method returns null.
					JSONObject jOneFastResponseBeanChildren = jData.optJSONObject(i);
					NFastResponseChildren fastResponseChildren = new NFastResponseChildren();
					fastResponseChildren.response = jOneFastResponseBeanChildren.optString("response","");
					fastResponseChildren.type = jOneFastResponseBeanChildren.optInt("type",1);
					fastResponseChildren.createrTime = jOneFastResponseBeanChildren.optLong("createrTime",0);
					fastResponseChildren.groupId = jOneFastResponseBeanChildren.optString("groupId","");
					fastResponseChildren.itemId = jOneFastResponseBeanChildren.optString("itemId","");
					fastResponseChildren.level = jOneFastResponseBeanChildren.optInt("level",0);
					fastResponseChildren.rank = jOneFastResponseBeanChildren.optInt("rank",0);
					fastResponseChildren.siteid = jOneFastResponseBeanChildren.optString("siteid","");
					fastResponseChildren.title = jOneFastResponseBeanChildren.optString("title","");
					fastResponseBeanChildrenList.add(fastResponseChildren);
				}
				return fastResponseBeanChildrenList;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return fastResponseBeanChildrens;
	}

	/***
	 * @描述 获取常见问题
	 * */
	public String getFastQuestion(String templateid, String msgid){
		String content;
		String contentUrl = "";
		String action1 = "fastQuestion";
		NFastQuestion fastQuestion = new NFastQuestion(GlobalUtilFactory.siteId,templateid,msgid);
		String params = fastQuestion.getParam();
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server == null)
			return "";
		// Query parameters come from NFastQuestion. templateid is added only when it is non-empty,
		// and it replaces the URL built just above.
		contentUrl = server.get("im_http") + "/evs/"+ GlobalUtilFactory.siteId +"/storage/" + action1 + "?" + params;
		if(!TextUtils.isEmpty(templateid))
			contentUrl = server.get("im_http") + "/evs/"+ GlobalUtilFactory.siteId +"/storage/" + action1 + "?" + params + "&templateid="+templateid;
		// Unlike the setting_server requests, this GET sends no token parameter.
		Map<String, String> result = NHttpUitls.getInstance().doGet(contentUrl);
		NtLog.i_ui( "常见问题，url = " + contentUrl + "  result= " +result);
		content = result.get("10");
		// Returns the raw response text unparsed, and an empty string when there is no server or
		// no content.
		if (TextUtils.isEmpty(content))
		return "";
		return content;
	}
	
	/***
	 * @描述 通过留言发送内容给服务器
	 * @param result:留言内容参数
	 * */
	public void sendLeaveMsg(String result){
		Map<String, String> server = NServersManager.getInstance().getServer();
		if(server == null)
			return;
		// Posts with action "json" and the caller's text under "param". The response is only
		// logged, so the caller learns nothing of success or failure.
		String contentUrl = server.get("setting_server") + "/leaveMsg/addLeaveMsg/" + GlobalUtilFactory.siteId;
		Map<String,String> params = new HashMap<>();
		params.put("action","json");
		params.put("param",result);
		Map<String, String> paramResult = NHttpUitls.getInstance().doPost(contentUrl,params);
		NtLog.i_ui("留言返回的数据，params = " + paramResult.toString() + ",contentUrl = " + contentUrl + ",result = " + result);
	}
	
}
