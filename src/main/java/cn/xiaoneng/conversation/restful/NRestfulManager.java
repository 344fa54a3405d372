/*
 * Singleton that issues REST GET requests against the waiterServer address from NServersManager.
 * The first two calls send the SDK token in an "action" header. One call lists a customer's recent
 * conversation ids. Another pages through a conversation's history, parsing each record with
 * RemoteNotifySendMessage and saving new ones to the local database. Template listing is built
 * from the same server address and handed to TemplateidManager.
 */
package cn.xiaoneng.conversation.restful;

import android.text.TextUtils;

import cn.xiaoneng.conversation.receive.RemoteNotifySendMessage;
import cn.xiaoneng.conversation.restful.templateid.TemplateIdInfo;
import cn.xiaoneng.conversation.restful.templateid.TemplateidManager;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.dbcenter.XNDbHelper;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 獲取會話列表
 *
 */
public class NRestfulManager {

	private static NRestfulManager manager = null;
	private NRestfulManager(){
	}
	/**
	 * Created lazily on first call and reused afterwards.
	 */
	public static NRestfulManager getInstance() {
		if (manager == null) {
			manager = new NRestfulManager();
		}
		return manager;
	}
	/**
	 * Asks for at most 5 conversation ids; returns the "converids" array, or null when the body is
	 * empty, is not JSON, or lacks that key.
	 */
	public JSONArray getCoversationListByUserid(String siteId,String customerid){
		
		String waiter = (String) NServersManager.getInstance().getServer().get("waiterServer");
		// 获取历史会话
		String url = waiter + "/evs/" + siteId
				+ "/storage/conversationstorage?a=gcc&customerid=" + customerid + "&count=5";
		Map<String, String> head = new HashMap<String, String>();
		head.put("action", SDKCoreManager.getInstance().getToken());
		Map<String, String> result = NHttpUitls.getInstance().doGet(url, head);
		NtLog.i_logic("NRestfulManager"," 获取某个人会话列表 url = "+ url+ "; result =  " +  result.toString());
		String resultmsg = result.get("10");
		//{"converids":["...","..."]}
		if(!TextUtils.isEmpty(resultmsg)){
			try {
				JSONObject jsonObject =new JSONObject(resultmsg);
				JSONArray jsonArray=jsonObject.optJSONArray("converids");
				return jsonArray;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	/**
	 * page, perPage and order go into the query unchanged; returns the parsed strings in server
	 * order, or null on an empty body or any parse error, though records saved before the error
	 * stay in the database.
	 */
	public List<String> getHistoryMsgByConverId(String siteId,String converId, int page, int perPage, int order){
		String waiter = (String) NServersManager.getInstance().getServer().get("waiterServer");
		String url = waiter + "/evs/" + siteId
				+ "/storage/conversationstorage?a=gcm&converid=" + converId + "&page="+ page+"&per_page="+perPage+"&order="+order;
		Map<String, String> head = new HashMap<String, String>();
		head.put("action", SDKCoreManager.getInstance().getToken());
		Map<String, String> result = NHttpUitls.getInstance().doGet(url, head);
		NtLog.i_logic("NRestfulManager"," 获取某个会话历史消息 url = "+ url+ "; result =  " +  result.toString());
		String resultmsg = result.get("10");
		if(!TextUtils.isEmpty(resultmsg)){
			try {
				List<String> msgList=new ArrayList<>();
				JSONArray jsonArray=new JSONArray(resultmsg);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					String msg = new RemoteNotifySendMessage(jsonObject, true).parseSendMessageJson(jsonObject);
					// Records whose parse yields "" are neither saved nor returned.
					if(!TextUtils.isEmpty(msg)){
		    			String msgid=jsonObject.optString("messageid", "");
		    			NDbManger dbser = NDbManger.getInstance();
		    			XNDbHelper dbm = dbser.getNDBHelper();
		    			GlobalUtil local = GlobalUtilFactory.getGlobalUtil();
		    			if (dbm != null) {
		    					// A new message id is saved and clears isLoadHistory, while a
		    					// known one sets it, so the flag reflects the last record
		    					// processed; the message is added to the list in both cases and
		    					// also when no database helper exists.
		    					if (dbm.checkNewMsg(msgid)) {
		    						dbm.saveMsg(msg);
		    
		    						if (local != null) {
		    							local.isLoadHistory = false;
		    						}
		    					} else {
		    						if(local!=null){
		    							GlobalUtilFactory.getGlobalUtil().isLoadHistory = true;
		    						}
		    					}
		    				}
	    				   
						msgList.add(msg);
					}
				}
				return msgList;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Returns null when no server map is available; otherwise builds the template URL from
	 * waiterServer and the global site id.
	 */
	public List<TemplateIdInfo>  getTemplateInfoList(){
		Map<String, String> serverMap=NServersManager.getInstance().getServer();
		if(serverMap==null){
			return null;
		}else{
			String waiterServer=serverMap.get("waiterServer");
			String templateidurl=waiterServer+"/evs/"+GlobalUtilFactory.siteId+"/template";
			return TemplateidManager.getInstance().getTemplateidInfo(templateidurl);
			
		}
	}
}
