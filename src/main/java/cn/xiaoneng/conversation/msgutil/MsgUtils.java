/*
 * Creates message ids that never repeat or decrease within the process, and message times shifted
 * by the server clock correction.
 */
package cn.xiaoneng.conversation.msgutil;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.concurrent.atomic.AtomicLong;

public class MsgUtils {
	// 获取消息id
	private static AtomicLong msgId = new AtomicLong(0);

	public static String getMsgId() {
		long time = System.currentTimeMillis();
		long prev, next;
		do {
			prev = msgId.get();
			// Uses the current time unless it is not ahead of the last id, then uses last plus
			// one. Two calls in millisecond 5000 give 5000, then 5001. The loop retries if another
			// thread changed the counter in between.
			next = time > prev ? time : prev + 1;
		} while (!msgId.compareAndSet(prev, next));
		String id = "";
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		// Prefix "aa" for clientType 1; "as" for any other type or when no settings exist.
		if (globalUtil != null && globalUtil.clientType == 1) {
			id = "aa" + next;
		} else {
			id = "as" + next;
		}
		return id;
	}

	// 校正消息时间为服务器同步时间
	public static long getMsgTime() {
		long msgTime = System.currentTimeMillis();
		GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
		if (globalUtil == null) {
			return msgTime;
		}

		NtLog.i_logic("MsgUtils","getMsgTime() 时间矫正 = ", globalUtil.serverTime_correct+"");
		// Example: a local 10000 with a correction of -300 gives 9700.
		if (globalUtil.serverTime_correct != 0) {
			msgTime = msgTime + globalUtil.serverTime_correct;
		}
		return msgTime;
	}
}
