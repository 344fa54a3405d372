package cn.xiaoneng.network.netcore;

import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.message.NIMMessage;

import java.util.Vector;

public class NIMMsgRouter {
    private Vector<NIMMessage>  willSendingMessages;
    private final byte[] queueLock = new byte[0];
    private NIMCallback nimCallback;
    private boolean connected = false;
    private long lastMessageId = 0;
    /**
     * 构造函数
     *
     * @param cb 回调接口
     */
    protected NIMMsgRouter(NIMCallback cb){
        nimCallback = cb;
        willSendingMessages = new Vector<>();
    }

    /**
     * 调用线程阻塞等待，直到有数据可发送才返回；未连接时返回null
     *
     * @return the next message
     */
    protected NIMMessage get() {
        NIMMessage result = null;
        // Loops until a message is taken or the router is disconnected. An interrupt is printed
        // and the wait goes on.
        synchronized (queueLock) {
            while (result == null) {
                if (willSendingMessages.isEmpty()) {
                    try {
                        // wait for a message to arrive
                        queueLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked even when messages are queued. connectLost() notifies, so a
                // blocked get() wakes and returns null.
                if (!connected) {
                    result = null;
                    break;
                }
                if (!willSendingMessages.isEmpty()) {
                    result = willSendingMessages.elementAt(0);
                    willSendingMessages.removeElementAt(0);
                }
            }
        }
        return result;
    }


    protected void notifySent(NIMMessage message) {
    }

    /**
     * 消息发送
     *
     * @param message
     */
    public void sendMessage(NIMMessage message) {
        // A missing id is filled with the current time in milliseconds, raised past the last one given if needed.
        if (message.getMessageid() == null) {
            synchronized (queueLock) {
                lastMessageId = Math.max(lastMessageId + 1, System.currentTimeMillis());
                message.setMessageid("" + lastMessageId);
            }
        }
        synchronized (queueLock) {
            // Queue order is first in, first out: added at the end, taken from index 0.
            willSendingMessages.addElement(message);
            queueLock.notifyAll();
        }
    }




    public void notifyReceivedMsg( NIMMessage message) throws RuntimeException {
        if (message != null) {
            nimCallback.onMessageArrived(message);
        }
    }


    /**
     * Marks the router as connected.
     */
    public void connected() {
        connected = true;
    }

    /**
     * Marks the router as disconnected; get() then returns null.
     */
    public void connectLost() {
        synchronized (queueLock) {
            connected = false;
            queueLock.notifyAll();
        }
    }

}
