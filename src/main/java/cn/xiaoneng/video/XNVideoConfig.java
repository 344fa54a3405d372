package cn.xiaoneng.video;

import android.os.Environment;
import android.os.StatFs;

/**
 * Limits of the small-video recorder.
 */
public class XNVideoConfig {

    /** Free space needed to record, in bytes. */
    static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    public boolean checkFreeSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= MIN_FREE_SPACE;
        } catch (Exception e) {
            return false;
        }
    }
}
