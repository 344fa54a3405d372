/*
 * A single shared instance holding at most one MediaPlayer: playMedia first stops and releases any
 * current player, then prepares the file synchronously and loops it on the given surface.
 */
package cn.xiaoneng.video.camera;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Plays the video just recorded, looping, on the preview's surface.
 */
public class MediaPlayerManager {

    private static MediaPlayerManager instance;
    private MediaPlayer player;

    public static synchronized MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public void playMedia(Surface surface, String path) {
        stopMedia();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setSurface(surface);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMedia() {
        if (player != null) {
            try {
                // stop() throws IllegalStateException when the player never reached a prepared
                // state, e.g. after setDataSource failed; the player is released in either case.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }
}
