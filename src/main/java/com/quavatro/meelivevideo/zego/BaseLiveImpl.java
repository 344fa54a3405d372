/*
 * Provides the shared base of a live-room wrapper over the Zego SDK: it owns one ZegoLiveRoom,
 * encoder settings, background music, quality reporters and event listeners. The constructor
 * creates the room object, calls unInitSDK on it and enables external audio preprocessing.
 * Stream-added and stream-deleted callbacks start or stop playback through startPlay and stopPlay.
 * When this side owns the room, the same callbacks also edit the mix-stream input list and
 * resubmit it with a rising sequence number. doReConnect retries loginRoom on a timer until
 * isLoginRoom turns true, and release tears everything down in a fixed order, leaving most fields
 * null.
 */
package com.quavatro.meelivevideo.zego;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.IZegoMediaPlayerCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoResponseCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Zego SDK参数配置,初始化与反初始化,Zego音频特效,音量控制,登录与登出,Zego推拉流状态回调,播放器信息，发布信息,质量监控等
 */
public abstract class BaseLiveImpl implements IZegoSaber {

    /**
     * Role codes stored in mRole; doReConnect switches on them to pick which saved stream ID to
     * log in with, and logoutRoom's value -100 matches neither, so reconnect attempts then do
     * nothing.
     */
    static final int ANCHOR = 1;
    static final int AUDIENCE = 2;

    /**
     * The sums evaluate to 4, 6, 7, 8, 9 and 10, so no code collides with PP_STATE_OK (0).
     */
    static final int PP_STATE_OK = 0;
    static final int PP_STATE_STREAM_CREATE_FAILED = 2 + 2;
    static final int PP_STATE_STREAM_NOT_EXIST = 4 + 2;
    static final int PP_STATE_MEDIA_SERVER_CONN_FAILED = 5 + 2;
    static final int PP_STATE_DNS_PARSE_FAILED = 6 + 2;
    static final int PP_STATE_NOT_LOGIN_ROOM = 7 + 2;
    static final int PP_STATE_LOGIC_SERVER_ERROR = 8 + 2;

    // Zego应用凭证,需替换为实际的值
    static long APP_ID = 0L;
    /**
     * Static, so setSDKInfo on any instance overwrites the credentials for every instance.
     */
    static byte[] APP_KEY = new byte[32];

    /**
     * Created on the first startPlayBgMusic; every music control checks for null and does nothing
     * before then.
     */
    private ZegoMediaPlayer mZegoMediaPlayer;

    /**
     * Keyed by stream ID; filled by addPlayStreamReporter, entries released in
     * handleStreamDeleted, and the whole map released and set to null in release.
     */
    protected HashMap<String, ReportHolder> mQAPRecivers;
    protected QualityAssurancePoly mQAPSender;
    ZegoAvConfig mZegoAvConfig;
    protected boolean isTestEnv = true; //true:测试环境 false:正式环境
    protected boolean isInitSDK = false;
    protected boolean isLoginRoom = false;
    protected boolean isRoomOwner = false;
    protected boolean isPublishMute = false;

    protected boolean isReconnecting = false;

    /**
     * Counts mix inputs the room owner has added: plus one per added stream, minus one per
     * matching entry removed.
     */
    protected int mStreamCounter = 0;
    protected int mAACType = 0;
    protected int mAACBitrate = 0;

    ArrayList<String> mOldSavedStreamList = null;

    /**
     * Exists only between doReConnect and a cancel in the timer task, logoutRoom or release.
     */
    protected Timer mReconnectTimer = null;

    String mUserIdentify;
    protected ZegoLiveRoom mZegoLiveRoom;

    String mPublishStreamID;
    String mPlayStreamId;

    String mRoomID;
    boolean mIsPublishing;
    boolean mIsDisconnect;
    int mPublishFlag = 0;
    String mPublishTitle = "123";
    String mOriginUrl;
    String mForwardUrl = "";
    protected float mScale = 1.0f;

