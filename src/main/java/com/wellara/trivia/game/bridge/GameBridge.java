/*
 * Connects a game plugin to the host app. The plugin's requests are passed to host services:
 * sharing, balance and profile lookups, payment, navigation, chat and room messages. Host events
 * go back through listeners that the plugin registers. Each listener sits in one public field,
 * which a register method sets and, where one exists, an unregister method clears. The constructor
 * registers the instance with the default EventBus. Its onEventMainThread handlers then run on the
 * main thread and forward an event only when the matching listener field is set. Two static models
 * are shared by all instances.
 */
package com.wellara.trivia.game.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.xiaoneng.api.Ntalker;
import cn.xiaoneng.manager.bean.ChatParamsBody;

import com.wellara.trivia.connection.broadcast.BroadcastManager;
import com.wellara.trivia.connection.status.Commands;
import com.wellara.trivia.game.FlagHolder;
import com.wellara.trivia.game.JsonHolder;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.mainpage.MainPageNetManager;
import com.wellara.trivia.mainpage.hall.model.BalanceModel;
import com.wellara.trivia.mainpage.hall.model.ShareBonusModel;
import com.wellara.trivia.mainpage.model.IncomeEntity;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.pay.order.OrderStub;
import com.wellara.trivia.profile.entity.UserProfileModel;
import com.wellara.trivia.profile.model.api.ProfileApiRequests;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.share.payload.ShareChannel;
import com.wellara.trivia.share.payload.ShareTarget;
import com.wellara.trivia.share.payload.ShareTextTarget;
import com.wellara.trivia.share_bonus.GrossEarningsActivity;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ChannelConfig;
import com.wellara.trivia.util.ImageUrlUtils;
import com.wellara.trivia.util.link.DeepLinkRouter;
import com.bridaro.game.ddz.plugin.SendCallBack;
import com.bridaro.game.ddz.plugin.UserInfoInterface;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.network.http.response.HttpResult;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

  /**
 * 游戏插件调用宿主功能的桥接实现
 */
public class GameBridge implements UserInfoInterface {

      /**
       * Static and shared by every instance; set through setShareBonusModel.
       */
      public static ShareBonusModel shareBonusModel;

      /**
       * Static; gotoPay refreshes its amount and balance from the fetched values, but only when
       * setBalanceModel has set it beforehand.
       */
      public static BalanceModel balanceModel;

    /**
     * Receives the outcome of a charge: the OrderParams handler reports success with an empty
     * string, and the OrderStub handler reports a cancel.
     */
    public UserInfoInterface.GenericsResponseListener payCallback=null;

    /**
     * Receives room messages as JSON text from the JsonHolder handler.
     */
    public UserInfoInterface.MessageListener messageCallback=null;

    /**
     * Told connected or disconnected by the FlagHolder handler, depending on its enabled flag.
     */
    public  UserInfoInterface.ConnectionListener connectionCallback=null;

    /**
     * The ShareChannel handler reports success to it, ShareTextTarget reports failure and
     * ShareTarget reports cancel.
     */
    public  UserInfoInterface.ShareStatusListener shareCallback=null;

    /**
     * Has no unregister method, so it stays set until it is replaced.
     */
    public  UserInfoInterface.NetwordChangeListener networkChangeCallback=null;

    /**
     * Driven by HeartBeatEvent, and only for event types 1 and 2.
     */
    public  UserInfoInterface.HeartBeatListener heartBeatCallback=null;


