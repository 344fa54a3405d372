/*
 * Collects a flat set of live-playback figures as private fields. Each is read and written through
 * plain accessors with no checks or computation, so any value set comes back unchanged. Most
 * fields have one getter and one setter. pz_buff and pz_diff each have two pairs, one camel-case
 * and one underscore, that share a single field.
 */
package com.wellara.trivia.mainpage.model;

import com.wellara.trivia.network.BaseModel;

/**
 * 播放直播上报数据
 */
public class PlayerLogModel extends BaseModel{

    /**
     * Fields keep snake_case names while some accessors use camel case, so look values up by field
     * rather than by accessor name.
     */
    private String enter;
    private long finish;
    private long start;
    private int status;
    private int bitrate;
    private String id;
    private int conn;
    private int pz_buff;
    private int buf_d;
    private boolean optimize;
    private int pz_diff;
    private int width;
    private int buf_t;
    private String ip;
    private String domain;
    private String server;
    private int height;
    private String stream_type;
    private String parameter;
    private long player_buff;

    /**
     * getPzBuff and getPz_buff below return the same field, and setPzBuff and setPz_buff overwrite
     * each other. A value set through one pair is seen through the other.
     */
    public int getPzBuff() {
        return pz_buff;
    }

    public void setPzBuff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

    /**
     * This pair shares pz_diff with getPz_diff and setPz_diff, in the same way as the pz_buff
     * pairs.
     */
    public int getPzDiff() {
        return pz_diff;
    }

    public void setPzDiff(int pz_diff) {
        this.pz_diff = pz_diff;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getBuf_d() {
        return buf_d;
    }

    public void setBuf_d(int buf_d) {
        this.buf_d = buf_d;
    }

    public int getBuf_t() {
        return buf_t;
    }

    public void setBuf_t(int buf_t) {
        this.buf_t = buf_t;
    }

    public int getConn() {
        return conn;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * finish and start are longs, unlike the int counters, so they can hold values beyond int
     * range.
     */
    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * The boolean getter uses the is prefix rather than get, following JavaBeans naming.
     */
    public boolean isOptimize() {
        return optimize;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStream_type() {
        return stream_type;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getEnter() {
        return enter;
    }

    public void setEnter(String enter) {
        this.enter = enter;
    }

    public int getPz_buff() {
        return pz_buff;
    }

    public void setPz_buff(int pz_buff) {
        this.pz_buff = pz_buff;
    }

    public int getPz_diff() {
        return pz_diff;
    }

    public void setPz_diff(int pz_diff) {
        this.pz_diff = pz_diff;
    }

    /**
     * player_buff is a long and is stored separately from pz_buff.
     */
    public long getPlayer_buff() {
        return player_buff;
    }

    public void setPlayer_buff(long player_buff) {
        this.player_buff = player_buff;
    }
}
