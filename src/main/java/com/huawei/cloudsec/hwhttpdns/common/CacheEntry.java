/*
 * Holds one cached resolution: IP, TTL in seconds, status code, extra message and fail count, with
 * public setters so HttpDnsClient can update it in place. toJson renders it as ip, code and msg.
 */
package com.huawei.cloudsec.hwhttpdns.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存对象
 */
public class CacheEntry {
    String ip;
    int ttl;
    StatusCode status;
    /**
     * Starts at 0 because the constructor never sets it.
     */
    int failCount;
    String message;

    /**
     * 构造函数
     */
    public CacheEntry(String ip, StatusCode status, String message, int ttl) {
        this.ip = ip;
        this.ttl = ttl;
        this.status = status;
        this.message = message;
    }

    public String getIp() {
        return ip;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        String rus = "";
        // A null IP is replaced by the string "null" on the entry itself, so getIp returns that
        // from then on.
        if(getIp() == null){setIp("null");}
        try {
            json.put("ip", getIp());
            json.put("code", getStatus().getCode());
            // msg joins status text and message, e.g. HWNetworkError with ",t,1" gives "Net work
            // error,t,1".
            json.put("msg", getStatus().getMsg() + getMessage());
            if(json!=null){
                rus = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty string if building the JSON throws.
        return rus;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public StatusCode getStatus() {
        return status;
    }

    public void setStatus(StatusCode status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
