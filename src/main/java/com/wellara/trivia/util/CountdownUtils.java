/*
 * Drives a countdown. startCountdown emits the values from secondCountdown down to 0 and hands
 * each one to a TickListener on the Android main thread. The listener's result then passes through
 * a one-second delay to a subscriber that requests one item at a time. The returned Subscription
 * is the handle for stopping further ticks.
 */
package com.wellara.trivia.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 倒计时帮助类
 */
public class CountdownUtils {

	/**
	 * 开始倒计时
	 * @param secondCountdown 传入界面上看到的时间(秒数，比如 10s)
	 * @param tickListener    每次倒计时的回调
	 */
	public static Subscription startCountdown(final int secondCountdown, final TickListener tickListener) {
		// range(0, n + 1) yields n + 1 items, and the map turns them into n..0. For 10, the
		// listener sees 10, 9, ... 0, which is eleven calls.
		return Observable.range(0, secondCountdown + 1)
		                 .map(new Func1<Integer, Integer>() {
			                 @Override
			                 public Integer call(Integer input) {
				                 return secondCountdown - input;
			                 }
		                 })
		                 .observeOn(AndroidSchedulers.mainThread())
		                 .map(new TimedTickAction(tickListener))
		                 .delay(1000, TimeUnit.MILLISECONDS)
		                 .subscribe(new CountdownSubscriber());
	}

	public interface TickListener {
		void onTick(Integer tick);
	}

	/**
	 * 每次只请求一个元素
	 */
	public static class CountdownSubscriber extends Subscriber<Object> {
		@Override
		public void onStart() {
			// Requests a single item at start and one more after each onNext, so items are pulled
			// one by one instead of requested unbounded.
			request(1);
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onError(Throwable throwable) {
			throwable.printStackTrace();
		}

		@Override
		public void onNext(Object object) {
			request(1);
		}
	}

	/**
	 * 调用回调并返回耗时
	 */
	public static class TimedTickAction implements Func1 {
		private TickListener listener;

		@Override
		public Object call(Object tick) {
			// The raw Func1 receives the Integer produced by the upstream map, and the cast fails
			// for any other type.
			return invokeTimed((Integer)tick);
		}

		public TimedTickAction(TickListener listener) {
			this.listener = listener;
		}

		/**
		 * @return 回调耗时(毫秒)
		 */
		public Long invokeTimed(Integer tick) {
			long startTime = System.currentTimeMillis();
			if (listener != null) {
				listener.onTick(tick);
			}
			// Emits how long the listener took in wall-clock milliseconds, or about 0 when
			// listener is null.
			return System.currentTimeMillis() - startTime;
		}
	}
}
