/*
 * Finds the server address map for the current site and keeps it in three places: the in-memory
 * serverMap, a cache map keyed by siteId, and a JSON copy in the config database that carries its
 * save time. getServer chooses a source by comparing elapsed time with a five-minute window. When
 * no usable copy exists it falls back to getServersFromURL, which fetches from the gateway, parses
 * the reply with ServerBean, records the fetch time and saves the result. createTimeCorrect copies
 * a stored clock offset into the global utility only while that offset is still 0. The singleton
 * is created lazily without locking.
 */
package cn.xiaoneng.servercenter;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.utils.ConfigDBKeyName;
import cn.xiaoneng.utils.NtConfigDbHelper;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NServersManager {

    /**
     * Base retry step in milliseconds; getInternalTime multiplies it by the retry counter.
     */
    private int internalTime = 3000;
    /**
     * -1 means no retry cycle is running; a successful fetch sets it back to -1.
     */
    private int count = -1;

    /**
     * 300000 ms, or five minutes. It is the freshness window for both the in-memory fetch time and
     * the serverTime saved in the database.
     */
    private int timeoutServer = 5 * 60 * 1000;//默认超时控制时间
    private Map<String, String> serverMap = new ConcurrentHashMap<>();//主要使用类型
    private Map<String, Map<String, String>> siteid2ServerMap = new ConcurrentHashMap<>();//用于存储相关对应接口地址，以备切换账号使用
    /**
     * Set only by a successful network fetch. While it is 0, or stale, getServer goes through the
     * database path on each call, because loading from the database does not update it.
     */
    private long getServerTime = 0;
    private boolean gettingServers = false;

    private static NServersManager server = null;

    private NServersManager() {
    }

    public static NServersManager getInstance() {
        if (server == null) {
            server = new NServersManager();
        }
        return server;
    }

    /**
     * 销毁NServer管理对象
     */
    public void destroyInstatnce(){
        // Clears only the static reference; the next getInstance builds a new object with empty
        // maps and no fetch time.
        if(server != null){
            server = null;
        }
    }

    /**
     * 外部调用接口
     */
    public Map<String, String> getServer() {

        //判断siteId是否为null，如果为空直接return
        if (GlobalUtilFactory.siteId == null) {
            // With no siteId, the current map is returned as is, possibly empty, and nothing is
            // fetched.
            return serverMap;
        }

        // Cleared on every call so that a failed fetch below may start a new retry cycle.
        gettingServers = false;

        if (System.currentTimeMillis() - getServerTime > timeoutServer) {//超时更新serverMap

            //从sp中获取Server地址信息
            String server = getServerFromSP(GlobalUtilFactory.siteId);

            //如果sp中没有
            if (TextUtils.isEmpty(server)) {
                serverMap = getServersFromURL();
                if(serverMap != null){
                    siteid2ServerMap.put(GlobalUtilFactory.siteId,serverMap);
                }
            }else{
                //如果有，判断是否过期，过期则还是从接口获取
                try {
                    JSONObject jsonObject = new JSONObject(server);
                    long time = jsonObject.optLong("serverTime");
                    // A saved copy older than the window is refetched: a copy saved at T and read
                    // at T+301000 fails this check.
                    if(System.currentTimeMillis() - time > timeoutServer){
                        serverMap = getServersFromURL();
                        if(serverMap != null){
                            siteid2ServerMap.put(GlobalUtilFactory.siteId,serverMap);
                        }
                    }else{
                        // Every saved key is copied into serverMap, including the serverTime
                        // stamp. The cache keyed by siteId is not updated on this path.
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()){
                            String key = iterator.next();
                            serverMap.put(key,jsonObject.optString(key));
                        }
                        createTimeCorrect();//重新构建timeCorrect
                    }
                } catch (Exception e) {
                    NtLog.e_logic("获取服务器地址异常: " + e.toString());
                    serverMap = getServersFromURL();
                    if(serverMap != null){
                        siteid2ServerMap.put(GlobalUtilFactory.siteId,serverMap);
                    }
                }
            }
        } else {

            // Inside the window the per-site cached map is used, and a missing or empty entry
            // triggers a fetch.
            serverMap = siteid2ServerMap.get(GlobalUtilFactory.siteId);

            if (serverMap == null || serverMap.size() == 0) {
                serverMap = getServersFromURL();
                if (serverMap != null) {
                    siteid2ServerMap.put(GlobalUtilFactory.siteId,serverMap);
                }
            }else{
                createTimeCorrect();//重新构建timeCorrect
            }
        }

        return serverMap;
    }

    private void createTimeCorrect(){
        // Restores the offset that parseServer saved as serverTimeCorrect. A nonzero global value
        // is never overwritten here.
        if(GlobalUtilFactory.getGlobalUtil().serverTime_correct == 0 && !TextUtils.isEmpty(serverMap.get("serverTimeCorrect"))){
            GlobalUtilFactory.getGlobalUtil().serverTime_correct = Long.parseLong(serverMap.get("serverTimeCorrect"));
        }
    }

    /**
     * 从接口中获取相应的服务器地址
     */
    public Map<String, String> getServersFromURL() {
        try{

            String serverHeader = GlobalUtilFactory.getGlobalUtil().serverHeader;
            String siteId = GlobalUtilFactory.siteId;

            if (siteId == null) {
                return null;
            }

            if (serverHeader == null) {
                return null;
            }

            String url = getServersURL(serverHeader, siteId);
            if (url == null) {
                return serverMap;
            }

            // Entry "10" of the returned map is treated as the response text.
            Map result = NHttpUitls.getInstance().doGet(url);
            NtLog.i_ui("获取服务器地址 ", "url = " + url," result =" + result.toString());

            if (!TextUtils.isEmpty((CharSequence) result.get("10"))) {

                String stringResult = (String) result.get("10");

                // Replies shorter than 81 characters are only logged, and serverMap keeps its
                // previous value.
                if (stringResult.length() < 81) {
                    NtLog.e_logic("获取服务器地址异常 siteId 错误");
                } else {
                    ServerBean sb = new ServerBean();
                    if (sb.isEmpty(stringResult)) {
                        NtLog.e_logic("获取服务器地址异常: " + " " + stringResult + "  url=" + url);
                        return null;
                    }

                    // On success the fetch time is stamped, the map is saved to the database, and
                    // the retry state is reset.
                    serverMap = sb.parseServer(stringResult);

                    getServerTime = System.currentTimeMillis();

                    saveServerToSP(serverMap,siteId);//将接口中获取到的数据保存到本地

                    NtLog.i_logic("获取服务器地址成功 result=" + stringResult + "  url=" + url);
                    count = -1;
                    gettingServers = false;
                }
            } else {
                // Only the first failure enters the loop; nested failing calls see gettingServers
                // set and return the current map. Without success, the waits are 3000, 6000, 9000,
                // 12000 and 15000 ms on the calling thread, then a final fetch with no wait before
                // the loop ends. A nested success sets count to -1, so the next step is 0 and the
                // loop exits after one more immediate fetch.
                if (!gettingServers) {
                    gettingServers = true;
                    count = 0;
                    int internalTime = 0;
                    // 按递增间隔重试，直到间隔归零
                    while (true) {
                        internalTime = getInternalTime(this.internalTime);
                        NtLog.e_logic("获取服务器地址异常: " + " " + internalTime);
                        SystemClock.sleep(internalTime);
                        serverMap = getServersFromURL();
                        if (internalTime == 0) {
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception, such as one from the HTTP call or a null result, returns the current
            // map unchanged.
            return serverMap;
        }

        return serverMap;
    }

    /**
     * 将接口中获取到的数据保存到本地
     */
    private void saveServerToSP(Map<String, String> serverMap, String siteId){
        // Saves the map as JSON under siteId, skipping null keys and values. It adds the
        // serverTime stamp that getServer checks, and swallows any error.
        NtConfigDbHelper ntConfigDbHelper = new NtConfigDbHelper(ConfigDBKeyName.saveServer);

        try{
            JSONObject jsonObject = new JSONObject();

            Iterator<Map.Entry<String, String>> iterator = serverMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey() != null && entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            jsonObject.put("serverTime",System.currentTimeMillis());

            if (siteId != null) {
                ntConfigDbHelper.putString(siteId, jsonObject.toString());
            }

        }catch (Exception e) {

        }
    }

    /**
     * 从sp中获取相应的server地址
     */
    private String getServerFromSP(String siteId){
        NtConfigDbHelper ntConfigDbHelper = new NtConfigDbHelper(ConfigDBKeyName.saveServer);

        // Returns "" when no entry is stored; getServer treats that as absent.
        if(ntConfigDbHelper == null || TextUtils.isEmpty(ntConfigDbHelper.getString(siteId))){
            return "";
        }

        return ntConfigDbHelper.getString(siteId);
    }

    private String getServersURL(String serverHeader, String siteId) {
        // clientType 1 uses the kf path; any other value uses the visitant path.
        if (GlobalUtilFactory.getGlobalUtil().clientType == 1) {
            return serverHeader + "/api/gate/kf/" + siteId;
        }
        return serverHeader + "/api/gate/visitant/" + siteId;
    }


    /**
     * The counter runs 1 to 5, then wraps to 0 at the sixth call, so the results are 1 to 5 times
     * the step and then 0.
     */
    private int getInternalTime(int internalTime) {
        count++;
        if (count > 5) {
            count = 0;
        }
        return count * internalTime;
    }

}
