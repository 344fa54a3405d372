/*
 * Takes messages from the router on a dedicated thread and publishes each over the MQTT
 * connection, pausing 500 ms after every publish. start launches at most one thread under the
 * lifecycle lock. The loop ends when the router returns null or anything throws, which clears
 * running so a later start can launch a new thread.
 */
package cn.xiaoneng.network.netcore;

import android.os.SystemClock;

import cn.xiaoneng.network.connect.mqtt.NIMMqttConnection;
import cn.xiaoneng.network.message.NIMMessage;

public class NIMSender implements Runnable {

	private boolean running = false;
	/**
	 * Empty array used only as a lock, so running and sendThread change together.
	 */
	private final byte[] lifecycle = new byte[0];
	private Thread sendThread = null;
	private NIMMsgRouter nimMsgRounter;
	private NIMMqttConnection nimMqttConnection;
	
	public NIMSender(NIMMqttConnection nimMqttConnection,NIMMsgRouter nimMsgRound) {
		this.nimMsgRounter = nimMsgRound;
		this.nimMqttConnection = nimMqttConnection;
	}

	public void start(String threadName) {
		synchronized (lifecycle) {
			// A start while a send thread is already running does nothing.
			if (!running) {
				running = true;
				sendThread = new Thread(this, threadName);
				sendThread.start();
			}
		}
	}

	private void stop() {
		synchronized (lifecycle) {
			if (running) {
				running = false;
				// Joining from the send thread itself would loop forever, since the thread stays
				// alive while it waits on itself.
				if (!Thread.currentThread().equals(sendThread)) {
					try {
						while (sendThread.isAlive()) {
							sendThread.join(100);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
			sendThread = null;
		}
	}
	
	@Override
	public void run() {
		NIMMessage message = null;
		while (running) {
			try {
				message = nimMsgRounter.get();
				if(message != null){
					nimMqttConnection.publish(message);
					// Keeps successive publishes at least 500 ms apart.
					SystemClock.sleep(500);
				}else{
					// 队列为空,结束发送线程
					running = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure ends the loop.
				handleRunException(message, e);
			}
		}
	}
	
	private void handleRunException(NIMMessage message, Exception e) {
		running = false;
	}
}
