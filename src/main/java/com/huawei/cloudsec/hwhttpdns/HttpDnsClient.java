/*
 * Resolves a domain through an HTTP DNS query and caches each answer, which callers receive as a
 * JSON string. Answers are keyed by domain and region. On a cache miss, getOrFetch stores a
 * placeholder entry under a lock, starts a RefreshTask thread that loops through shouldRetry, and
 * runs fetchRecords once on the calling thread. Both fetch paths submit a DnsQueryTask to a fixed
 * pool, parse the JSON reply and decrypt its data with AesUtil using appKey. They then write the
 * outcome through storeResult, which tracks a fail count per entry. init must run before resolve,
 * which takes the first 32 characters of appKey as keyId.
 */
package com.huawei.cloudsec.hwhttpdns;

import com.huawei.cloudsec.hwhttpdns.network.DnsQueryTask;
import com.huawei.cloudsec.hwhttpdns.common.CacheEntry;
import com.huawei.cloudsec.hwhttpdns.common.DebugLog;
import com.huawei.cloudsec.hwhttpdns.common.InputValidator;
import com.huawei.cloudsec.hwhttpdns.common.RefreshTask;
import com.huawei.cloudsec.hwhttpdns.common.StatusCode;
import com.huawei.cloudsec.hwhttpdns.crypto.AesUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpDns的使用客户端
 */
public class HttpDnsClient {
    /**
     * 单例初始化
     */
    private static HttpDnsClient instance = null;

    /**
     * 接口版本
     */
    private static String apiVersion = "1.0.0";

    /**
     * appKey
     */
    private static volatile String appKey = "";

    /**
     * HttpDns域名server ip地址：端口
     */
    private static String serverHost = "httpdns.example:443";

    /**
     * 设置：查询地址的前缀（到 "version=" 之前，如 http://127.0.0.1:端口/路径?），设了就代替 https://serverHost + queryPrefix
     */
    public static final String SERVER_PROPERTY = "hwhttpdns.server";

    /**
     * 缓存
     */
    private volatile ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<>();
    /**
     * Sizes the fixed pool that runs every DnsQueryTask; it is read only once, when executor is
     * created on the next line, so changing it later has no effect.
     */
    private int poolSize = 10;
    private ExecutorService executor = Executors.newFixedThreadPool(poolSize);
    /**
     * Follows serverHost in the default URL prefix; buildUrl appends "version=" directly after it.
     */
    private String queryPrefix = "";

    /**
     * Constructing a DebugLog resets the static DebugLog.enabled flag to false.
     */
    private DebugLog logger = new DebugLog();
    public DebugLog getLogger(){return logger;}


    /**
     * 单例获取
     */
    public static HttpDnsClient getInstance() {
        if (null == instance) {
            synchronized (HttpDnsClient.class) {
                // Checked again inside the lock so that two threads that both saw null still
                // create only one client.
                if (null == instance) {
                    instance = new HttpDnsClient();
                }
            }
        }
        return instance;
    }

    /**
     * HttpDns初始化
     */
    public static HttpDnsClient init(String appKey) {
        // An invalid key leaves appKey unchanged and returns null; a valid one replaces the static
        // key, so a later init changes the key used by all following queries and decryptions.
        if (InputValidator.isValid(appKey)) {
            HttpDnsClient.appKey = appKey;
            return getInstance();
        } else {
            return null;
        }
    }

    /**
     * 对外的返回接口
     */
    public String resolve(String domain, String serverRegion) {
        // keyId is the first 32 characters of appKey, while AesUtil.decrypt takes the hex AES key
        // from the characters after index 32.
        String url = buildUrl(serverHost, domain, serverRegion, appKey.substring(0, 32));
        // The cache key joins domain and region with "&", e.g. "a.com&r1", so one domain queried
        // for two regions gets two independent entries and refresh threads.
        String cacheKey = domain + "&" + serverRegion;
        return getOrFetch(url, cacheKey);
    }

