/*
 * Moves incoming messages off the network thread: receive() puts them on an unbounded blocking
 * queue, and one worker thread started by start() delivers each to the router's callback. After
 * delivery the worker updates NIMManager.localMaxVersion, and a version gap makes it ask the
 * manager to pull the missing range.
 */
package cn.xiaoneng.network.netcore;

import android.os.SystemClock;

import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.network.utils.NLog;

import java.util.concurrent.LinkedBlockingQueue;

public class NIMReceiver implements Runnable{

    private NIMMsgRouter nimMsgRouter;
    private LinkedBlockingQueue<NIMMessage> receiveQueue;
    private boolean running = false;
    private final Object lifecycle = new Object();
    private final byte[] runLock = new byte[0];
    private Thread recThread = null;

    NIMManager nimManager;
    public NIMReceiver(NIMManager nimManager,NIMMsgRouter nimMsgRouter){
        this.nimMsgRouter = nimMsgRouter;
        this.nimManager = nimManager;
        receiveQueue = new LinkedBlockingQueue<>();

    }

    /**
     * The lifecycle lock and running flag allow only one worker thread, named after the client id.
     */
    public void start(String clientId) {
        synchronized (lifecycle) {
            if (!running) {
                running = true;
                recThread = new Thread(this,clientId);
                recThread.start();
            }
        }
    }

    /**
     * Joining from the worker thread itself would never return, so that case only clears the flag.
     */
    private void stop(){
        synchronized (lifecycle) {
            if (running) {
                running = false;
                if (!Thread.currentThread().equals(recThread)) {
                    try {
                        recThread.join();
                    } catch ( InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        recThread = null;
    }

    public void receive(NIMMessage message){
        // Messages that arrive while the worker is not running are dropped.
        if(running && receiveQueue != null){
            try {
                receiveQueue.put(message);
                if(!recThread.isAlive())
                    recThread.start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else
            stop();

    }

    @Override
    public void run() {
        synchronized (runLock) {
            // take() blocks, so clearing running ends the loop only after one more message
            // arrives.
            while (running && (receiveQueue!=null))  {
                try {
                    NIMMessage message = receiveQueue.take();
                    nimMsgRouter.notifyReceivedMsg(message);
                    // Example with localMaxVersion 10: version 11 advances it to 11. Version 14
                    // leaves it at 10 and pulls from 11, and version 10 or lower changes nothing.
                    // While it is 0, the first message sets it outright.
                    if(NIMManager.localMaxVersion == 0){
                        NIMManager.localMaxVersion = message.getVersionid();
                    }else if(NIMManager.localMaxVersion+1 < message.getVersionid()){
                        NLog.i("NIM", "..............按版本拉取消息...........");
                        nimManager.pullMessage(NIMManager.localMaxVersion);
                    }else if(NIMManager.localMaxVersion+1 == message.getVersionid()){
                        NIMManager.localMaxVersion = message.getVersionid();
                    }

                    // Pauses 100 ms per message, capping delivery at about ten per second.
                    SystemClock.sleep(100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
