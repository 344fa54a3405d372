/*
 * Single shared entry point to the IM layer that caches one NIMManager per user id and forwards
 * connect, publish and disconnect to the current one. init must have set a manager and a callback
 * before connect is called, since connect uses both directly. Publish and disconnect do nothing
 * while no manager exists.
 */
package cn.xiaoneng.network;

import android.text.TextUtils;

import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.netcore.NIMManager;
import cn.xiaoneng.network.utils.NLog;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
	private static NIMClient nimClient;
	
	private NIMCallback nimCallback;
	
	protected NIMManager imManager;

	private Map<String,NIMManager> conMap = new HashMap<>(); // 虚拟连接缓存
	
	private NIMClient(){

	}
	
	public static NIMClient getInstance(){
		if(null == nimClient){
			nimClient = new NIMClient();
		}
		return nimClient;
	}
	
	/**
	 * 初始化im
	 */
	public void init(NIMClientConfig config,NIMCallback callback){
		if(config == null || callback == null){
			return;
		}
		nimCallback = callback;
		String userid = config.get_userId();
		// An empty user id returns after the callback is stored but before any manager is chosen,
		// so imManager keeps whatever it held before.
		if (TextUtils.isEmpty(userid)){
			return;
		}
		imManager = conMap.get(userid);
		/**
		 * 缓存里面存在连接, 并且连接为已连接状态时复用, 否则新建
		 */
		if(imManager == null || !(imManager.mqttConnectionSuccess || imManager.httpConnectSuccess)){
			NLog.i("NIM","创建新虚拟连接 , 虚拟连接key:  "+userid);
			imManager = null;
			imManager = new NIMManager(config,callback);
			// Replacing the entry means a disconnected manager for the same user id is no longer
			// held by the cache.
			conMap.put(userid,imManager);
		}else{
			NLog.i("NIM","IM缓存存在虚拟连接, 并且该连接为已连接状态, 虚拟连接key: "+userid);
		}
	}
	
	 /**
     * 连接服务器
     * <p>
     */
	public void connect(){
		// When already connected, it reports login status 10 through the callback instead of
		// connecting again.
		if(imManager.mqttConnectionSuccess || imManager.httpConnectSuccess){
			nimCallback.onLoginStatus(10);
			return;
		}
		imManager.connect();//客户端连接IM
	}

	/**
	 * 向服务器发送消息请求
	 * */
	public void pulish(NIMMessage message){
		if (imManager!=null){
			imManager.send(message);
		}
	}
	
	/**
     * 断开连接
     * <p>
     */
	public void disconnect(){
		if (imManager != null) {
			NLog.i("NIM", "用户发起断开连接操作");
			imManager.disconnect();
		}
	}
}
