/*
 * Watches for the main thread stalling. A worker thread posts a counter bump through a Handler
 * that the service creates on the main thread, then sleeps five seconds. If the counter has not
 * moved, the main looper did not run the post in that time. The thread then reports once through
 * SDKCoreManager.handleANR and exits. The volatile flag is shared by the worker thread and
 * onDestroy, and it stops the loop from either side.
 */
package cn.xiaoneng.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.xiaoneng.manager.SDKCoreManager;

public class ANRService extends Service {

	private Handler mHandler = new Handler();
	private int mTick;
	private int lasttick;
	private volatile boolean flag = true;

	private final Runnable tickerRunnable = new Runnable() {

		@Override
		public void run() {
			// Only whether the value changed matters. With one post per five-second cycle, the
			// modulo just keeps the counter small.
			mTick = (mTick + 1) % 10;
		}
	};

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NtLog.i_logic("启动 ANRService");
		exception();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private void exception() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (flag) {
					lasttick = mTick;
					mHandler.post(tickerRunnable);

					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException localInterruptedException) {
						localInterruptedException.printStackTrace();
					}
					// Checking flag again skips the report if onDestroy ran during the sleep.
					// Clearing flag makes the loop end after a single report.
					if (flag && mTick == lasttick) {
						flag = false;
						NtLog.i_logic("发生 anr happned in here");
						handleAnrError();
					}
				}
			}
		}).start();
	}

	private void handleAnrError() {
		SDKCoreManager.getInstance().handleANR();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		mHandler.removeCallbacksAndMessages(null);
	}

}
