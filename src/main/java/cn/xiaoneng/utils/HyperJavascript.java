/*
 * Bridges a WebView page's JavaScript to the SDK through @JavascriptInterface methods. OpenWebUrl
 * hands the url to SDKCoreManager.setHyperMsg. OpenNTalkerPage passes a fixed "leavemsg" there.
 * SendMessage forwards the content to sendHyperText. The other methods only log or do nothing.
 */
package cn.xiaoneng.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.xiaoneng.manager.SDKCoreManager;

public class HyperJavascript {
	// 超媒体点击
	int clicknum = 0;
	public static String rate = "";
	Context context;
	WebView webview;

	public HyperJavascript() {
	}

	public HyperJavascript(Context paramContext, WebView paramWebView) {
		this.context = paramContext;
		this.webview = paramWebView;
	}

	/**
	 * 源生与html交互，OpenWebUrl()
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void OpenWebUrl(String url) {
		NtLog.i_logic("超媒体", "源生与html交互，OpenWebUrl(),url=" + url);
		SDKCoreManager.getInstance().setHyperMsg(url);
	}

	/**
	 * 源生与html交互，OpenOtherPage，仅记录日志
	 *
	 * @param i
	 */
	@JavascriptInterface
	public void OpenOtherPage(String i) {
		NtLog.i_logic("超媒体", "源生与html交互，OpenOtherPage(),i=" + i);
	}

	/**
	 * 源生与html交互，OpenNTalkerPage
	 */
	@JavascriptInterface
	public void OpenNTalkerPage(String type) {
		NtLog.i_logic("超媒体", "源生与html交互，OpenNTalkerPage() = " + type);
		// The value sent is always "leavemsg", whatever type the page passes. type only appears in
		// the log.
		SDKCoreManager.getInstance().setHyperMsg("leavemsg");
		if (type.equals("leavemsg") || !type.equals("apprise")) {
		}
	}

	/**
	 * 源生与html交互，SendMessag
	 *
	 * @param type
	 * @param content
	 * @param clicknum
	 */

	@JavascriptInterface
	public void SendMessage(int type, int clicknum, String content) {
		// type and clicknum only reach the log line; only content is forwarded.
		NtLog.i_logic("超媒体", "源生与html交互，SendMessag=" + type + ",content=" + content + ",clicknums=" + clicknum);
		long t = System.currentTimeMillis();
		SDKCoreManager.getInstance().sendHyperText(content);
	}

	/**
	 * 源生与html交互，OpenDialog
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void OpenDialog(String url) {
	}

	/**
	 * 源生与html交互，Openkeyboard
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void Openkeyboard(String url) {
	}

}
