/*
 * Holds one site's SDK session state and settings in public fields, such as server header,
 * conversation ids, feature switches and storage paths. It also offers helpers for device info, id
 * checks, screen size, network state and toasts. GlobalUtilFactory creates and caches instances
 * per siteId. Most helpers read the static GlobalUtilFactory.appContext, so that context must be
 * set before they are used. The machine id is persisted through NtConfigDbHelper in the NMachineid
 * column, so getMachineId returns the same value across restarts.
 */
package cn.xiaoneng.utils.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.xiaoneng.conversation.NConversationManager;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalUtil implements Serializable {

    public static int hasBeenListType = 0;

    /**
     * 是否显示客服名称
     */
    public boolean isShowKFName = true;

    public String serverHeader = "";
    private int historyDataMode; // 0 默认，获取所有信息； 1 剔除满意度消息
    public int clientType = 2;
    public Map<String, String> hyperdata;
    // 1 固定身份 2机器人 3待分配 4新用户 5回访用户
    public int ulevel;
    public String logoinfo = "";
    public String customerId = "";
    public String templateId = "";
    public int forbidden = 0;
    public Bitmap waiterIcon = null;// 客服头像
    public Bitmap vistorPortrait;// 用户头像
    public String leaveMsgNotice = null;// 留言说明
    public int vistorIcon = 0;
    public long serverTime_correct = 0;
    public int unreadNum = 1;// 收到消息之后给客户端的提示音;0不提示,1提示一次，，n提示n次
    public String appVersion = "3.0";
    /**
     * Evaluated once per instance from the external storage root. The private-storage directory
     * fields below are built from it.
     */
    private String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public String picdir = path + "/xnstorage/picture/source/";
    public String picthumbdir = path + "/xnstorage/picture/thumb/";
    public String audiodir = path + "/xnstorage/audio/";
    public String videodir = path + "/xnstorage/video/";
    public String filedir = path + "/xnstorage/file/";

    /**
     * Downloads go under the public DCIM, Music and Movies directories instead of the private
     * xnstorage root.
     */
    public String picdir_download = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/xnstorage/source/";

    public String picthumbdir_download = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/xnstorage/thumb/";

    public String audiodir_download = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
            + "/xnstorage/";

    public String videodir_download = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            + "/xnstorage/";

    public int netStatus = -1;// 有网络1 没网络0；
    // 全局变量区域
    public int initSuccess = 0;// 0 未初始化 1 初始化中 2 链接中 3 初始化成功

    public volatile String toUser = "";
    public String converId = "";//全局当前会话

    public String phone = "";//如果有值，在分配客服时优先;
    public int startConverModel = 0; //   0 隐身授权未进入队列  1 隐身授权并进入队列   2 非隐身授权并进入队列
    public boolean isDebug = true;

    public boolean isNIMOK = false;
    public String startPageUrl = "";
    public String startPageTitle = "";

    public volatile boolean isAvailableInviteEvaluate = true;
    public volatile boolean isAvailableLeavemsg = true;
    public volatile int leaveMsgPlan = 0;//留言方案 0 在不在线 1离线有效  2 都有效
    public volatile String leaveMsgURL = "";
    public volatile int evalutecustomerMsgNum = 0; //会话交互至开启弹窗评价
    /**
     * 180 * 1000 = 180000 ms, three minutes.
     */
    public volatile int conversationTimeout = 180*1000;//会话超时无交互时间

    public int enable_evaluate = 1;
    public int enable_picture = 1;
    public int enable_face = 1;
    public int enable_voiceInfo = 1;
    public int enable_smallVideo = 1;  // 小视频
    public int common_problems = 1;    // 常见问题
    public int enable_staffservice = 1;    // 人工服务
    public int enable_voice_recognition = 1; // 语音识别
    public int voice_recognition_position = 1; // 语音识别位置

    /**
     * Holds the creation time in milliseconds as text, which getTrail_sid parses back to measure
     * its age.
     */
    private String trail_sid = "";

    // 超过 4 小时后重新生成 trail_sid
    public String getTrail_sid() {
        if (TextUtils.isEmpty(trail_sid)) {
            trail_sid = String.valueOf(System.currentTimeMillis());
            return trail_sid;
        } else {
            // 4 * 3600 * 1000 = 14400000 ms. For example, an id made at t is kept through t +
            // 14400000 and replaced with the current time on any call after that.
            long trail =Long.parseLong(trail_sid);
            long thisTimeMillis=System.currentTimeMillis();
            if(thisTimeMillis-trail>(4*3600*1000)){
            	trail_sid=String.valueOf(thisTimeMillis);
            }
        }
        return trail_sid;
    }

    public boolean isLoadHistory  = false;//是否加载历史消息
    public Map<String,NConversationManager> coversationMap = new ConcurrentHashMap<String, NConversationManager>();//会话Map
    
    public String getDeviceInfo() {
		String deviceInfo = null;
		try {
			// 手机版本
			if (android.os.Build.VERSION.RELEASE != null) {
				// Builds a string like "Android_" + release + "_" + model. The fallback text is
				// used when the result is too short or reading the build fields throws.
				deviceInfo = "Android_" + android.os.Build.VERSION.RELEASE;
			}
			// 手机型号
			if (android.os.Build.MODEL != null) {
				deviceInfo += "_" + android.os.Build.MODEL;
			}
			if (deviceInfo == null || deviceInfo.length() < 2) {
				deviceInfo = "Android unkonwn device";
			}
		} catch (Exception e) {
			deviceInfo = "Android unkonwn device";
			e.printStackTrace();
		}
		return deviceInfo;
	}

    /**
     * mkdirs also creates missing parent directories. Directories that already exist are skipped.
     */
    public void createFileDirs(String... dirs) {
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public int getScreenWidth() {
        // Returns 0 for width or height while appContext is unset.
        if (GlobalUtilFactory.appContext != null) {
            return GlobalUtilFactory.appContext.getResources().getDisplayMetrics().widthPixels;
        }
        return 0;
    }

    public int getScreenHeight() {
        if (GlobalUtilFactory.appContext != null) {
            return GlobalUtilFactory.appContext.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }

    public boolean checkUserid(String content) {
        // matches tests the whole string, so the empty string passes. "a.b@c-1" passes, while "a
        // b" fails on the space.
        return content.matches("[a-zA-Z0-9_@.-]*");
    }

    public boolean checkAppid(String ntalkerSiteId) {
        // The id must be non-empty, contain an underscore and use only letters, digits and
        // underscores. "kf_1000" passes, "kf1000" fails.
        if (TextUtils.isEmpty(ntalkerSiteId)) {
            return false;
        }
        if (!ntalkerSiteId.contains("_")) {
            return false;
        }
        return ntalkerSiteId.matches("[a-zA-Z0-9_]*");
    }

    public long getTime_millis() {
        return System.currentTimeMillis();
    }

    public String getTime(long ts) {
        // A new formatter is built per call, using the default time zone. For example, a timestamp
        // formats as "03-15 14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(ts);
        String format = sdf.format(date);
        return format;
    }

    public String getMachineId() {
        NtConfigDbHelper ntConfigDbHelper = new NtConfigDbHelper(ConfigDBKeyName.NMachineid);
        String machineid = ntConfigDbHelper.getString("machineid");
        if (TextUtils.isEmpty(machineid)) {
            // Each (1 + random) term lies in [1, 2), so the sum is roughly 1.0e12 to 2.0e12 and
            // the cast truncates it to a 13-digit number. With every random at 0, it is
            // 1000000000000 + 1000000 + 1000 + 100 = 1000001001100.
            long cid = (long) ((1 + Math.random()) * 1000 * 1000 * 1000 * 1000 + (1 + Math
                    .random()) * 1000 * 1000 + (1 + Math.random()) * 1000 + (1 + Math.random()) * 100);
            machineid = cid + "";
            NtLog.i_logic("cid = " + machineid);
            // Saved so later calls read it back instead of generating a new id.
            ntConfigDbHelper.putString("machineid", machineid);
        }
        return machineid;
    }

    public String getAppPageName() {
        return GlobalUtilFactory.appContext.getPackageName();
    }

    public String getAppName() {
        String appName = null;
        try {
            Context context = GlobalUtilFactory.appContext;
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            // If the app has no label resource, labelRes is 0, getString throws, and the method
            // returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    public String getDefaultLanguage() {
        return GlobalUtilFactory.appContext.getResources().getConfiguration().locale.getDisplayLanguage();
    }

    public String getImei() {
        String imei = "";
        try {
            // "phone" is Context.TELEPHONY_SERVICE. Any exception, such as a missing permission,
            // falls back to the persisted machine id.
            imei = ((TelephonyManager) GlobalUtilFactory.appContext.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            imei = getMachineId();
        }
        return imei;
    }

    public String getUserId(String dirtyId) {
        String userId = dirtyId;
        // Null or empty ids are returned unchanged. An id that fails checkUserid shows a toast and
        // becomes empty. A valid id of 75 characters keeps its first 60.
        if (!TextUtils.isEmpty(userId)) {
            if (!checkUserid(userId)) {
                showToast("uid 非法");
                userId = "";
            } else if (userId.length() > 60) {
                userId = userId.substring(0, 60);
            }
        }
        return userId;
    }

    public String getUserName(String userName) {
        // Names longer than 32 characters are cut to the first 32.
        if (userName.length() > 32) {
            return userName.substring(0, 32);
        }
        return userName;
    }

    public String getDefaultUserId() {
        return getMachineId();
    }

    public void recyleImageView(View paramView) {
        if (paramView != null && paramView instanceof ImageView) {
            Drawable localDrawable = ((ImageView) paramView).getDrawable();
            if (localDrawable instanceof BitmapDrawable) {
                Bitmap localBitmap = ((BitmapDrawable) localDrawable)
                        .getBitmap();
                // The view's image is cleared before recycling so the view never draws a recycled
                // bitmap.
                if (localBitmap != null && !localBitmap.isRecycled()) {
                    ((ImageView) paramView).setImageBitmap(null);
                    localBitmap.recycle();
                }
            }
        }
    }

    /**
     * Updates netStatus as a side effect: 1 when an active network is connected, 0 otherwise,
     * including when the lookup throws.
     */
    public boolean checkNetState() {
        try {
            ConnectivityManager manager = (ConnectivityManager) GlobalUtilFactory.appContext.getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                netStatus = 1;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        netStatus = 0;
        return false;
    }

    private void showToast(final String message) {
        // Toasts must be shown on the main looper. A call from any other thread is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(GlobalUtilFactory.appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(GlobalUtilFactory.appContext, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private String  trailSignId = "";
    public String getTrailSignId(){
        return  trailSignId;
    }

    public void setTrailSignId(String sid){
        this.trailSignId = sid;
    }

    public void setHistoryDataMode(int history){
        historyDataMode = history;
    }
    public int getHistoryDataMode(){
        return historyDataMode;
    }
}
