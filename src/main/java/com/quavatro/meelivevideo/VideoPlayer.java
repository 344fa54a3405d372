package com.quavatro.meelivevideo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播流播放器：包装 IjkMediaPlayer，把播放器的回调转换成 VideoEvent 事件码，经主线程回调给监听者。
 * start 依次发出 NETWORK_PREPARING、PLAY_PREPARED，首帧渲染时发出 STREAM_CONTINUE 和 VIDEO_FIRST_RENDERING。
 */
public class VideoPlayer {

    /**
     * Kept for the player's whole life (release only ends it), so a listener handling a queued
     * VIDEO_FIRST_RENDERING can still read the video size.
     */
    public final IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();

    private Handler eventHandler;
    private Surface surface;
    private String streamUrl;
    private long openStartMs;
    private long preparedMs;
    private long firstFrameMs;

    /**
     * The context is not needed by this player; SDKToolkit holds the application context.
     */
    public VideoPlayer(Context context) {
        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                preparedMs = SystemClock.uptimeMillis() - openStartMs;
                sendEvent(VideoEvent.PLAY_PREPARED);
                mp.start();
            }
        });
        ijkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    firstFrameMs = SystemClock.uptimeMillis() - openStartMs;
                    sendEvent(VideoEvent.STREAM_CONTINUE);
                    sendEvent(VideoEvent.VIDEO_FIRST_RENDERING);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    sendEvent(VideoEvent.STREAM_BUFFERING);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    sendEvent(VideoEvent.STREAM_CONTINUE);
                }
                return true;
            }
        });
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                sendEvent(VideoEvent.NETWORK_ERROR);
                return true;
            }
        });
        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                sendEvent(VideoEvent.STREAM_ENDED);
            }
        });
    }

    /**
     * Events reach the listener on the main thread; a null listener drops them.
     */
    public void setEventListener(VideoEvent.EventListener listener) {
        eventHandler = listener == null ? null : VideoEvent.EventHandler.getEventHandler(listener);
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        ijkMediaPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        surface = holder == null ? null : holder.getSurface();
        ijkMediaPlayer.setDisplay(holder);
    }

    /**
     * The url takes effect on the next start. The second argument is not used by this player.
     */
    public void setStreamUrl(String url, boolean unused) {
        this.streamUrl = url;
    }

    /**
     * Opens the stream set by setStreamUrl from the beginning; an empty or unusable url ends in
     * NETWORK_ERROR.
     */
    public void start() {
        ijkMediaPlayer.reset();
        ijkMediaPlayer.setSurface(surface);
        openStartMs = SystemClock.uptimeMillis();
        preparedMs = 0;
        firstFrameMs = 0;
        sendEvent(VideoEvent.NETWORK_PREPARING);
        try {
            ijkMediaPlayer.setDataSource(streamUrl);
            ijkMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            sendEvent(VideoEvent.NETWORK_ERROR);
        }
    }

    public void stop() {
        ijkMediaPlayer.stop();
        sendEvent(VideoEvent.MP_STOPED);
    }

    /**
     * No event reaches the listener after release.
     */
    public void release() {
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        surface = null;
        ijkMediaPlayer.release();
    }

    /**
     * The host of the stream being played, "" before a url is set.
     */
    public String getCurIPString() {
        if (streamUrl == null) {
            return "";
        }
        String host = Uri.parse(streamUrl).getHost();
        return host == null ? "" : host;
    }

    /**
     * How long the last open took, in ms: "prepared:P,first_frame:F" (0 for a step not reached).
     */
    public String getPlayerOpenDetail() {
        return "prepared:" + preparedMs + ",first_frame:" + firstFrameMs;
    }

    private void sendEvent(int event) {
        Handler handler = eventHandler;
        if (handler != null) {
            handler.sendEmptyMessage(event);
        }
    }
}
