package com.quavatro.ingkee.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quavatro.ingkee.base.utils.ContextUtils;

import java.util.List;

/**
 * Runtime permissions: checks against the app context, and requests that first explain
 * themselves (rationale dialog) when Android says the user has already refused once.
 */
public final class InkePermission {

    private InkePermission() {
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ContextUtils.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult with
     * the given request code.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... permissions) {
        boolean explain = false;
        for (String permission : permissions) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!explain || rationale == null || rationale.length() == 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Implemented by an activity that takes the outcome of a request.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }
}
