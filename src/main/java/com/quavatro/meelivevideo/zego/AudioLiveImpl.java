/*
 * Runs an audio-only live session on the Zego live-room SDK. initSDK configures the SDK once, and
 * loginRoom joins a room; in the login result an anchor (role 1) publishes its stream and plays
 * the others, while an audience (role 2) plays every stream. The publisher, player and room
 * callbacks are registered after login; they restart publishing or playing on code 7, mix the
 * owner's stream to a forward URL, call doReConnect on disconnects and feed QualityAssurancePoly
 * reporters. Listener notifications read the listener fields under mEventLock, and most are posted
 * to mMainHandler. The audio prep callback either silences each outgoing frame or runs AudioEffect
 * on it.
 */
package com.quavatro.meelivevideo.zego;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * @info 实现纯音频接口
 */
class AudioLiveImpl extends BaseLiveImpl {

    /**
     * A second call only logs a warning while isInitSDK is set. If the SDK fails to start, the
     * user, AV config, bitrate, channel and codec settings are all skipped and isInitSDK stays
     * false, but enableAEC at the end still runs in both cases.
     */
    @Override
    public void initSDK(Context context, long appId, byte[] appKey) {
        if (isInitSDK) {
            ZegoLog.w("The zego sdk has been inited!");
            return;
        }
        ZegoLog.i("Initialize zego sdk");
        // Static SDK settings such as the device mode, business type and test environment are
        // applied before mZegoLiveRoom.initSDK is called below.
        ZegoLiveRoom.setAudioDeviceMode(2);

        //若appid或key有变动，请修改这里。
        if (appId != 0 && appKey != null) {
            // Only a nonzero appId together with a non-null key replaces APP_ID and APP_KEY;
            // otherwise the values already held are used.
            APP_ID = appId;
            APP_KEY = appKey;
        }

        //非测试环境时关闭测试环境接口
        if (!isTestEnv) {
            ZegoLiveRoom.setBusinessType(0);
            ZegoLiveRoom.setTestEnv(false);
        }

        if (!mZegoLiveRoom.initSDK(APP_ID, APP_KEY, context)) {
            ZegoLog.e("Zego SDK init failed!");
            isInitSDK = false;
        } else {
            ZegoLog.i("Zego SDK init ok!");
            isInitSDK = true;
            // The same mUserIdentify is passed as both the user ID and the user name.
            ZegoLiveRoom.setUser(mUserIdentify, mUserIdentify);
            ZegoLog.i("UserID: " + mUserIdentify);

            //码率控制配置。
            mZegoAvConfig = new ZegoAvConfig(3);
            mZegoLiveRoom.setAVConfig(mZegoAvConfig);
            // The latency mode is set to 2 for any mAACType except 1 or 2, which leave the SDK's
            // mode untouched.
            if (mAACType != 1 && mAACType != 2) {
                //设置ZegoLiveRoom的SDK的推流延时模式
                mZegoLiveRoom.setLatencyMode(2);
            }

            // A zero or negative mAACBitrate falls back to 1024 * 128 = 131072.
            if (mAACBitrate > 0) {
                //配置推流码率。
                mZegoLiveRoom.setAudioBitrate(mAACBitrate);
            } else {
                mZegoLiveRoom.setAudioBitrate(1024 * 128);
            }

            //指定 SDK 采集的音频声道个数。可选取值为 1(单声道) 、2(双声道) .注意:只对音频模式有效,SDK 默认为单声道。
            mZegoLiveRoom.setAudioChannelCount(2);

            //配置硬件编解码
            setUseHardwareEncode(mUseHardwareEncode);
            setUseHardwareDecode(mUseHardwareDecode);

            //配置体验优化
            setUseRateControl(mUseRateControl);

        }

        //使用这个接口，可以消除视频有回音
        mZegoLiveRoom.enableAEC(true);
    }

