/*
 * Runs registered Runnables at their own intervals from one shared java.util.Timer task that ticks
 * every second. addRunable schedules that task through init and records each runnable's interval
 * with a last-run time of zero. On each tick oneTimerRun runs every runnable whose interval has
 * passed since its last run. Removing the last runnable cancels the task, and a later add
 * schedules a new one.
 */
package cn.xiaoneng.network.utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalTimer{
	// 声明一个无参数的timer
	private Timer _oneTimer;
	/**
	 * Non-null only while the per-second task is scheduled, which stops init from scheduling it
	 * twice.
	 */
	private TimerTask timerTask = null;
	// 定义定时器间隔时间1000毫秒
	private static final long ONE_TIMER_INTERVAL = 1000;
	// 定义要调用的runnable
	private Map<Runnable, Long> _runnablelists;
	/**
	 * Last run time per runnable in epoch milliseconds; zero makes the first tick after adding run
	 * it.
	 */
	private Map<Runnable, Long> _runlasttimelists;

	public static GlobalTimer getInstance()	{
		return GlobalTimerFactory.timer;
	}

	private GlobalTimer() {
		super();
		_oneTimer = new Timer();
		timerTask = null;
		_runnablelists = new ConcurrentHashMap<Runnable, Long>();
		_runlasttimelists = new ConcurrentHashMap<Runnable, Long>();
	}
	
	public synchronized void init(){
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					oneTimerRun();
				}
			};

			// 只启一个timer
			_oneTimer.schedule(timerTask, ONE_TIMER_INTERVAL, ONE_TIMER_INTERVAL);
		}
	}

	public synchronized void destroy(){
		if (timerTask != null) {
			// A cancelled TimerTask cannot be scheduled again, so the field is cleared and init
			// builds a fresh one.
			timerTask.cancel();
			timerTask = null;
		}
	}
	/**
	 * 添加定时器,之后每隔time毫秒以上执行一次该runnable,直到被取消
	 * 
	 * @param runnable
	 * @param time 间隔毫秒数
	 */
	public synchronized void addRunable(Runnable runnable,long time) {
		try {
			init();
			// Null runnables, intervals of zero or less, and runnables already present are
			// ignored, so adding again keeps the old interval.
			if (runnable != null && time > 0 && !_runnablelists.containsKey(runnable)) {
				_runnablelists.put(runnable, time);
				_runlasttimelists.put(runnable,(long) 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消定时器
	 * 
	 * @param runnable
	 */
	public synchronized void removeRunable(Runnable runnable) {
		try {
			if (runnable != null && _runnablelists.containsKey(runnable)) {
				_runnablelists.remove(runnable);
				if (_runlasttimelists.containsKey(runnable)) {
					_runlasttimelists.remove(runnable);
				}
				
				if(_runnablelists.size() == 0){
					destroy();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 驱动入口
	 */
	private void oneTimerRun() {
		try {
			if (_runnablelists != null && _runnablelists.size() > 0) {
				long nowtime = System.currentTimeMillis();
				for(Runnable runnable : _runnablelists.keySet()){
					if (runnable != null) {
						Long time = _runnablelists.get(runnable);
						if (time != null) {
							Long lasttime = _runlasttimelists.get(runnable);
							// Only ticks whose gap from the last run exceeds the interval run it.
							// For example, with an interval of 1000, the tick 1000 ms later is
							// skipped because 1000 <= 1000, and the run happens at 2000.
							if(lasttime != null && nowtime - lasttime <= time){
								continue;
							}else{
								// The time is stored before running, so a runnable that throws
								// still waits a full interval. The others still run in this tick.
								_runlasttimelists.put(runnable, nowtime);
								try {
									runnable.run();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The instance is built when getInstance first touches this class, and class initialization
	 * does this only once.
	 */
	private static class GlobalTimerFactory{
		private static GlobalTimer timer = new GlobalTimer();
	}
}