    /**
     * User IDs accepted by acceptJoinLive, each stored once; removed when that user's stream is
     * deleted.
     */
    ArrayList<String> hasJoinedUsers = new ArrayList<>();
    protected ArrayList<VideoEvent.EventListener> mEventList = new ArrayList<>();
    protected HashMap<String, VideoEvent.EventListener> mPlayerEventListener = new HashMap<>();
    protected VideoEvent.EventListener mPublisherEventListener;
    /**
     * Held while release clears and nulls the listener collections.
     */
    protected final Object mEventLock = new Object();

    protected Handler mMainHandler;
    protected int mRole;
    boolean mUseHardwareEncode = false;
    boolean mUseHardwareDecode = false;
    boolean mUseRateControl = false;
    /**
     * Mix configuration; handleStreamAdded dereferences it whenever isRoomOwner is true, so an
     * owner must have it set before streams arrive.
     */
    protected ZegoCompleteMixStreamInfo info;
    /**
     * Incremented after every mixStream call, so each submission carries a new sequence number.
     */
    protected int mixSeq = 0;
    /**
     * Stream ID to playing flag, read by isPlayingStream; a missing key counts as not playing.
     */
    protected HashMap<String, Boolean> mPlayMap;

    protected String mCurBGMusicPath;
    protected long mMusicStartPos;

    protected AudioEffect effect;

    BaseLiveImpl() {
        // Random per instance, used as the user identity for quality reporters; release sets it to
        // null, after which addPlayStreamReporter refuses.
        mUserIdentify = "Inke-android-" + UUID.randomUUID();

        mZegoLiveRoom = new ZegoLiveRoom();

        mOldSavedStreamList = new ArrayList<>();
        mMainHandler = new Handler(Looper.getMainLooper());
        mPlayMap = new HashMap<>();
        mZegoLiveRoom.unInitSDK();

        // Preprocessing set: 44100 Hz, 2 channels, 512 samples per frame, with encode off.
        ZegoExtPrepSet prepSet = new ZegoExtPrepSet();

        prepSet.encode = false;
        prepSet.sampleRate = 44100;
        prepSet.channel = 2;
        prepSet.samples = 512;

        effect = new AudioEffect();
        ZegoLiveRoom.enableAudioPrep2(true, prepSet);

        ZegoLog.i("invoke enableAudioPrep2 method!");
    }

    /**
     * 硬编码还是软编码
     *
     * @param useHardwareEncode 是否是硬编
     */
    void setUseHardwareEncode(boolean useHardwareEncode) {

        // Hardware encoding and rate control are kept mutually exclusive: enabling hardware
        // encoding first turns rate control off, and setUseRateControl does the reverse; disabling
        // either leaves the other alone.
        if (useHardwareEncode && this.mUseRateControl) {
            mUseRateControl = false;
            mZegoLiveRoom.enableRateControl(false);
        }

        mUseHardwareEncode = useHardwareEncode;

        ZegoLiveRoom.requireHardwareEncoder(useHardwareEncode);
    }

    /**
     * 硬解码还是软解码
     *
     * @param useHardwareDecode 是否是硬解
     */
    void setUseHardwareDecode(boolean useHardwareDecode) {
        mUseHardwareDecode = useHardwareDecode;

        ZegoLiveRoom.requireHardwareDecoder(useHardwareDecode);
    }

    /**
     * 是否使用码率控制模块
     *
     * @param enable
     */
    void setUseRateControl(boolean enable) {
        // Mirror of setUseHardwareEncode: enabling rate control forces the hardware encoder off
        // first.
        if (enable && this.mUseHardwareEncode) {
            mUseHardwareEncode = false;
            ZegoLiveRoom.requireHardwareEncoder(false);
        }

        mUseRateControl = enable;
        mZegoLiveRoom.enableRateControl(enable);
    }

    String generateStreamID() {
        return null;
    }

