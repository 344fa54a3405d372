/*
 * Hands out one shared five-thread pool that is created on the first getThread call. closeThread
 * drops that pool, so the next getThread builds a new one. getThreadDelay returns a new
 * single-thread scheduler on every call and leaves shutting it down to the caller.
 */
package cn.xiaoneng.network.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NtThreadPools{
	ExecutorService mES = null;

	public static NtThreadPools getInstance()	{
		return NtThreadPoolsFactory.instance;
	}

	private NtThreadPools()	{
	}

	public Object readResolve()	{
		return getInstance();
	}

	/**
	 * 固定线程池
	 */
	public synchronized ExecutorService getThread() {
		if(mES == null){
			mES = Executors.newFixedThreadPool(5);
		}
		return mES;
	}

	/**
	 * 单线程定时线程池,每次调用都新建
	 */
	public ScheduledExecutorService getThreadDelay() {
		return Executors.newSingleThreadScheduledExecutor();
	}

	public void closeThread() {
		if(mES != null){
			// Queued tasks still finish, but the pool takes no new ones.
			mES.shutdown();
			mES = null;
		}
	}

	private static class NtThreadPoolsFactory{
		private static NtThreadPools instance = new NtThreadPools();
	}
}
