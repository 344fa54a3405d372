/*
 * Keeps the current user's identity for the SDK and obtains the ntid and token that identify that
 * user to the account service. initNAcc must run first: it resolves userId and userName and clears
 * ntid and token, so the next getNtid or getToken call resolves them again. When clientType is 2,
 * each lookup checks an in-memory map keyed by site id, then the config database, reuses a value
 * younger than seven days, and otherwise asks the account cloud, falling back to the expired value
 * or the machine id. When clientType is 1, both come from the app account record written by
 * saveAPPAccountInfo.
 */
package cn.xiaoneng.account;

import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XNAccountManager {
	
	/**
	 * Lazily created shared instance; destroyInstance drops it so the next getInstance starts with
	 * empty caches.
	 */
	private static XNAccountManager account = null;	
	private String userId = null;
	private String userName =null;
	public String ntid = null;
	public String token = null;
	private int logintype = 0;	// 0  guest 匿名用户  1 应用账户
	
	/**
	 * Keyed by site id; each value holds token, appkey and timeout, where timeout is the time the
	 * token was saved.
	 */
	private Map<String,JSONObject> tokenMap = new HashMap();
	/**
	 * Keyed by site id; each value is an object keyed by user id whose entries hold ntid, type,
	 * username and timeout.
	 */
	private Map<String,JSONObject> ntidMap = new HashMap();
	/**
	 * Holds the app account record under the single key "app", mirroring the config database entry
	 * of the same name.
	 */
	private Map<String,JSONObject> appInfo = new HashMap();
	
    //ntid有效时间7天
    private static final long NTID_VALIDITY_PERIOD = 7 * 24 * 60 * 60 * 1000;
    //Token有效时间7天
    private static final long TOKEN_VALIDITY_PERIOD = 7 * 24 * 60 * 60 * 1000;

	private XNAccountManager(){
		
	}
	
	public static XNAccountManager getInstance(){
		if(account == null){
			account = new XNAccountManager();
		}
		return account;
	}
	
	public void destroyInstance(){
		if(account != null){
			account = null;
		}
	}
	
    /**
     * An empty userid makes the user anonymous (logintype 0) and substitutes the default user id,
     * and an empty username falls back to the resolved userid.
     */
    public void initNAcc(String userid, String username) {
    	NtLog.i_ui("账户中心，初始化前  userid = " + userid+"  userName = " + username);

    	if (TextUtils.isEmpty(userid)) {
			logintype = 0;
			userid = GlobalUtilFactory.getGlobalUtil().getDefaultUserId();
		}else{
			logintype = 1;
		}
    	
    	// Clearing these forces getNtid and getToken to resolve again for the new user instead of
    	// returning the previous user's values.
    	ntid =null;
    	userId =null;
    	userName =null;
    	token = null;
    	
		if(TextUtils.isEmpty(username))
			username = userid;
		
		String currentUserid = GlobalUtilFactory.getGlobalUtil().getUserId(userid);
		String currentUserName = GlobalUtilFactory.getGlobalUtil().getUserName(username);

		userId = currentUserid;
		userName = currentUserName;
		
    	NtLog.i_ui("账户中心，初始化后  userid = " + userId+"  userName = " + userName);

    }
	
    public String getUserId() {
    	
    	NtLog.i_ui("账户中心， get userId = " + userId);
    	return userId;
    }

    public String getUserName() {
    	NtLog.i_ui("账户中心， get userName = " + userName);
    	return userName;
    }
    
    public String getNtidFromAccountCloud(){
    	// "machineId" marks a failed request
    	String result = "machineId";
    	
		String url = SDKCoreManager.getInstance().getFlashServer().get("httpServer_acount") + "/guest/ntid";
        
    	Map requestContent = new HashMap();
    	JSONObject parm = new JSONObject();
    	try {
			parm.put("siteid", GlobalUtilFactory.siteId);
			parm.put("loginid", userId);
    		
			// For an app account the request also carries the username and the default user id as
			// guestid, with type 5; otherwise only type 0 is added.
			if(logintype == 1){	// 应用账户
				parm.put("username", userName);
				parm.put("type", 5);
				parm.put("guestid", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
			}else{
				parm.put("type", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	requestContent.put("action", "json");
    	requestContent.put("param", parm);
		Map <String ,String> map = NHttpUitls.getInstance().doPost(url,requestContent);
		
		NtLog.i_ui("账户中心，网络获取ntid ,result = "+map.toString() + "  request param: " + requestContent.toString() + ";account_url="+url);
		// Only the "10" entry of the response map is parsed; if it is empty the failure marker is
		// returned unchanged.
		if(!TextUtils.isEmpty(map.get("10"))){
			try {
				JSONObject obj = new JSONObject(map.get("10"));
				if(obj.optBoolean("success")){
					JSONObject data = obj.getJSONObject("data");
					result = data.optString("ntid");
					// The server's username replaces userName here, before the ntid is checked for
					// emptiness.
					userName = data.optString("username");
					if(TextUtils.isEmpty(result))
						result = "machineId";
				}
			} catch (Exception e) {
				result = "machineId";
			}
			
		}
		
    	return result;
    }
    
    private String getTokenFromAccountCloud(){
    	// "machineId" marks a failed request
    	String result = "machineId";
    	String url = null;
    	try {
			SDKCoreManager.getInstance().getFlashServer();
			
			url = SDKCoreManager.getInstance().getFlashServer().get("httpServer_acount") + "/guest/token";
	    	Map <String ,String> map = NHttpUitls.getInstance().doGet(url);
			NtLog.i_ui("账户中心，网络获取token,  account_url="+url);
			
			if(!TextUtils.isEmpty(map.get("10"))){
				try {
					JSONObject obj = new JSONObject(map.get("10"));
					JSONObject data = obj.getJSONObject("data");
					// Unlike the ntid request, no success flag is checked; a missing data object
					// throws into the catch and yields the failure marker.
					result = data.optString("token","");
					if(TextUtils.isEmpty(result))
						result = "machineId";
				} catch (Exception e) {
					result = "machineId";
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return result;
    }

    /**
     * The token field memoizes the result, so only the first call after initNAcc, or after an
     * empty result, does a lookup.
     */
    public String getToken() {
    	if(TextUtils.isEmpty(token)){
    		token = getTokenGet();
    	}
    	NtLog.i_ui("账户中心， get Token, empty = " + TextUtils.isEmpty(token));
    	return token;
    }
	public String getTokenGet(){
		
		if(GlobalUtilFactory.getGlobalUtil().clientType == 2){
			String appid = GlobalUtilFactory.siteId;
			JSONObject json = null;
			String temp = null;
			
			if(tokenMap.containsKey(appid)){
				json = tokenMap.get(appid);
			}else{
				NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.token);
		    	String result = helper.getString(appid);
				try {
					json = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(json != null){
				// Validity is measured from the save time: a token saved 3 days ago gives
				// 259,200,000 ms, below the 604,800,000 ms limit, so it is reused.
				long oldTimeout = (long) json.optLong("timeout");
				long now = System.currentTimeMillis();
				if(now - oldTimeout < TOKEN_VALIDITY_PERIOD ){
					token = json.optString("token");
					temp = null;
				}else{
					// An expired token is kept only as a fallback for when the cloud request
					// fails.
					temp = json.optString("token");
				}
			}
			
			if(TextUtils.isEmpty(token)){
				token = getTokenFromAccountCloud();
				// On failure the order is expired cached token, then machine id; only a token
				// fetched from the cloud is persisted.
				if( token.equals("machineId")){
					if(TextUtils.isEmpty(temp))
						token = GlobalUtilFactory.getGlobalUtil().getMachineId();
					else
						token = temp;
				}else{
					saveToken(token);
				}
			}
		}else if(GlobalUtilFactory.getGlobalUtil().clientType == 1){
			if(TextUtils.isEmpty(token))
				getAPPAccountInfo();
		}
		return token;

	}
	
	/**
	 * Writes the entry both to tokenMap and to the config database so later lookups skip the
	 * database read.
	 */
	private void saveToken(String token){
		String appid ;
		appid = GlobalUtilFactory.siteId;
		if(!TextUtils.isEmpty(token)){
			NtLog.i_ui("账户中心， save Token");
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("token",token);
				obj.put("appkey",appid);
				obj.put("timeout",System.currentTimeMillis());
				tokenMap.put(appid, obj);
				
				NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.token);
				helper.putString(appid, obj.toString());
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Both the user id and the ntid must be non-empty, otherwise nothing is stored.
	 */
	private void saveNtid(String userid,String ntidn){
		
		if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(ntidn)){
			NtLog.i_ui("账户中心， save ntid = " + ntidn + "  userId = " + userid);		
			String appid ;
			appid = GlobalUtilFactory.siteId;		
			try {
				JSONObject ntids = new JSONObject();
				JSONObject obj = new JSONObject();
				obj.put("ntid",ntidn);
				// The stored object holds only this user's entry, so any entries for other users
				// under the same site id are replaced in memory and on disk.
				ntids.put(userid,obj);
				
				obj.put("type", logintype);
				obj.put("username", userName);
				obj.put("timeout",System.currentTimeMillis());
				ntidMap.put(appid, ntids);
				
				NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.ntid);
				helper.putString(appid, ntids.toString());
			} catch (Exception e) {
			}
		}
	}
    public String getNtid() {
    	if(TextUtils.isEmpty(ntid)){
    		ntid = getNtidGet();
    	}
    	NtLog.i_ui("账户中心， get ntid = " + ntid );
    	return ntid;
    }
    
	public String getNtidGet(){

		if(GlobalUtilFactory.getGlobalUtil().clientType == 2){
			String appid = GlobalUtilFactory.siteId;
			JSONObject ntids = null;
			JSONObject tempo = null;
			String temp = null;

			if(ntidMap.containsKey(appid)){
				ntids = ntidMap.get(appid);
			}else{
				NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.ntid);
				String result = helper.getString(appid);
				try {
					ntids = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(ntids != null){
				// The cached record is looked up by the userId set in initNAcc.
				if(ntids.has(userId)){
					try {
						tempo = ntids.getJSONObject(userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					long oldTimeout = (long) tempo.optLong("timeout");
					long now = System.currentTimeMillis();
					// A fresh entry returns at once and also restores the cached username, without
					// contacting the network.
					if(now - oldTimeout < NTID_VALIDITY_PERIOD ){
						ntid = tempo.optString("ntid");
						userName = tempo.optString("username");
						return ntid;
					}else{
						temp = tempo.optString("ntid");
						userName = tempo.optString("username");
						// The stored login type is restored so the cloud request below is sent
						// with the same type as the cached record.
						logintype = tempo.optInt("type");
					}
				}
			}
			// Without network the cloud is skipped and the fallback order is expired ntid, then
			// machine id.
			if(GlobalUtilFactory.getGlobalUtil().checkNetState()){
				ntid = getNtidFromAccountCloud();
				if( ntid.equals("machineId")){
					if(!TextUtils.isEmpty(temp))
						ntid = temp;
					else
						ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
				}else{
					saveNtid(userId, ntid);
				}
			}else{
				if(!TextUtils.isEmpty(temp))
					ntid = temp;
				else
					ntid = GlobalUtilFactory.getGlobalUtil().getMachineId();
			}
		}else if(GlobalUtilFactory.getGlobalUtil().clientType == 1){
			if(TextUtils.isEmpty(ntid))
				getAPPAccountInfo();
		}
		return ntid;
	}

	/**
	 * A null record is ignored, leaving any earlier record in place.
	 */
	public void saveAPPAccountInfo(JSONObject data) {
		if(data != null ){
			appInfo.put("app", data);
			NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.app);
			helper.putString("app", data.toString());
		}
	}
	
	public void getAPPAccountInfo() {
		try {
			JSONObject data = null;
			// Memory is preferred; the database is read only while appInfo is empty, and an
			// unparsable stored string lands in the catch, leaving the fields unchanged.
			if(appInfo != null && appInfo.size()!= 0){
				data = appInfo.get("app");
			}else{
				NtConfigDbHelper helper = new NtConfigDbHelper(ConfigDBKeyName.app);
		    	String info = helper.getString("app");
				data = new JSONObject(info);
			}
			if(data != null ){
				ntid = data.optString("ntid");
				token = data.optString("token");
				userName = data.optString("uname");
				// Besides the identity fields, this overwrites the global site id with the one in
				// the app record.
				GlobalUtilFactory.siteId = data.optString("siteId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void getUsersource(){

		// The request runs on a pool thread, so this method returns before the response arrives.
		NtThreadPools.getInstance().getThread().execute(new Runnable(){
			public void run(){

				Map<String, String> serverMap = NServersManager.getInstance().getServer();
				if(serverMap != null){
					String url = serverMap.get("trail_server") + "/enterprises/configs/source?source_type_id=-1&siteid="+GlobalUtilFactory.siteId;		
			    	Map <String ,String> map = NHttpUitls.getInstance().doGet(url);
			    	
			    	NtLog.i_ui("账户中心， get 用户信息 url =  " + url + "  result = " + map.toString());
					if(!TextUtils.isEmpty(map.get("10"))){
						try {
							JSONObject obj = new JSONObject(map.get("10"));
							obj.optJSONArray("data");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				
			}
		});
	}
	
}
