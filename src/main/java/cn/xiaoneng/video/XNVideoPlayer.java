package cn.xiaoneng.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a small video of the chat: the local file (extra "localpath") when it exists, otherwise
 * the server copy (extra "videourl").
 */
public class XNVideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String localPath = getIntent().getStringExtra("localpath");
        String url = getIntent().getStringExtra("videourl");
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            videoView.setVideoPath(localPath);
        } else if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
    }
}