    /**
     * A call is refused only while logged in and not disconnected, so after a disconnect it can be
     * called again to rejoin. initBeforeLogin prepares the room and reporters before the SDK
     * login; publishing and playing start only in the completion callback, and a nonzero result
     * code calls doReConnect instead.
     */
    @Override
    public void loginRoom(String roomId, final String streamId, final int role) {
        if (isLoginRoom && !mIsDisconnect) {
            ZegoLog.w("You have been login room!");
            return;
        }
        mRole = role;
        initBeforeLogin(role, streamId, roomId);
        boolean isLoginOk = mZegoLiveRoom.loginRoom(roomId, mPublishTitle, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                ZegoLog.i("Zego login room completed! ResultCode: " + i);
                // Result code 0 is success. Role 1 publishes and plays the other streams, role 2
                // plays every stream, and any other role only updates the flags.
                if (i == 0) {
                    if (role == 1) {
                        startPublish(streamId);
                        for (ZegoStreamInfo streamInfo : zegoStreamInfos) {
                            // Streams equal to mPlayStreamId are skipped; initBeforeLogin assigns
                            // that field only for role 2, so an anchor compares against whatever
                            // it held before, and a null value skips nothing because equals(null)
                            // is false.
                            if (!streamInfo.streamID.equals(mPlayStreamId)) {
                                startPlay(streamInfo.streamID);
                            }
                        }
                        ZegoLog.i("Anchor login room success and start publishing stream!");
                    } else if (role == 2) {
                        for (ZegoStreamInfo streamInfo : zegoStreamInfos) {
                            startPlay(streamInfo.streamID);
                        }
                        ZegoLog.i("Audience login room success and start playing stream!");
                    }
                    // The disconnect flag is cleared only after a successful login, so after a
                    // failed attempt initBeforeLogin still returns early on the next call if the
                    // flag was set.
                    AudioLiveImpl.this.mIsDisconnect = false;
                    AudioLiveImpl.this.isLoginRoom = true;
                } else {
                    ZegoLog.e("login room failed, the error code is : " + i);
                    isLoginRoom = false;
                    doReConnect();
                }
            }
        });
        ZegoLog.i("Login room  result: " + isLoginOk);
        // The callbacks are registered after every login call, whatever isLoginOk returned.
        mZegoLiveRoom.setZegoLivePublisherCallback(mPublisherCallback);
        mZegoLiveRoom.setZegoLivePlayerCallback(mPlayerCallback);
        mZegoLiveRoom.setZegoRoomCallback(mRoomCallback);
        mZegoLiveRoom.setZegoAudioPrepCallback2(audioPrepCallback2);
    }

    /**
     * Null or empty IDs are ignored. The reporter is added before playback starts, the ID is
     * recorded once in mOldSavedStreamList for stopLinkPlay, and mPlayMap marks it as playing.
     */
    @Override
    public void startPlay(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            ZegoLog.e("The streamId is null or empty!");
            return;
        }

        addPlayStreamReporter(streamId);

        if (!mOldSavedStreamList.contains(streamId)) {
            mOldSavedStreamList.add(streamId);
        }
        if (mZegoLiveRoom != null)
            mZegoLiveRoom.startPlayingStream(streamId, null);

        if (mPlayMap != null)
            mPlayMap.put(streamId, true);

        ZegoLog.i("Start playing stream: " + streamId);
    }

    /**
     * Undoes startPlay: the ID leaves mOldSavedStreamList, the SDK stream stops, mPlayMap keeps
     * the key but marks it false, and the stream's reporter is removed and released.
     */
    @Override
    public void stopPlay(final String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            ZegoLog.e("Error stop play the stream id may null or empty!");
            return;
        }
        //停止拉流
        ZegoLog.i("Stop playing stream: " + streamId);
        if (mOldSavedStreamList.contains(streamId))
            mOldSavedStreamList.remove(streamId);

        if (mZegoLiveRoom != null)
            mZegoLiveRoom.stopPlayingStream(streamId);

        if (mPlayMap != null)
            mPlayMap.put(streamId, false);

        if (mQAPRecivers != null && mQAPRecivers.size() > 0) {
            ReportHolder holder = mQAPRecivers.remove(streamId);
            if (holder != null) {
                holder.getReporter()._release();
            }
        }

        // Only IDs containing "mlinkm" notify their per-stream listener, with event 110, posted to
        // mMainHandler and read under mEventLock.
        if (streamId.contains("mlinkm")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mEventLock) {
                        if (mPlayerEventListener != null) {
                            VideoEvent.EventListener listener = mPlayerEventListener.get(streamId);
                            if (listener != null) {
                                listener.onVideoEvent(110);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A non-owner gets a new sender reporter here, while the owner's is created in initBeforeLogin
     * and kept across republishes. Publishing is audio only, with the mic enabled and the camera
     * disabled before startPublishing, and mIsPublishing is set only when mZegoLiveRoom is
     * non-null.
     */
    @Override
    public void startPublish(String streamID) {
        if (TextUtils.isEmpty(streamID)) {
            ZegoLog.e("The publish streamID is empty!");
            return;
        }
        //创建推流端QAP
        if (!isRoomOwner) {
            mQAPSender = new QualityAssurancePoly();
            mQAPSender.changeLogType(256);
            mQAPSender.setCustomStreamId(streamID, mUserIdentify);
            mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify, false);
        }

        //添加推流
        mPublishFlag = 2;

        if (mZegoLiveRoom != null) {
            mZegoLiveRoom.enableTrafficControl(3, true);
            mZegoLiveRoom.enableMic(true);
            mZegoLiveRoom.enableCamera(false);
            mZegoLiveRoom.startPublishing(streamID, mPublishTitle, mPublishFlag);
            mIsPublishing = true;
            ZegoLog.i("start publish stream: " + streamID);
        } else {
            ZegoLog.e("start publish failed! The instance has been release maybe!");
        }
    }

    /**
     * The stream is touched only while mIsPublishing is set; then the sender reporter is released
     * and event 19 is posted to every listener in mEventList. Role 1 logs out of the room in
     * either case.
     */
    @Override
    public void stopPublish() {
        //停止推流
        if (mIsPublishing) {
            ZegoLog.i("Stop publish stream!");
            mZegoLiveRoom.stopPublishing();
            mIsPublishing = false;
            if (mQAPSender != null) {
                mQAPSender._release();
                mQAPSender = null;
            }
            if (mEventList != null && !mEventList.isEmpty()) {
                //发送消息给上层
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZegoLog.i("Stop publish stream, handle event to up layer!");
                        synchronized (mEventLock) {
                            if (mEventList != null) {
                                for (VideoEvent.EventListener listener : mEventList) {
                                    listener.onVideoEvent(19);
                                }
                            }
                        }
                    }
                });
            }
        }

        //登出房间
        if (mRole == 1)
            logoutRoom();
    }

    /**
     * Returns early on a null or empty list; otherwise each recorded stream is stopped and the
     * list is cleared afterwards.
     */
    @Override
    public void stopLinkPlay() {
        if (mOldSavedStreamList == null || mOldSavedStreamList.isEmpty()) {
            return;
        }
        // stopPlay removes entries from the list, so iterate over a copy
        for (String sid : new ArrayList<>(mOldSavedStreamList)) {
            stopPlay(sid);
        }
        mOldSavedStreamList.clear();
    }

    /**
     * Returns at once while mIsDisconnect is set, so a reconnect keeps the earlier room ID,
     * reporters and mix settings. Role 1 gets a generated user ID when none is set, stores its
     * publish stream ID and gets a new sender reporter; role 2 stores the ID as mPlayStreamId and
     * adds a play reporter for it.
     */
    private void initBeforeLogin(int role, String mPublishStreamID, String mRoomID) {
        if (mIsDisconnect) {
            return;
        }
        this.mRoomID = mRoomID;
        if (role == 1) {
            if (TextUtils.isEmpty(mUserIdentify)) {
                StringBuilder builder = new StringBuilder();
                builder.append("Inke-android-").append(UUID.randomUUID());
                mUserIdentify = builder.toString();
            }
            this.mPublishStreamID = mPublishStreamID;
            mQAPSender = new QualityAssurancePoly();
            mQAPSender.changeLogType(256);
            mQAPSender.setCustomStreamId(mPublishStreamID, mUserIdentify);
            mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify, false);
        } else if (role == 2) {
            mPlayStreamId = mPublishStreamID;
            addPlayStreamReporter(mPlayStreamId);
        }

        isRoomOwner = (role == 1);

        // The mix info is built only while info is null, so later logins that keep info do not
        // append the room ID again. With room R, "base" becomes "base?roomid=R" and "base?a=1"
        // becomes "base?a=1&roomid=R".
        if (isRoomOwner && info == null) {
            if (mForwardUrl.contains("?")) {
                mForwardUrl += ("&roomid=" + mRoomID);
            } else {
                mForwardUrl += ("?roomid=" + mRoomID);
            }
            // The mixed output goes to mForwardUrl as a URL target at 16x16, 1 fps and bitrate 1;
            // its input list is filled when publishing succeeds.
            info = new ZegoCompleteMixStreamInfo();
            info.outputFps = 1;
            info.outputWidth = 16;
            info.outputHeight = 16;
            info.outputIsUrl = true;
            info.outputBitrate = 1;
            info.outputStreamId = mForwardUrl;
            ZegoLog.i("Anchor login room set mix stream information!");
        }
    }


    /**
     * State 0 starts mixing for the owner, codes 4, 6, 8, 9 and 10 post event 9 to
     * mPublisherEventListener, and code 7 republishes the same stream ID.
     */
    private IZegoLivePublisherCallback mPublisherCallback = new IZegoLivePublisherCallback() {

        // Counts quality updates so that reports go out on every second one.
        private int mHeartCounter = 0;

        @Override
        public void onPublishStateUpdate(int stageCode, final String stageId, HashMap<String, Object> stageInfo) {
            switch (stageCode) {
                case 0:
                    ZegoLog.i("onPublishStateUpdate ok! stateCode: " + stageCode + " streamID: " + stageId);
                    // Relies on initBeforeLogin having built info for the owner. Each success
                    // replaces the input list with this single stream at rectangle (0,0)-(2,2) and
                    // sends it with the current mixSeq, which is then incremented so each request
                    // gets a new sequence number.
                    if (isRoomOwner) {
                        //记得每打开一次就计数器加1
                        ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
                        streamInfo.top = 0;
                        streamInfo.left = 0;
                        streamInfo.bottom = 2;
                        streamInfo.right = 2;
                        streamInfo.streamID = stageId;
                        ZegoMixStreamInfo[] streamInfos = new ZegoMixStreamInfo[1];
                        streamInfos[0] = streamInfo;
                        info.inputStreamList = streamInfos;
                        mZegoLiveRoom.mixStream(info, mixSeq++);
                    }
                    break;
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                    if (mPublisherEventListener != null)
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPublisherEventListener.onVideoEvent(9);
                            }
                        });
                    break;
                // Code 7 republishes while staying in the room. The owner keeps its quality
                // reporter, and startPublish builds a new one for other roles.
                case 7:
                    ZegoLog.e("Media server connect failed! Do republish! streamId : " + stageId);
                    // Publishing is stopped and flagged off before startPublish runs again.
                    mZegoLiveRoom.stopPublishing();
                    mIsPublishing = false;
                    if (!isRoomOwner && mQAPSender != null) {
                        mQAPSender._release();
                        mQAPSender = null;
                    }
                    startPublish(stageId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCaptureVideoSizeChangedTo(int width, int height) {

        }

        // Every update is logged, but reports go out only on even counts. The sender reporter gets
        // audioBitrate / 8.0 truncated to int, so 131.5 gives 16, and every listener in mEventList
        // gets event 4096 on the main thread.
        @Override
        public void onPublishQualityUpdate(String streamId, ZegoStreamQuality streamQuality) {
            StringBuilder sb = new StringBuilder();
            sb.append("Abitrate: ").append(streamQuality.audioBitrate)
                    .append(" Vbiterate: ").append(streamQuality.videoBitrate)
                    .append(" FPS: ").append(streamQuality.videoFPS)
                    .append(" quality: ").append(streamQuality.quality)
                    .append(" RTT: ").append(streamQuality.rtt)
                    .append(" pktLostRate: ").append(streamQuality.pktLostRate);
            ZegoLog.i("onPublishQualityUpdate info: " + sb.toString());

            mHeartCounter++;
            if (mHeartCounter % 2 == 0) {
                if (mQAPSender != null) {
                    int bytePerSec = (int) (streamQuality.audioBitrate / 8.0);
                    mQAPSender.setSendBytesPerSecond(bytePerSec);
                    ZegoLog.i("Zego publish data report success!");
                }

                if (mEventList != null && !mEventList.isEmpty()) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mEventLock) {
                                if (mEventList != null) {
                                    for (VideoEvent.EventListener listener : mEventList) {
                                        listener.onVideoEvent(4096);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        // Returns null for every request, so no aux data is supplied.
        @Override
        public AuxData onAuxCallback(int i) {
            return null;
        }

        @Override
        public void onMixStreamConfigUpdate(int errorCode, String mixStreamId, HashMap<String, Object> stringObjectHashMap) {
            ZegoLog.i("onMixStreamConfigUpdate errorCode: " + errorCode + " streamID: " + mixStreamId);
        }

        @Override
        public void onJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId) {
            ZegoLog.i("Someone is requesting join live!");
        }
    };

    /**
     * Events are keyed by stream ID: codes 4, 6, 8, 9 and 10 post event 110 to that stream's
     * listener, and code 7 restarts playback.
     */
    private IZegoLivePlayerCallback mPlayerCallback = new IZegoLivePlayerCallback() {

        @Override
        public void onPlayStateUpdate(int stateCode, final String streamID) {
            ZegoLog.i("onPlayStateUpdate: stateCode: " + stateCode + " streamId: " + streamID);
            switch (stateCode) {
                case 4:
                case 6:
                case 8:
                case 9:
                case 10:
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mEventLock) {
                                if (mPlayerEventListener != null) {
                                    VideoEvent.EventListener listener = mPlayerEventListener.get(streamID);
                                    if (listener != null)
                                        listener.onVideoEvent(110);
                                }
                            }
                        }
                    });
                    break;
                case 7:
                    ZegoLog.e("Media server connect failed! Do replay! streamId: " + streamID);
                    // Replay goes through stopPlay then startPlay, so the stream's reporter is
                    // released and added again, and an "mlinkm" ID also sends event 110 from
                    // stopPlay.
                    stopPlay(streamID);
                    startPlay(streamID);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onInviteJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId) {
            ZegoLog.i("onInviteJoinLiveRequest");
        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
            ZegoLog.i("onRecvEndJoinLiveCommand");
        }

        @Override
        public void onVideoSizeChangedTo(String streamID, int i, int i2) {
            ZegoLog.i("onVideoSizeChangedTo");
        }

        @Override
        public void onPlayQualityUpdate(String streamId, ZegoStreamQuality streamQuality) {
            StringBuilder sb = new StringBuilder();
            sb.append("Abitrate: ").append(streamQuality.audioBitrate)
                    .append("Vbiterate: ").append(streamQuality.videoBitrate)
                    .append("FPS: ").append(streamQuality.videoFPS)
                    .append(" RTT: ").append(streamQuality.rtt)
                    .append(" quality: ").append(streamQuality.quality)
                    .append(" pktLostRate: ").append(streamQuality.pktLostRate);

            // Unlike the other notices, event 110 for quality above 3 is delivered directly on the
            // callback thread under mEventLock, not posted to mMainHandler.
            synchronized (mEventLock) {
                if (mPlayerEventListener != null) {
                    VideoEvent.EventListener listener = mPlayerEventListener.get(streamId);
                    if (listener != null && streamQuality.quality > 3) {
                        listener.onVideoEvent(110);
                    }
                }
            }

            if (mQAPRecivers != null) {

                ReportHolder holder = mQAPRecivers.get(streamId);
                if (holder != null) {
                    // The bitrate is reported as audioBitrate / 8.0 truncated, with 0 as the
                    // second argument.
                    holder.getReporter().setStreamBitrate((int) (streamQuality.audioBitrate / 8.0), 0);
                    // holder.isQuality records whether an interruption has been reported, so each
                    // change is reported once: qualities 0, 2, 3, 0 give setInteruption at 2 and
                    // setContinue at the final 0.
                    if (streamQuality.quality > 0 && !holder.isQuality()) {
                        holder.getReporter().setInteruption();
                        holder.setQuality(true);
                    } else if (streamQuality.quality == 0 && holder.isQuality()) {
                        holder.getReporter().setContinue();
                        holder.setQuality(false);
                    }
                }
                ZegoLog.i("Zego play data report success!");
            }
            ZegoLog.i("onPlayQualityUpdate, INFO: " + sb.toString());
        }

    };

    /**
     * Disconnects lead to doReConnect and event 3, stream list changes are dispatched by type, and
     * the other room events are only logged.
     */
    private IZegoRoomCallback mRoomCallback = new IZegoRoomCallback() {

        @Override
        public void onReconnect(int errorCode, String roomId) {
            ZegoLog.i("onReconnect invoked errorCode: " + errorCode + " " + roomId);
        }

        @Override
        public void onKickOut(int reason, String roomId) {
            ZegoLog.e("onKickOut Reason: " + reason + "  RoomID: " + roomId);
        }

        @Override
        public void onDisconnect(int errorCode, String roomId) {
            ZegoLog.e("The connection has interrupted! errorCode: " + errorCode + " roomId: " + roomId);
            // isLoginRoom is cleared before doReConnect is called; mIsDisconnect is not changed
            // here.
            isLoginRoom = false;
            doReConnect();
            if (mEventList != null && !mEventList.isEmpty()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mEventLock) {
                            if (mEventList != null) {
                                for (VideoEvent.EventListener listener : mEventList) {
                                    listener.onVideoEvent(3);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onTempBroken(int errorCode, String roomId) {
            ZegoLog.e("onTempBroken errorCode: " + errorCode + " " + roomId);
        }

        @Override
        public void onStreamUpdated(final int type, final ZegoStreamInfo[] zegoStreamInfos, final String roomId) {
            ZegoLog.e("onStreamUpdated!  type: " + type);
            // Null or empty arrays are ignored; type 2001 goes to handleStreamAdded, 2002 to
            // handleStreamDeleted, and other types are dropped.
            if (zegoStreamInfos == null || zegoStreamInfos.length <= 0) {
                return;
            }
            switch (type) {
                case 2001: {
                    // stream added
                    handleStreamAdded(zegoStreamInfos, roomId);
                }
                break;
                case 2002: {
                    // stream deleted
                    handleStreamDeleted(zegoStreamInfos, roomId);
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {
            ZegoLog.i("onStreamExtraInfoUpdated");
        }

        @Override
        public void onRecvCustomCommand(String fromUserId, String fromUserName, String command, String roomId) {
            ZegoLog.i("onRecvCustomCommand");
        }
    };

    /**
     * Returns a new frame with every metadata field copied from the captured frame; only the
     * buffer is decided by the mute state.
     */
    private IZegoAudioPrepCallback2 audioPrepCallback2 = new IZegoAudioPrepCallback2() {
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame audioFrame) {
            ZegoAudioFrame frame = new ZegoAudioFrame();
            frame.frameType = audioFrame.frameType;
            frame.samples = audioFrame.samples;
            frame.bytesPerSample = audioFrame.bytesPerSample;
            frame.channels = audioFrame.channels;
            frame.sampleRate = audioFrame.sampleRate;
            frame.timeStamp = audioFrame.timeStamp;
            frame.configLen = audioFrame.configLen;
            frame.bufLen = audioFrame.bufLen;
            // When muted, bufLen zero bytes are written through a duplicate that shares content
            // with the captured buffer, so the captured audio itself is overwritten with silence.
            if (isPublishMute) {
                ByteBuffer bb = audioFrame.buffer.duplicate();
                bb.put(new byte[audioFrame.bufLen]);
                frame.buffer = bb;

            } else {
                // 音效处理
                if (effect != null)
                    effect.process(audioFrame.buffer);
                // The effect ran on the captured buffer and that same buffer is returned, so
                // whatever processEffect wrote into it is what gets sent; with no effect the audio
                // passes through unchanged.
                frame.buffer = audioFrame.buffer;
            }
            return frame;
        }
    };
}