    /**
     * Every new stream is played whatever the role; only the owner also appends a full-frame entry
     * (0,0 to 1,1) to the mix inputs. Example: one existing input plus two new streams gives three
     * inputs, mStreamCounter grows by 2, and one mixStream call uses sequence n, leaving mixSeq at
     * n+1.
     */
    void handleStreamAdded(ZegoStreamInfo[] streamList, String roomID) {
        if (null != streamList && streamList.length > 0) {
            for (ZegoStreamInfo data : streamList) {
                // 房间创建者把新流加入混流输入列表
                if (isRoomOwner) {
                    mStreamCounter = mStreamCounter + 1;
                    ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
                    streamInfo.top = 0;
                    streamInfo.left = 0;
                    streamInfo.bottom = 1;
                    streamInfo.right = 1;
                    streamInfo.streamID = data.streamID;
                    // Replaces a null list with an empty array so Arrays.asList below has an array
                    // to wrap.
                    if (info.inputStreamList == null || info.inputStreamList.length == 0) {
                        info.inputStreamList = new ZegoMixStreamInfo[0];
                    }
                    // The array is copied into a list, extended, and converted back, since arrays
                    // cannot grow.
                    List<ZegoMixStreamInfo> list = new ArrayList<>(Arrays.asList(info.inputStreamList));
                    list.add(streamInfo);
                    info.inputStreamList = list.toArray(new ZegoMixStreamInfo[0]);

                }
                startPlay(data.streamID);
            }

            if (isRoomOwner) {
                // One mix update per callback batch, not one per stream.
                mZegoLiveRoom.mixStream(info, mixSeq++);
            }


        }
    }

