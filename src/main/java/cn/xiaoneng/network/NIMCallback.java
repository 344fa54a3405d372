/*
 * Receives login status codes, arriving IM messages and the server's time.
 */
package cn.xiaoneng.network;

import cn.xiaoneng.network.message.NIMMessage;

public interface NIMCallback {
	public void onLoginStatus(int state);

	public void onMessageArrived(NIMMessage message);

	public void onServerTime(long time);
}