    @Override
    public void wxShare(Activity activity,String shareDate){
        if (activity==null||TextUtils.isEmpty(shareDate)){
            return;
        }
        try {
            // shareDate must be a JSON object; optString gives an empty string for any missing
            // key, so a missing key is caught by the emptiness check below.
            JSONObject  shareObj=new JSONObject(shareDate);
            String channelId = shareObj.optString("type");
            String title = shareObj.optString("title");
            String content=shareObj.optString("content");
            String url=shareObj.optString("url");
            String image=shareObj.optString("icon");
            // title, content and url are required, while an empty type or icon is still passed on
            // to the share helper.
            if (TextUtils.isEmpty(title)||TextUtils.isEmpty(content)||TextUtils.isEmpty(url)){
                return;
            }else{
                com.wellara.trivia.share.util.WeChatShareHelper shareHelper=new com.wellara.trivia.share.util.WeChatShareHelper(activity);
                shareHelper.shareLink(channelId,title,content,url,image);
            }
        }catch (Exception e){
            // Malformed JSON is only logged, and the plugin receives no result.
            e.printStackTrace();
        }
    }



    /**
     * Decodes the image file at path at half size, for example 800x600 to 400x300. It tries
     * decodeFile first and falls back to decoding a FileInputStream only when decodeFile returns
     * null without throwing. It returns null when both attempts fail.
     */
    private Bitmap decodeBitmap(String path){
        BitmapFactory.Options op = new BitmapFactory.Options();
        //op.inSampleSize为缩放的比例，inSampleSize的值为2，
        op.inSampleSize = 2;//宽、高压缩为原来的1/2
        op.inJustDecodeBounds = false;
        // 16 KB scratch buffer used by the decoder.
        op.inTempStorage = new byte[16 * 1024];
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(path, op);
            if (bmp != null) {
               return bmp;
            }
        } catch (OutOfMemoryError e) {
           e.printStackTrace();
           // An error in the first attempt returns null at once, and the stream fallback is not
           // tried.
           return bmp;
        }catch (Throwable e){
            return bmp;
        }

