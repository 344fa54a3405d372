/*
 * Turns a null or empty outgoing text into the empty string.
 */
package cn.xiaoneng.conversation.msgbean;

import android.text.TextUtils;

/**
 * 发出文本消息实例
 */
public class NTextMsg {
	/**
	 * 创建发出消息
	 */
	public String createTextMsg(String msg){	
		if(TextUtils.isEmpty(msg)){
			return "";
		}

		return msg;
	}
}