    /**
     * 查询缓存的解析结果并返回，没有的话启动刷新线程，并在本线程解析一次后返回结果
     * <p>
     * 需要确保线程安全
     */
    public String getOrFetch(String url, String cacheKey) {
        //大部分查询直接走这里返回
        if (null != cache && cache.containsKey(cacheKey)) {
            // Fast path without the lock; the entry returned may still be the HWSDKError
            // placeholder while another thread is doing the first fetch for this key.
            return cache.get(cacheKey).toJson();
        }

        // The lock is the client itself, so first fetches for all keys are serialised, not only
        // those for this key.
        synchronized (this) {
            // Second check inside the lock returns the entry a competing thread created while this
            // one waited.
            if (null != cache && cache.containsKey(cacheKey)) {
                return cache.get(cacheKey).toJson();
            }
            //线程安全防护：解析失败快速回填缓存，setTTL=2，fail大于10，可以让其他错误线程快速终止
            cache.put(cacheKey, new CacheEntry(null, StatusCode.HWSDKError, getPoolStatus(), 2));
            //启动刷新线程
            startFetch(url, cacheKey);
            //本线程也执行一次
            fetchRecords(url, cacheKey);
        }
        //不管本线程和刷新线程谁第一个回填缓存（有可能更新的结果被老的覆盖），都可以直接使用本线程的解析结果
        return cache.get(cacheKey).toJson();
    }

    /**
     * get-https查询域名
     */
    private String buildUrl(String serverIP, String domain, String serverRegion, String keyId) {
        // A non-empty hwhttpdns.server system property replaces the whole prefix; it is read on
        // every call, so it can be changed at runtime.
        String server = System.getProperty(SERVER_PROPERTY);
        String prefix = (server != null && !server.isEmpty()) ? server : "https" + "://" + serverIP + queryPrefix;
        // Parts are concatenated without encoding, e.g. prefix P, domain d, region r and key k
        // give P + "version=1.0.0" + "d" + "&source=r&keyId=k".
        return prefix + "version=" + apiVersion + "" + domain + "&source=" + serverRegion + "&keyId=" + keyId;
    }

