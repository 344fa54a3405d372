/*
 * Connects the client to the IM service and passes its events on to the rest of the SDK. init
 * moves setup to a pool thread. There, initXNIMCC builds the client config from the server map,
 * site id, machine id and user data, registers this object as the client's callback and connects.
 * Status changes then reach the optional UI callback and may start an automatic re-login. Messages
 * go to TargetConversation, and the first server time fixes a clock offset.
 */
package cn.xiaoneng.imcloud;

import android.text.TextUtils;

import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.manager.io.OnIMCallback;
import cn.xiaoneng.network.NIMCallback;
import cn.xiaoneng.network.NIMClient;
import cn.xiaoneng.network.config.NIMClientConfig;
import cn.xiaoneng.network.message.NIMMessage;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Map;
import java.util.UUID;

/**
 * 管理IM的连接, 消息收发
 *
 */
public class NIMManager implements NIMCallback
{
    private static NIMManager imManager = null;
    private OnIMCallback imCallback = null;

    private NIMClient nimClient = NIMClient.getInstance();

    public static NIMManager getInstance()
    {
        if (imManager == null)
        {
            imManager = new NIMManager();
        }
        return imManager;
    }

    private NIMManager()
    {

    }

    /**
     * Keeps the first callback registered and ignores later calls until removeIMCallback clears
     * the slot, so a new listener must remove the old one first.
     */
    public void setIMCallback(OnIMCallback callback)
    {
        if (imCallback == null)
        {
            imCallback = callback;
        }
    }

    public void removeIMCallback()
    {
        if (imCallback != null)
        {
            imCallback = null;
        }
    }

    /**
     * Returns at once, because the connection setup in initXNIMCC runs on a pool thread.
     */
    public void init()
    {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                initXNIMCC();
            }
        });
    }
    /**
     * 初始化 XNIMCC 参数并且连接服务器
     */
    public void initXNIMCC()
    {
        try
        {
            // Setup needs a site id, a server map holding both im_http and im_server, and a
            // machine id. If any is missing, the method returns without connecting, and it logs
            // only the missing URLs or machine id.
            if (!TextUtils.isEmpty(GlobalUtilFactory.siteId))
            {
                // 从IP库分配的服务地址
                Map<String, String> iplist = NServersManager.getInstance().getServer();
                if (iplist != null)
                {
                    String httpUrl = iplist.get("im_http");
                    if (TextUtils.isEmpty(httpUrl))
                    {
                        NtLog.e_logic("httpUrl  is null");
                        return;
                    }
                    String tcpUrl = iplist.get("im_server");
                    if (TextUtils.isEmpty(tcpUrl))
                    {
                        NtLog.e_logic("tcpUrl  is null");
                        return;
                    }
                    NtLog.i_logic("tcpUrl  is  = " + tcpUrl);

                    GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
                    if (util != null && !TextUtils.isEmpty(util.getMachineId()))
                    {
                        // The client id is "AD_" plus the first 20 hex digits of a random UUID
                        // with its dashes removed, 23 characters in all, so every setup that
                        // reaches this line uses a new id.
                        String clientID = "AD_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                        NIMClientConfig config = new NIMClientConfig();
                        config.set_userId(SDKCoreManager.getInstance().getNtid());
                        config.set_userName(SDKCoreManager.getInstance().getUserName());
                        config.set_appkey(GlobalUtilFactory.siteId);
                        config.set_token(SDKCoreManager.getInstance().getToken());
                        config.set_portraitUri("");
                        config.set_http_serverUrl(httpUrl);
                        config.set_mqtt_brokerUrl(tcpUrl);
                        config.set_mqtt_clientId(clientID);
                        config._device.id = util.getMachineId();
                        // This object is registered as the callback through init, and connect is
                        // called only after that.
                        nimClient.init(config,this);
                        nimClient.connect();
                        NtLog.i_logic("IM 连接参数: clientID = " + clientID + "  ntid= " + SDKCoreManager.getInstance().getNtid() + " username= "
                                + SDKCoreManager.getInstance().getUserName() + "  appkey = " + GlobalUtilFactory.siteId
                                + "  tcp = " + tcpUrl + " http= " + httpUrl);
                    }
                    else
                    {
                        NtLog.e_logic("MachineId  is null");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void disconnectXNIMCC()
    {
        NtLog.e_logic("NIMManager","断开IM连接");
        try
        {
            if (nimClient!= null)
            {
                nimClient.disconnect();
                // Once the UI callback is dropped, status reported after the disconnect is no
                // longer forwarded; if disconnect throws, this step is skipped.
                removeIMCallback();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 在线状态, 非 10 / 20 时自动重连
     *
     * @param status
     */
    @Override
    public void onLoginStatus(int status)
    {
        if (imCallback != null)
        {
            imCallback.onLoginStatus(status);
        }
        NtLog.e_logic("IM 连接状态: " + status);

        // Any status other than 10 and 20, for example 0 or 30, starts autoLoginIM, even when no
        // UI callback is registered.
        if (10 != status  && status!=20)
        {
            NtLog.e_logic("IM 连接状态: 重连中...");
            SDKCoreManager.getInstance().autoLoginIM();
        }
    }

    /**
     * 接收消息
     *
     * @param message
     */
    @Override
    public void onMessageArrived(NIMMessage message)
    {
        NtLog.i_logic("NIMManager","接收消息",message.toString());
        TargetConversation.getInstance().onReceiveMsg(message);
    }

    @Override
    public void onServerTime(long time) {
        GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
        // The offset is set from the first server time only, while it is still 0. For example,
        // server time 1,000,500 against local 1,000,000 stores 500, and local time plus this
        // offset gives server time.
        if(util!=null&&util.serverTime_correct == 0){
            util.serverTime_correct = time - System.currentTimeMillis();
            NtLog.i_logic("NIMManager","时间矫正 ",""+util.serverTime_correct);
        }
    }

    /**
     * 用于发送消息
     *
     * @param message
     */

    public void publishMessage(NIMMessage message)
    {
        try
        {
            NtLog.i_logic("NIMManager","发送消息",message.toString());
            // A failure while publishing is printed and swallowed, so callers get no error.
            nimClient.pulish(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



}
