package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission check before recording: 0 = all granted; 1 = the missing ones were just requested;
 * 2 = the user already refused one of them (the request is made again).
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 201;

    public static int checkPermission(Activity activity, String[] permissions) {
        if (activity == null) {
            return 1;
        }
        List<String> missing = new ArrayList<>();
        boolean refused = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
                refused |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
            }
        }
        if (missing.isEmpty()) {
            return 0;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return refused ? 2 : 1;
    }
}
