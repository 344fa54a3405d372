/*
 * Requests Android runtime permissions for one activity and reports the outcome to it if it
 * implements PermissionCallback. If everything is already granted, the success callback is posted
 * to the main looper. Otherwise a FragmentActivity gets a headless ResultFragment that receives
 * the system result and passes it to onResult, which splits granted from denied. Other activities
 * are asked directly, and the result goes to their own onRequestPermissionsResult.
 */
package com.wellara.trivia.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：结果通过一个无界面的 Fragment 收到，再回调给实现了 {@link PermissionCallback} 的 Activity
 */
public class PermissionsHelper {

    private static final String FRAGMENT_TAG = "trivia.permissions";
    /**
     * Matched in ResultFragment, so results carrying other request codes are ignored.
     */
    private static final int REQUEST_CODE = 0x31;

    private final Activity activity;
    /**
     * Starts empty, so isGranted returns true before any request.
     */
    private String[] permissions = new String[0];

    private PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsHelper create(Activity activity) {
        return new PermissionsHelper(activity);
    }

    /**
     * 6.0 及以上才需要运行时申请
     */
    public static boolean needRequestPermission() {
        // Below Android 6.0 (API 23), permissions are granted at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void request(String... permissions) {
        // Kept for isGranted; ResultFragment reports the permissions the system returns, not this
        // array.
        this.permissions = permissions;
        if (isGranted()) {
            // 已有权限：在下一个主线程循环里回调，调用方 onCreate 先走完
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PermissionCallback callback = callback();
                    if (callback != null) {
                        callback.onPermissionsSatisfied();
                    }
                }
            });
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // An existing fragment with the tag is reused, so repeated requests do not stack
            // fragments.
            ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                // Committed now so the fragment is attached before requestPermissions is called on
                // it.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
            // The latest helper takes over the fragment; a fragment restored after recreation
            // keeps a null helper until a new request sets it, so its results are dropped.
            fragment.helper = this;
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else {
            // Results on this path go to the activity's onRequestPermissionsResult, not to
            // onResult.
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionCallback callback() {
        // An activity without PermissionCallback gets no callback at all.
        return activity instanceof PermissionCallback ? (PermissionCallback) activity : null;
    }

    void onResult(String[] requested, int[] grantResults) {
        PermissionCallback callback = callback();
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < requested.length; i++) {
            // A missing grant entry counts as denied: if CAMERA and RECORD_AUDIO are requested and
            // one GRANTED result comes back, RECORD_AUDIO is reported as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(requested[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionsSatisfied();
        } else {
            callback.onPermissionsFailed(denied.toArray(new String[0]));
        }
    }

    public interface PermissionCallback {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] permissions);
    }

    public static class ResultFragment extends Fragment {
        PermissionsHelper helper;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results are used only while a helper is set.
            if (requestCode == REQUEST_CODE && helper != null) {
                helper.onResult(permissions, grantResults);
            }
        }
    }
}