    /**
     * 是否继续刷新解析，会根据刷新结果更新缓存，但是不用对返回值做处理
     *
     * @return 如果需要再次刷新则返回true，否则false
     */
    public boolean shouldRetry(String url, String cacheKey) {
        //解析完成前阻塞调用
        tryFetch(url, cacheKey);

        // tryFetch has just written the outcome, so this entry reflects the latest query.
        CacheEntry cacheEntry = cache.get(cacheKey);
        // With no entry there is nothing left to refresh, so the refresh loop stops.
        if (null == cacheEntry) {
            logger.log("", StatusCode.HWMulNetworkError.getMsg());
            return false;
        } else if (cacheEntry.getFailCount() > 10) {
            logger.log("", StatusCode.HWMulNetworkError.getMsg());
            cache.remove(cacheKey);
            return false;
        } else {
            int ttl = 0;
            try {
                // The next refresh comes after three quarters of the TTL, at least 2 seconds; e.g.
                // ttl 60 gives 45 s, and ttl 2 gives 6/4 = 1, raised to 2.
                ttl = (cacheEntry.getTtl()) * 3 / 4;
                if (ttl < 2) {
                    ttl = 2;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // An interrupt only cuts this wait short; shouldRetry still returns true and the loop
            // continues.
            sleepMillis(ttl * 1000);
            return true;
        }
    }

    /**
     * 启动刷新线程
     */
    private void startFetch(String url, String cacheKey) {
        RefreshTask task = new RefreshTask(url, cacheKey, instance);
        Thread subThread = new Thread(task);
        // Naming the thread after the cache key puts that key first in getPoolStatus output for
        // messages written from this thread.
        subThread.setName(""+cacheKey);
        subThread.start();
    }

    /**
     * @param millis 休眠毫秒数，中断时只打印异常
     */
    private void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行解析，并将解析结果回填cache
     * cache存在直接更新，不存在就新建
     */
    public void fetchRecords(String url, String cacheKey) {
        logger.log("",""+cacheKey);
        String ip = null;
        int ttl = 2;

        try {
            // future.get blocks the caller until the pooled query finishes, so the pool bounds
            // concurrent requests while callers still wait synchronously.
            Future<String> future = executor.submit(new DnsQueryTask(url));
            String response = future.get();

            if (null == response) {
                // Each failure in this method stores a 10-second TTL and adds one to the fail
                // count.
                storeResult(cacheKey, null, StatusCode.HWNetworkError, getPoolStatus(), 10, false);
            } else if (response.startsWith("2001-")) {
                storeResult(cacheKey, null, StatusCode.HWInvalidResponseError, ",responsecode" + response.substring(4) + getPoolStatus(), 10, false);
            } else {
                // A missing field or malformed JSON throws JSONException, which is stored as
                // HWJSONDecodeError below.
                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                String message = jsonObject.getString("message");
                String status = jsonObject.getString("status");
                // status is read as hex after dropping its first two characters, e.g. "0x0000"
                // gives 0 (success) and "0x1F" gives 31.
                int resCode = Integer.parseInt(status.substring(2), 16);
                if (resCode != 0) {
                    storeResult(cacheKey, null, StatusCode.HWStatusNotOKError, ",status=" + status + getPoolStatus(), 10, false);
                } else {
                    // data is hex ciphertext with the IV in its last 16 bytes; null means
                    // decryption failed.
                    String decrypted = AesUtil.decrypt(data, appKey);
                    if (null == decrypted) {
                        storeResult(cacheKey, null, StatusCode.HWDecryptError, ",data=" + data + getPoolStatus(), 10, false);
                    } else {
                        // Only the first record is used; an empty array makes get(0) throw
                        // JSONException.
                        JSONArray json = new JSONArray(decrypted);
                        JSONObject item = (JSONObject) json.get(0);

                        if (!item.has("") || !item.has("ttl")) {
                            storeResult(cacheKey, null, StatusCode.HWSDKError, getPoolStatus(), 10, false);
                        } else {
                            ip = item.getString("");
                            ttl = item.getInt("ttl");
                            // TTLs below 2 seconds are raised to 2, which keeps the refresh
                            // interval at least 2 seconds.
                            if (ttl < 2) {
                                ttl = 2;
                            }

                            new CacheEntry(ip, StatusCode.SUCCESS,"",ttl);
                            // Success stores the IP and TTL and resets the fail count to 0.
                            storeResult(cacheKey, ip, StatusCode.SUCCESS, "", ttl, true);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            storeResult(cacheKey, ip, StatusCode.HWJSONDecodeError, getPoolStatus(), 10, false);
            e.printStackTrace();
        } catch (InterruptedException e) {
            storeResult(cacheKey, ip, StatusCode.HWSDKError, getPoolStatus(), 10, false);
            e.printStackTrace();
        } catch (ExecutionException e) {
            storeResult(cacheKey, ip, StatusCode.HWSDKError, getPoolStatus(), 10, false);
            e.printStackTrace();
        }
    }



    /**
     * 阻塞查询过程，本次执行会刷新缓存，建议放在子线程使用
     */
    public boolean tryFetch(String url, String cacheKey) {
        // Parses the reply the same way as fetchRecords and returns whether an IP was stored; some
        // failure paths here store different TTLs and success flags.
        String ip = null;
        int ttl = 2;
        logger.log("","Aurk syns:"+cacheKey);

        try {
            // Called from the refresh thread through shouldRetry, so blocking here only delays
            // that thread.
            Future<String> future = executor.submit(new DnsQueryTask(url));
            String response = future.get();

            if (null == response) {
                // Null and "2001-" responses fall through to the final return false.
                storeResult(cacheKey, null, StatusCode.HWNetworkError, getPoolStatus(), 10, false);
            } else if (response.startsWith("2001-")) {
                storeResult(cacheKey, null, StatusCode.HWInvalidResponseError, ",responsecode=" + response.substring(4) + getPoolStatus(), 10, false);
            } else {

                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                String message = jsonObject.getString("message");
                String status = jsonObject.getString("status");
                int resCode = Integer.parseInt(status.substring(2), 16);
                if (resCode != 0) {
                    storeResult(cacheKey, null, StatusCode.HWStatusNotOKError, ",status=" + status + getPoolStatus(), 10, false);
                    return false;
                } else {
                    String decrypted = AesUtil.decrypt(data, appKey);
                    if (null == decrypted) {
                        // Stores a 2-second TTL, so shouldRetry waits 2 seconds before retrying; a
                        // 10-second TTL would give 7.
                        storeResult(cacheKey, null, StatusCode.HWDecryptError, ",data=" + data + getPoolStatus(), 2, false);
                        return false;
                    } else {
                        JSONArray json = new JSONArray(decrypted);
                        JSONObject item = (JSONObject) json.get(0);

                        if (item.has("") && item.has("ttl")) {
                            ip = item.getString("");
                            ttl = item.getInt("ttl");
                            if (ttl < 2) {
                                ttl = 2;
                            }

                            storeResult(cacheKey, ip, StatusCode.SUCCESS, "", ttl, true);
                            return true;
                        } else {
                            // Stored with isSuccess true, so this failure resets the fail count
                            // instead of adding to it.
                            storeResult(cacheKey, null, StatusCode.HWSDKError,getPoolStatus(), 2, true);
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // ip and ttl hold whatever was parsed before the exception (null and 2 otherwise), and
            // isSuccess true resets the fail count.
            storeResult(cacheKey, ip, StatusCode.HWJSONDecodeError, getPoolStatus(), ttl, true);
            e.printStackTrace();
        } catch (InterruptedException e) {
            storeResult(cacheKey, ip, StatusCode.HWSDKError, getPoolStatus(), ttl, true);
            e.printStackTrace();
        } catch (ExecutionException e) {
            storeResult(cacheKey, ip, StatusCode.HWSDKError, getPoolStatus(), ttl, true);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 结果更新到缓存
     * cache存在直接更新，不存在就新建
     */
    private void storeResult(String cacheKey, String ip, StatusCode status, String message, int ttl, boolean isSuccess) {
        // An existing entry is updated in place, so a reader holding it sees the new values.
        CacheEntry cacheEntry = cache.get(cacheKey);
        if (null != cacheEntry) {
            cacheEntry.setIp(ip);
            cacheEntry.setStatus(status);
            cacheEntry.setMessage(message);
            cacheEntry.setTtl(ttl);
            if (isSuccess) {
                cacheEntry.setFailCount(0);
            } else {
                cacheEntry.setFailCount(cacheEntry.getFailCount() + 1);
            }
            logger.log("", "refCache: facount=" + cacheEntry.getFailCount() + "," +cacheEntry.getTtl() + getPoolStatus());
        } else {
            // A new entry starts with fail count 0 whatever the outcome, because failures are
            // counted only on an existing entry.
            cache.put(cacheKey, new CacheEntry(ip, status, message, ttl));
        }
    }

    /**
     * 获取线程池参数
     */
    private String getPoolStatus() {
        // Returns an empty string unless logging is enabled, so cached messages carry pool details
        // only in debug mode.
        if(DebugLog.enabled) {
            // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
            int activeThreads = ((ThreadPoolExecutor) executor).getActiveCount();
            int queueTasks = ((ThreadPoolExecutor) executor).getQueue().size();
            long finishedTaskCount = ((ThreadPoolExecutor) executor).getCompletedTaskCount();
            int cacheRecords = cache.size();
            String result = "";
            // Builds thread name, active threads, queued tasks, completed tasks and cache size,
            // e.g. "a.com&r1,1,0,5,2.".
            result += Thread.currentThread().getName() + ',';
            result += String.valueOf(activeThreads) + ',';
            result += String.valueOf(queueTasks) + ',';
            result += String.valueOf(finishedTaskCount) + ',';
            result += String.valueOf(cacheRecords) + '.';
            return result;
        }
        return "";
    }
}