         // Reached only when decodeFile returned null without throwing.
         if (bmp == null) {
            InputStream is = null;
            try {
                is = new FileInputStream(path);
                bmp = BitmapFactory.decodeStream(is, null, op);
                is.close();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e){
                // 其他异常忽略
            } finally {
                // Closes the stream when decoding threw before the close in the try; closing an
                // already closed FileInputStream has no further effect.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
       // Null when neither decode produced a bitmap.
       return bmp;
    }

    @Override
    public void wxShareImg(Activity activity,String shareDate){
        if (activity==null||TextUtils.isEmpty(shareDate)){
            return;
        }
        try {
            JSONObject shareObj=new JSONObject(shareDate);
            String channelId = shareObj.optString("type");
            String content=shareObj.optString("content");
            // image is a local file path, read through decodeBitmap, and sca is a width
            // multiplier.
            String image=shareObj.optString("image");
            int multi=shareObj.optInt("sca");
            Bitmap bitmap=decodeBitmap(image);
            // optInt gives 0 for a missing sca, which keeps the decoded size; sca 2 gives a
            // 300x150 bitmap, because the height is always 150 and the width is 150 times sca.
            if (multi > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap,multi*150,150,true);
            }
            com.wellara.trivia.share.util.WeChatShareHelper shareHelper = new com.wellara.trivia.share.util.WeChatShareHelper(activity);
            shareHelper.shareImage(channelId, bitmap, content);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Left empty, so a coin change reported by the plugin triggers nothing in the host.
     */
    @Override
    public void coinChanged() {
    }

    @Override
    public String getCoin(final UserInfoInterface.GenericsResponseListener listener){
        if (listener != null) {
            listener.onStart();
        }
        MainPageNetManager.getBalance(UserManager.getInstance().getUid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onFail(-1, e.getMessage());
                }
            }

            @Override
            public void onNext(Object o) {
                // The observable is raw, so each item is cast to HttpResult<BalanceModel>.
                onBalanceLoaded((HttpResult<BalanceModel>) o);
            }

            //拉取用户金币余额结束
            public void onBalanceLoaded(HttpResult<BalanceModel> modelHttpResult) {
                // Only error code 0 counts as success, and the raw response string is handed on
                // unparsed; a null result is reported as code -1 with a null message.
                if (modelHttpResult != null && modelHttpResult.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(modelHttpResult.getResponseString());
                    }
                } else if (listener != null) {
                    listener.onFail(modelHttpResult != null ? modelHttpResult.getErrorCode() : -1,
                            modelHttpResult != null ? modelHttpResult.getErrorMessage() : null);
                }
            }
        });

        // Always null; the balance is delivered only through the listener.
        return null;
    }


    @Override
    public String getToken() {
        return com.wellara.trivia.network.config.NetworkConfig.getInstance().getToken();
    }

  /*
  *弹出充值页面*/
    @Override
    public void makePay(Activity activity) {
        // A null activity is ignored and no screen opens.
        if (activity!=null){
            Intent payIntent=new Intent(activity, ChargeActivity.class);
            activity.startActivity(payIntent);
        }
    }


   /*监听用户充值结果*/
    @Override
    public void registPayEventCallback(UserInfoInterface.GenericsResponseListener callback) {
        // Holds one listener at a time; a later registration replaces the earlier one.
        payCallback=callback;
    }

    @Override
    public void unRegistPayEventCallback() {
        payCallback=null;
    }

  /**
   *
   *获取用户信息
   *
   *
   */

    @Override
    public void getUserInfo(int uid, final UserInfoInterface.GenericsResponseListener listener) {
        // Follows the same flow as getCoin, but for the profile of the given uid.
        if (listener != null) {
            listener.onStart();
        }
        ProfileApiRequests.fetchProfile(uid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                listener.onFail(-1, e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                onProfileLoaded((HttpResult<UserProfileModel>) o);
            }

            //拉取用户资料结束
            public void onProfileLoaded(HttpResult<UserProfileModel> profile) {
                // Error code 0 means success, and the response string is passed on as received;
                // otherwise the server's code and message are passed on, or -1 and null when there
                // is no result.
                if (profile != null && profile.getErrorCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(profile.getResponseString());
                    }
                } else if (listener != null) {
                    listener.onFail(profile != null ? profile.getErrorCode() : -1,
                            profile != null ? profile.getErrorMessage() : null);
                }
            }
        });
    }

  /*按宽高获取缩放后的图片地址
  * */

    @Override
    public String getScaleImageUrl(String url, int width, int height){
          // Delegates to ImageUrlUtils for a URL sized to width and height.
          return ImageUrlUtils.sizedImageUrl(url,width,height);
    }

    @Override
    public String getUrl(String serverName){
        // Looks up the server address registered under serverName.
        return ServiceInfoManager.getInstance().getServerUrl(serverName);
    }

    @Override
    public void send(String protocolType, String jsonParams) {
        // Wraps the parameters for the room connection. For example, protocolType "x" with
        // jsonParams {"a":1} becomes {"mc":[{"a":1}],"b":{"ev":"x"}}, sent with commandTwentyOne.
        // Invalid jsonParams is only logged, and nothing is sent.
        try{
            JSONObject jsonObj = new JSONObject();
            JSONObject mcObj = new JSONObject(jsonParams);
            JSONArray array = new JSONArray();
            array.put(mcObj);
            jsonObj.put("mc", array);
            JSONObject result = attachEvent(protocolType, jsonObj);
            com.wellara.trivia.connection.room.RoomConnection.sendMessage(Commands.commandTwentyOne,result);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void send(String protocolType, String jsonParams, SendCallBack sendBack) {
        // Builds the same message as the two-argument send, and passes sendBack along to
        // RoomConnection.
        try{
            JSONObject jsonObj = new JSONObject();
            JSONObject mcObj = new JSONObject(jsonParams);
            JSONArray array = new JSONArray();
            array.put(mcObj);
            jsonObj.put("mc", array);
            JSONObject result = attachEvent(protocolType, jsonObj);
            com.wellara.trivia.connection.room.RoomConnection.sendMessage(Commands.commandTwentyOne,result,sendBack);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void registMessageCallback(UserInfoInterface.MessageListener callback) {
        messageCallback=callback;
    }

    @Override
    public void unRegistMessageCallback() {
          messageCallback=null;
    }

    @Override
    public void registerConnectionCallback(UserInfoInterface.ConnectionListener callback) {
        connectionCallback=callback;
    }

    @Override
    public void unRegistConnectionCallback() {
        connectionCallback=null;
    }

    @Override
    public void registerShareCallback(UserInfoInterface.ShareStatusListener callback) {
           shareCallback=callback;
    }

    @Override
    public void unRegistShareCallback() {
        shareCallback=null;
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void gotoPay(final Activity activity) {
        MainPageNetManager.getBalance(UserManager.getInstance().getUid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                onBalanceLoaded((HttpResult<BalanceModel>) o);
            }

            //拉取用户金币余额结束
            public void onBalanceLoaded(HttpResult<BalanceModel> modelHttpResult) {
                if (modelHttpResult != null && modelHttpResult.getErrorCode() == 0) {
                    try {
                        //总金币 当前剩余金币
                        JSONObject bl = new JSONObject(modelHttpResult.getResponseString());
                        if (balanceModel != null) {
                            balanceModel.amount = bl.getDouble("amount");
                            balanceModel.balance = bl.getDouble("balance");
                        }
                        Intent  intent = new Intent(activity, GrossEarningsActivity.class);
                        IncomeEntity entity=new IncomeEntity();
                        entity.total = bl.getDouble("amount");
                        entity.remain = bl.getDouble("balance");
                        intent.putExtra("income", entity);
                        activity.startActivity(intent);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void ExitGame(Activity activity) {
        // Logs the user out before the login screen is shown.
        UserManager.getInstance().logout();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void ReStartGame(Activity activity) {
        // Starts the main page and finishes the current activity, then kills the app's own
        // process, so nothing after the kill runs.
        Intent intent = new Intent(activity, MainPageActivity.class);
        activity.startActivity(intent);
        if(activity != null){
            activity.finish();
        }
         android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void gotoPage(Activity activity,String path){
        // The path is resolved by DeepLinkRouter.
        DeepLinkRouter.getInstance().route(activity, path);
    }

    @Override
    public void subscribe(String topicName) {
        BroadcastManager.subscribe(topicName);
    }

    @Override
    public void registNetwordChangeListener(NetwordChangeListener callback) {
        networkChangeCallback=callback;
    }

    @Override
    public void registHeartBeatStatus(UserInfoInterface.HeartBeatListener callback){
        heartBeatCallback = callback;
    }

    @Override
    public void unregistHeartBeatStatus() {
        heartBeatCallback = null;
    }


    @Override
    public boolean isDebug() {
        // Always false, whatever the build.
        return false;
    }


    @Override
    public boolean isTest() {
        // Follows the channel configuration's test-environment flag.
        return ChannelConfig.isTestEnv();
    }

    @Override
    public void StartChat(Activity activity,String SettingId,String GoodId) {
        // Only when both ids equal the empty string is the chat opened with no parameters. If
        // either id has text or is null, a ChatParamsBody carries both values as they stand.
        if("".equals(SettingId) && "".equals(GoodId)){
            Ntalker.getInstance().startChat(activity, null);
        }else{
            ChatParamsBody body = new ChatParamsBody();
            body.settingId = SettingId;
            body.goodsId = GoodId;
            Ntalker.getInstance().startChat(activity, body);
        }
    }

    /**
     * Replaces the model shared by all instances.
     */
    public static void setBalanceModel(BalanceModel balanceModel) {
        GameBridge.balanceModel = balanceModel;
    }

    public static void setShareBonusModel(ShareBonusModel shareBonusModel) {
        GameBridge.shareBonusModel = shareBonusModel;
    }

    public GameBridge() {
        // Registers with the default EventBus so the onEventMainThread handlers receive events.
        // The register and unregister overrides below are empty and do not touch EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void register(Object target) {

    }

    @Override
    public void unregister(Object target) {

    }

    /**
     * A non-null OrderParams event reports a successful charge with an empty payload.
     */
    public void onEventMainThread(OrderParams orderParams){
        if(orderParams!=null) {
            if (payCallback != null) {
                payCallback.onSuccess("");
            }
        }
    }

    /**
     * A non-null OrderStub event reports the charge as cancelled.
     */
    public void onEventMainThread(OrderStub orderStup){
        if(orderStup!=null){
            if(payCallback!=null){
                payCallback.onCancel();
            }
        }
    }

    /**
     * ShareChannel maps to share success.
     */
    public void onEventMainThread(ShareChannel info) {
        if (info != null&&shareCallback!=null) {
            shareCallback.shareSuccess();
        }
    }

    /**
     * ShareTextTarget maps to share failure.
     */
    public void onEventMainThread(ShareTextTarget info) {
        if (info != null&&shareCallback!=null) {
            shareCallback.shareFailed();
        }
    }

    /**
     * ShareTarget maps to share cancel.
     */
    public void onEventMainThread(ShareTarget info) {
        if (info != null&&shareCallback!=null) {
            shareCallback.shareCancel();
        }
    }

    /**
     * Passes the JSON as text to the message listener and logs whether a listener was set. An
     * event without JSON is only logged.
     */
    public void onEventMainThread(JsonHolder event){
        if(event!=null&&event.json!=null){
            if( messageCallback!=null){
                LogUtils.log(true,"xiaoming not null",new Object[]{"MainThread"});
               messageCallback.onMessage(event.json.toString());
            } else{
                LogUtils.log(true,"xiaoming is null",new Object[]{"MainThread"});
            }

        }
        else{
          LogUtils.log(true,"xiaoming is message======",new Object[]{"MainThread"});
    }

    }

    /**
     * enabled true reports connected and false reports disconnected. Nothing happens when no
     * connection listener is set.
     */
    public void onEventMainThread(FlagHolder flagHolder){
        LogUtils.log("华为盾 UA监听",new Object[]{"start"});
        if(flagHolder!=null){
            if(connectionCallback!=null){
                if(flagHolder.enabled) {
                    connectionCallback.connected();
                    LogUtils.log("华为盾 收到UA监听",new Object[]{"Successful"});
                }else{
                    connectionCallback.disconnected();
                    LogUtils.log("华为盾 收到UA监听",new Object[]{"Failed"});
                }
            }
        }
    }

    public void onEventMainThread(com.wellara.trivia.game.network.NetworkStateEvent holder){
        if(networkChangeCallback!=null){
            // Forwards the event's connected flag as it stands.
            networkChangeCallback.networkSuccess(holder.connected);
        }
    }


    public void onEventMainThread(com.wellara.trivia.game.network.NetworkDisconnectedEvent holder){
        if(networkChangeCallback!=null){
            // Reports a lost network to the listener.
            networkChangeCallback.networkFailed();
        }
    }


    public void onEventMainThread(HeartBeatEvent heartBeatEvent){
        if(heartBeatCallback!=null){
            // Type 1 reports heartbeat success or failure from success, and type 2 reports send or
            // receive from sending. Any other type, including the default 0, is ignored.
            if(heartBeatEvent.eventType==1) {
                if (heartBeatEvent.success) {
                    heartBeatCallback.HeartBeatSuccess();
                } else {
                    heartBeatCallback.HeartBeatFailed();
                }
            }else if(heartBeatEvent.eventType==2){
                if (heartBeatEvent.sending){
                    heartBeatCallback.HeartBeatSend();
                }else {
                    heartBeatCallback.HeartBeatReceive();
                }
            }
        }
    }

    /**
     * Adds "b":{"ev":ev} to jsonObj, replacing any existing "b", and returns the same object, not
     * a copy. A JSONException is only logged.
     */
    public static JSONObject attachEvent(String ev, JSONObject jsonObj) {
        JSONObject b = new JSONObject();
        try {
            b.put("ev", ev);
            jsonObj.put("b", b);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }



}