    /**
     * For each deleted stream: drop the user from hasJoinedUsers, stop playback, and for the owner
     * remove every mix input with that stream ID, decrementing the counter once per removed entry;
     * then release that stream's reporter.
     */
    void handleStreamDeleted(ZegoStreamInfo[] streamList, String roomID) {
        if (null != streamList && streamList.length > 0) {
            for (ZegoStreamInfo data : streamList) {
                hasJoinedUsers.remove(data.userID);
                stopPlay(data.streamID);
                if (isRoomOwner && this.info.inputStreamList != null && this.info.inputStreamList.length > 0) {

                    List<ZegoMixStreamInfo> list = new ArrayList<>(Arrays.asList(this.info.inputStreamList));
                    // Removal goes through the iterator so the list can be edited while it is
                    // walked.
                    Iterator<ZegoMixStreamInfo> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ZegoMixStreamInfo streamInfo = iterator.next();
                        if (streamInfo.streamID.equals(data.streamID)) {
                            iterator.remove();
                            mStreamCounter--;
                        }
                    }
                    info.inputStreamList = list.toArray(new ZegoMixStreamInfo[0]);
                }
                if (mQAPRecivers != null && mQAPRecivers.size() > 0) {
                    // Removing the holder before releasing it keeps release() from releasing the
                    // same reporter again.
                    ReportHolder reportHolder = mQAPRecivers.remove(data.streamID);
                    if (reportHolder != null) {
                        reportHolder.getReporter()._release();
                    }
                }
            }
            // The owner resubmits the mix even when no input matched.
            if (isRoomOwner) {
                mZegoLiveRoom.mixStream(info, mixSeq++);
            }
        }
    }

    @Override
    public void setPublishMute(boolean isPublishMute) {
        this.isPublishMute = isPublishMute;
    }

    /**
     * 添加播放流的统计监控对象
     *
     * @param streamId 视频流的ID
     */
    @Override
    public void addPlayStreamReporter(String streamId) {

        // Both IDs tag the reporter, so either being empty aborts; mUserIdentify is null after
        // release.
        if (TextUtils.isEmpty(streamId) || TextUtils.isEmpty(mUserIdentify)) {
            ZegoLog.e("Error to addPlayStreamReporter! The streamId is null or empty!");
            return;
        }

        if (mQAPRecivers == null) {
            mQAPRecivers = new HashMap<>();
        }
        QualityAssurancePoly reporter = new QualityAssurancePoly();
        reporter.changeLogType(512);
        reporter.setCustomStreamId(streamId, mUserIdentify);
        reporter.setStreamURL(false, mOriginUrl, "123", mUserIdentify, false);
        ReportHolder holder = new ReportHolder(reporter, false);
        // put replaces any holder already stored under the same stream ID.
        mQAPRecivers.put(streamId, holder);
    }

    /**
     * 设置SDK
     *
     * @param appId  appID
     * @param appKey appKey
     */
    @Override
    public void setSDKInfo(long appId, byte[] appKey) {
        APP_ID = appId;
        APP_KEY = appKey;
    }

    /**
     * 设置测试环境
     *
     * @param isTestEnv true:测试环境 false:正式环境
     */
    @Override
    public void setTestEnv(boolean isTestEnv) {
        this.isTestEnv = isTestEnv;
    }

    /**
     * 声音缩放系数
     *
     * @param scale 缩放系数
     */
    @Override
    public void setAlScale(float scale) {
        this.mScale = scale;
    }

    /**
     * 是否正在推送视频
     *
     * @return true:正在推流 false:没有推流
     */
    @Override
    public boolean isPublishingStream() {
        return mIsPublishing;
    }

    /**
     * 点播视频流的状态
     *
     * @param streamID
     * @return streamID=null 或者 空 返回false 否则查询MAP
     */
    @Override
    public boolean isPlayingStream(String streamID) {
        boolean result = false;
        // An empty ID logs and returns false, and so does a null map after release.
        if (TextUtils.isEmpty(streamID)) {
            ZegoLog.e("Error isPlayingStream! The streamId is null or empty!");
        } else {
            if (null != mPlayMap) {
                Boolean isPlaying = mPlayMap.get(streamID);
                result = isPlaying != null && isPlaying;
            }
        }
        return result;
    }

    /**
     * 设置第三方设置的转发中心RULR
     *
     * @param forwardUrl
     */
    @Override
    public void setForwardUrl(String forwardUrl) {
        // An empty value keeps the previous URL, initially "".
        if (!TextUtils.isEmpty(forwardUrl)) {
            mForwardUrl = forwardUrl;
            ZegoLog.i("Zego forward url: " + forwardUrl);
        } else {
            ZegoLog.e("Zego forward url is empty or null!");
        }
    }

    /**
     * 设置统计监控的源RULR 用于log上报
     *
     * @param originUrl
     */
    @Override
    public void setOriginUrl(String originUrl) {
        // An empty value keeps the previous origin; reporters created before any call get null.
        if (TextUtils.isEmpty(originUrl)) {
            ZegoLog.e("The origin url is null or empty!");
        } else {
            this.mOriginUrl = originUrl;
        }
    }

    /**
     * 连麦接受
     *
     * @param requestID 请求ID
     * @param fromID    申请人ID
     * @param fromName  申请人姓名
     * @param roomID    房间ID
     */
    @Override
    public void acceptJoinLive(final int requestID, final String fromID, String fromName, String roomID) {
        // Accept replies with 0, while cancelJoinLive replies with 1 for the same request.
        if (!hasJoinedUsers.contains(fromID)) {
            hasJoinedUsers.add(fromID);
        }
        mZegoLiveRoom.respondJoinLiveReq(requestID, 0);
        ZegoLog.i("Accept audience's join live request!");
    }

    /**
     * 发送Audience给主播连麦请求
     */
    @Override
    public void requestJoinLive() {
        // On result 0 a stream ID is generated and publishing starts; any other result only logs.
        mZegoLiveRoom.requestJoinLive(new IZegoResponseCallback() {
            @Override
            public void onResponse(int result, String fromUserID, String fromUserName) {
                if (result == 0) {
                    String streamId = generateStreamID();
                    startPublish(streamId);
                } else {
                    ZegoLog.w("Request join live is canceled by anchor!");
                }
            }
        });
    }

    /**
     * 获取直播流的音量
     *
     * @param streamId 直播流ID
     * @return 直播流的音量值
     */
    @Override
    public int getSoundLevelOfStream(String streamId) {
        // The SDK level is multiplied by 30 and mScale, then truncated toward zero: level 2.5 with
        // scale 1.0 gives 75, and with scale 0.5 gives 37 (37.5 cut down).
        float result = mZegoLiveRoom.getSoundLevelOfStream(streamId);
        int finalResult = (int) (result * 30 * mScale);
        ZegoLog.i("getSoundLevelOfStream value: " + finalResult + " Scale: " + mScale + " result: " + result);
        return finalResult;
    }

    /**
     * 获取麦克风采集的音量
     *
     * @return 麦克风采集音量
     */
    @Override
    public int getCaptureSoundLevel() {
        // Same scaling as getSoundLevelOfStream: level 1.2 with scale 1.0 gives 36.
        float result = mZegoLiveRoom.getCaptureSoundLevel();
        int finalResult = (int) (result * 30 * mScale);
        ZegoLog.i("getCaptureSoundLevel value: " + finalResult + " Scale: " + mScale + " result: " + result);
        return finalResult;
    }

    /**
     * 连麦取消
     *
     * @param requestID 请求ID
     * @param fromID    申请人ID
     * @param fromName  申请人姓名
     * @param roomID    房间ID
     */
    @Override
    public void cancelJoinLive(int requestID, String fromID, String fromName, String roomID) {
        mZegoLiveRoom.respondJoinLiveReq(requestID, 1);
        ZegoLog.i("Cancel audience's join live request");
    }

    /**
     * 播放本地音频
     *
     * @param filePath
     * @param repeated 是否重复
     */
    @Override
    public void startPlayBgMusic(String filePath, boolean repeated, long startPos) {
        // One player is reused: each call runs init, setPath, setCallback and start again and
        // remembers the path and start position, which onPlayStart seeks to.
        if (TextUtils.isEmpty(filePath)) {
            ZegoLog.e("ZegoMediaPlayer error! The file path is null!");
        } else {
            if (null == mZegoMediaPlayer) {
                mZegoMediaPlayer = new ZegoMediaPlayer();
            }
            mMusicStartPos = startPos;
            mCurBGMusicPath = filePath;
            mZegoMediaPlayer.init(1);
            mZegoMediaPlayer.setPath(filePath, repeated);
            mZegoMediaPlayer.setCallback(mMediaPlayerCallback);
            mZegoMediaPlayer.start();
        }
    }

    /**
     * 停止播放本地音频
     */
    @Override
    public void stopPlayBgMusic() {
        if (null != mZegoMediaPlayer) {
            // Clearing the callback stops the end-of-play event from reaching listeners; the
            // player object is kept for the next startPlayBgMusic.
            mZegoMediaPlayer.pause();
            mZegoMediaPlayer.stop();
            mZegoMediaPlayer.setCallback(null);
        }
    }

    /**
     * 暂停背景音乐
     */
    @Override
    public void pauseBgMusic() {
        if (null != mZegoMediaPlayer) {
            mZegoMediaPlayer.pause();
        }
    }

    /**
     * 恢复播放背景音乐
     */
    @Override
    public void resumeBgMusic() {
        if (null != mZegoMediaPlayer) {
            mZegoMediaPlayer.resume();
        }
    }

    /**
     * 获取背景音乐的当前播放时间
     *
     * @return 播放器当前的时间节点
     */
    @Override
    public long getMusicPos() {
        // Returns 0 before any music has been started.
        return null != mZegoMediaPlayer ? mZegoMediaPlayer.getCurrentDuration() : 0;
    }

    /**
     * 设置人声增益
     *
     * @param gain 音量值
     */
    @Override
    public void setVoiceGain(int gain) {
        // Voice gain goes through AudioEffect, while music gain goes to the media player.
        if (null != effect) {
            effect.SetAudioEffectVolume(gain);
        }
    }

    /**
     * 设置背景音乐增益
     *
     * @param gain 音量值
     */
    @Override
    public void setMusicGain(int gain) {
        // Has no effect until startPlayBgMusic has created the player.
        if (null != mZegoMediaPlayer) {
            mZegoMediaPlayer.setVolume(gain);
        }
    }

    /**
     * 获取当前的背景音乐地址
     *
     * @return 播放的文件地址
     */
    @Override
    public String getCurBGMusic() {
        return mCurBGMusicPath;
    }

    @Override
    public void setVolume(String streamId, int volume) {
        mZegoLiveRoom.setPlayVolume(volume, streamId);
        ZegoLog.i("set stream: " + streamId + " volume: " + volume);
    }

    @Override
    public void setVideoEventListener(VideoEvent.EventListener listener) {
        // Recreates the list if release nulled it; a null listener is ignored, and the same
        // listener added twice is notified twice.
        if (null == mEventList) {
            mEventList = new ArrayList<>();
        }
        if (null != listener) {
            mEventList.add(listener);
        }
    }

    @Override
    public void setPublisherEventCallback(VideoEvent.EventListener listener) {
        // The publisher listener also joins the general list, so it receives broadcast events such
        // as end of background music.
        mPublisherEventListener = listener;
        setVideoEventListener(listener);
    }

    @Override
    public void setPlayerEventCallback(VideoEvent.EventListener listener, String streamId) {
        // Both arguments are required; the listener also joins the general list, and the map keeps
        // only the latest listener per stream.
        if (TextUtils.isEmpty(streamId) || listener == null) {
            ZegoLog.e("setPlayerEventCallback error");
        } else {
            setVideoEventListener(listener);
            mPlayerEventListener.put(streamId, listener);
        }
    }

    /**
     * 退出房间
     */
    @Override
    public void logoutRoom() {
        // Logs out only when logged in; mRole becomes -100, matching neither role, so a running
        // reconnect task does nothing.
        if (null != mZegoLiveRoom && isLoginRoom) {
            mZegoLiveRoom.logoutRoom();
            this.isLoginRoom = false;
            this.mIsDisconnect = false;
            mRole = -100;//初始化
            ZegoLog.i("Logout room!");
        }

        // The reconnect timer is cancelled whether or not a logout happened, so pending retries
        // stop.
        if (null != mReconnectTimer) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
            isReconnecting = false;
        }
    }

    /**
     * release the resources
     */
    @Override
    public void release() {

        // Logout runs while the room object still exists, and callbacks are detached before
        // unInitSDK; afterwards the room reference is null.
        if (null != mZegoLiveRoom) {
            logoutRoom();
            mZegoLiveRoom.setZegoLivePublisherCallback(null);
            mZegoLiveRoom.setZegoLivePlayerCallback(null);
            mZegoLiveRoom.setZegoRoomCallback(null);
            mZegoLiveRoom.unInitSDK();
            mZegoLiveRoom = null;
            ZegoLog.i("Zego SDK released!");
        }

        if (null != mReconnectTimer) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }

        // The player is uninitialised, but its reference is kept.
        if (null != mZegoMediaPlayer) {
            mZegoMediaPlayer.uninit();
            ZegoLog.i("ZegoMediaPlayer released!");
        }

        if (null != mQAPSender) {
            mQAPSender._release();
            mQAPSender = null;
        }

        // Each reporter is released and its entry removed through the iterator, avoiding a
        // ConcurrentModificationException.
        if (null != mQAPRecivers && mQAPRecivers.size() > 0) {
            Set<Map.Entry<String, ReportHolder>> set = mQAPRecivers.entrySet();
            Iterator<Map.Entry<String, ReportHolder>> iterator = set.iterator();
            while (iterator.hasNext()) {
                ReportHolder holder = iterator.next().getValue();
                if (null != holder) {
                    holder.getReporter()._release();
                }
                iterator.remove();
            }
            mQAPRecivers.clear();
            mQAPRecivers = null;
        }

        // onPlayEnd's posted task checks mEventList for null because this block may run between
        // the post and the task.
        synchronized (mEventLock) {
            mEventList.clear();
            mEventList = null;
            mPlayerEventListener.clear();
            mPlayerEventListener = null;
            mPublisherEventListener = null;
        }

        mPlayMap.clear();
        mPlayMap = null;

        // isTestEnv ends false, not its initial true.
        isTestEnv = false;
        isInitSDK = false;
        isLoginRoom = false;
        isRoomOwner = false;

        mUserIdentify = null;
        mPlayStreamId = null;
        mRoomID = null;
        mPublishStreamID = null;
        ZegoLog.i("Zego wrapper released");
    }

    /**
     * Only one timer runs at a time. It fires at once and then every 10,000 ms on the timer's own
     * thread. Each run either stops the timer once isLoginRoom is true, or marks mIsDisconnect and
     * logs in again with the saved room and the stream ID for the role. Other role values do
     * nothing, leaving the timer running until logoutRoom or release cancels it.
     */
    void doReConnect() {
        if (!isReconnecting) {
            isReconnecting = true;
            mReconnectTimer = new Timer("ReConnect");
            mReconnectTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (isLoginRoom) {
                        mReconnectTimer.cancel();
                        isReconnecting = false;
                        return;
                    }
                    switch (mRole) {
                        case ANCHOR:
                            mIsDisconnect = true;
                            loginRoom(mRoomID, mPublishStreamID, ANCHOR);
                            ZegoLog.w("doReConnect anchor login room!");
                            break;
                        case AUDIENCE:
                            mIsDisconnect = true;
                            loginRoom(mRoomID, mPlayStreamId, AUDIENCE);
                            ZegoLog.w("doReConnect audience login room!");
                            break;
                    }
                }

            }, 0L, 10 * 1000);
        }

    }

    boolean whetherHasPlayingStream() {
        // True only when the list exists and holds at least one stream ID.
        return null != mOldSavedStreamList && !mOldSavedStreamList.isEmpty();
    }

    @Override
    public void setAACType(int aacType) {
        this.mAACType = aacType;
    }

    @Override
    public void setAACBitrate(int aacBitrate) {
        this.mAACBitrate = aacBitrate;
    }

    @Override
    public void setAudioEffectParams(String jsonData) {
        if (null != effect) {
            effect.setAudioEffectConfigParams(jsonData);
        }
    }

    /**
     * One callback instance is shared by every background-music play.
     */
    private IZegoMediaPlayerCallback mMediaPlayerCallback = new IZegoMediaPlayerCallback() {
        @Override
        public void onPlayStart() {
            ZegoLog.i("ZegoMediaPlayer onPlayStart");
            // A start position of 0 or less plays from the beginning.
            if (mMusicStartPos > 0) {
                mZegoMediaPlayer.seekTo(mMusicStartPos);
            }
        }

        @Override
        public void onPlayError(int errid) {
            ZegoLog.e("ZegoMediaPlayer onPlayError");
        }

        @Override
        public void onVideoBegin() {
            ZegoLog.i("ZegoMediaPlayer onVideoBegin");
        }

        @Override
        public void onAudioBegin() {
            ZegoLog.i("ZegoMediaPlayer onAudioBegin");
        }

        @Override
        public void onPlayEnd() {
            ZegoLog.i("ZegoMediaPlayer onPlayEnd");
            // Listeners are notified on the main thread; the list is checked again inside the task
            // since release may null it before the task runs.
            if (null != mEventList && !mEventList.isEmpty()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == mEventList) {
                            return;
                        }
                        for (VideoEvent.EventListener listener : mEventList) {
                            listener.onVideoEvent(10);
                        }
                    }
                });
            }
        }

        @Override
        public void onSeekComplete(int a, long b) {
            ZegoLog.i("ZegoMediaPlayer onPlayStart");
        }
    };


}
