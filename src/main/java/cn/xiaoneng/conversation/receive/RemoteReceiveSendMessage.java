/*
 * Turns a JSON description of a sent message into the fields of a BaseMsg and returns the string
 * that getMsg4DB builds from them, or "" when GlobalUtil is missing or any step throws. The
 * message type picks which JSON object is built and stored in message: text, picture, audio, file,
 * hypermedia, or a generic fallback. For hypermedia, the request parameters are rewritten with
 * local values and the HTML is fetched over HTTP GET. That HTML is kept in a static map shared by
 * all instances, so later messages with the same xn_cmtid value reuse it.
 */
package cn.xiaoneng.conversation.receive;

import android.text.TextUtils;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.conversation.msgutil.BaseMsg;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteReceiveSendMessage extends BaseMsg {
	private JSONObject jo = null;
	private boolean isHistoryMsg = false;
	/**
	 * Cache of hypermedia HTML keyed by the xn_cmtid parameter value; static, so it outlives each
	 * parsed message and is shared across instances.
	 */
	private static Map<String, String> htmlmap = new HashMap<String, String>();
	
	/**
	 * Fills converid, messageid, createat, msgtype, templateId and message before calling
	 * getMsg4DB; a missing "params" object on type 15 or any JSON error lands in the outer catch
	 * and yields "".
	 */
	public String parseSendMessageJson(JSONObject jsonObject) {
		
		String msg = "";
		// 获取实例
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		NConversationManager cm=SDKCoreManager.getInstance().getCurrenctConversationManager();
		// 如果globalUtil为空，返回
		if (globalUtil == null) {
			return msg;
		}
		try {

			this.converid = jsonObject.optString("converid", "");
			this.messageid = jsonObject.optString("messageid", "");
			this.createat = jsonObject.optLong("createat", 0);
			// A payload without msgtype is treated as 11 and takes the text branch.
			this.msgtype = jsonObject.optInt("msgtype", 11);
			// sys is fixed at 0 here, so every branch that tests it adds sendstatus 1.
			this.status_msg = 1;
			this.sys=0;
			
			final int clientType =globalUtil.clientType;
			if (msgtype == 11) {
				JSONObject jon = new JSONObject();
				jon.put("message", jsonObject.optString("message", ""));
				jon.put("sys", this.sys);
				jon.put("usertype", clientType);
				// body carries the whole input JSON as a string, so the original payload travels
				// with the rebuilt message.
				jon.put("body", jsonObject.toString());

				if (this.sys==0) {
					jon.put("sendstatus", 1);// 消息发送中
				}
				
				message = jon.toString();
				
			} else if (msgtype == 12) {
				JSONObject jon = new JSONObject();
				jon.put("message", jsonObject.optString("message", ""));
				jon.put("url", jsonObject.optString("url"));
				// Local paths are the configured directory with the message string appended
				// directly, no separator added.
				jon.put("picthumbpath", globalUtil.picthumbdir + jsonObject.optString("message", ""));
				jon.put("sourceurl", jsonObject.optString("sourceurl"));
				jon.put("picpath", globalUtil.picdir + jsonObject.optString("message", ""));
				jon.put("size", jsonObject.optString("size"));
				jon.put("extension", jsonObject.opt("extension"));
				jon.put("sys", this.sys);
				if (this.sys==0) {
					jon.put("sendstatus", 1);// 消息发送中
				}
				jon.put("body", jsonObject.toString());
				jon.put("usertype", clientType);

				message = jon.toString();

			} else if (msgtype == 13) {
				JSONObject jon = new JSONObject();
				jon.put("message", jsonObject.optString("message", ""));
				// Unlike pictures and files, the audio url is taken from sourceurl.
				jon.put("url", jsonObject.optString("sourceurl"));
				jon.put("path", globalUtil.audiodir + jsonObject.optString("message", ""));
				jon.put("size", jsonObject.optString("size"));
				jon.put("duration", jsonObject.optInt("duration"));
				jon.put("sys", this.sys);
				if (this.sys==0) {
					jon.put("sendstatus", 1);// 消息发送中
				}
				jon.put("body", jsonObject.toString());
				jon.put("usertype", clientType);

				message = jon.toString();
			} else if (msgtype == 14) {

			} else if (msgtype == 15) {
				String hyperhtml = "";
				JSONObject jon = new JSONObject();
				jon.put("message", jsonObject.optString("message", ""));
				String hyperServer="";
				StringBuilder params = new StringBuilder();
				String url = "";

				// getJSONObject throws when params is absent, which aborts the whole parse through
				// the outer catch.
				JSONObject paramsObject = jsonObject.getJSONObject("params");

				// xn_cmtid 的值用作超媒体页面缓存的键
				String userIdValue = "";
				// If params has no keys, hyperServer stays "" and the URL starts with
				// "/magicbox/index?".
				for (Iterator<?> it = paramsObject.keys(); it.hasNext();) {
					hyperServer = (String) NServersManager.getInstance().getServer().get("magicServer");
					String key = String.valueOf(it.next());

					String value;
					value = paramsObject.getString(key);

					// Listed keys are overwritten with local values; xn_cmtid keeps the server
					// value but is remembered as the cache key, and any other key passes through
					// unchanged.
					if (key.equals("xn_siteid")) {
						value = GlobalUtilFactory.siteId;
					} else if (key.equals("xn_version")) {
						value = "3.0";
					} else if (key.equals("xn_devicetype")) {
						value = "AndroidApp";
					} else if (key.equals("xn_userrole")) {
						value = "1";
					} else if (key.equals("xn_waiterid")) {
						value = cm.waiterId;
					} else if (key.equals("xn_ntid")) {
						value = SDKCoreManager.getInstance().getNtid();
					} else if (key.equals("xn_cmtid")) {
						userIdValue = value;
					} else if (key.equals("userid")) {
						value = SDKCoreManager.getInstance().getUserId();
					} else {

					}

					// Each pair ends with "&", so hmparams can be appended straight after, e.g.
					// {a:"1"} gives "a=1&hmparams={...}".
					params.append(key).append("=").append(URLEncoder.encode(value)).append("&");


				}
				// hyperdata is copied into a local JSON object that becomes the hmparams value; a
				// null map gives "{}".
				Map<String, String> map = globalUtil.hyperdata;
				JSONObject jo = new JSONObject();
				if(map!=null)
				for(String key:map.keySet()){
					jo.put(key, map.get(key));
				}
				url = hyperServer + "/magicbox/index?" + params + "hmparams=" + jo.toString();
				if(htmlmap!=null&&htmlmap.size()>0){
					for(String key:htmlmap.keySet()){
						if(key.equals(userIdValue)){
							hyperhtml=htmlmap.get(key);
						}
					}
				}
				NtLog.i_logic("超媒体测试，hyper=" + url);
				// A cached entry that is null or empty counts as a miss, so a failed fetch is
				// retried on the next message with the same key.
				if(TextUtils.isEmpty(hyperhtml)){
					Map<String, String> map1=NHttpUitls.getInstance().doGet(url);
					hyperhtml = map1.get("10");
					htmlmap.put(userIdValue, hyperhtml);
				}
				
				// Unlike the other branches, this object carries no sys, usertype, body or
				// sendstatus.
				jon.put("hyperhtml", hyperhtml);
				jon.put("hyperurl", url);
				jon.put("position", jsonObject.optInt("position", 0));

				message = jon.toString();
			} else if(msgtype==17){
                JSONObject jon = new JSONObject();
                jon.put("message", jsonObject.optString("message", ""));
                jon.put("url", jsonObject.optString("url"));
                jon.put("filepath", globalUtil.filedir + jsonObject.optString("message", ""));
                jon.put("size", jsonObject.optString("size"));
                jon.put("extension", jsonObject.opt("extension"));
                jon.put("sys", this.sys);
				jon.put("usertype", clientType);
                if (this.sys==0) {
                    jon.put("sendstatus", 1);// 消息发送中
                }
                jon.put("body", jsonObject.toString());
                message = jon.toString();

            }else

            {
                JSONObject jon = new JSONObject();
                jon.put("message", jsonObject.optString("message", ""));
                jon.put("body", jsonObject.toString());
                jon.put("sys", this.sys);
                jon.put("usertype", clientType);
                if (this.sys==0) {
                    jon.put("sendstatus", 1);// 消息发送中
                }
                message = jon.toString();
            }

			this.superMsgType = 2;
			// templateId 为 converid 最后一个下划线之前的部分
			try {
				// Takes everything before the last underscore, e.g. "kf_1000_123" gives "kf_1000";
				// with no underscore lastIndexOf is -1, substring throws and the global templateId
				// is used instead.
				templateId=converid.substring(0, converid.lastIndexOf("_"));
			} catch (Exception e) {
				templateId=globalUtil.templateId;
			}
			msg = this.getMsg4DB();
		} catch (Exception e) {
			e.printStackTrace();
			msg = "";
		}
		
		return msg;
	}

}
