/*
 * Hosts UserProfileFragment and relays permission and camera results to it. A granted permission
 * opens the fragment's portrait picker. A successful camera result that has a last captured URI is
 * handed to CameraHelper to verify and display.
 */
package com.wellara.trivia.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.profile.util.CameraHelper;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

import java.util.List;

/**
 * 用户资料页面承载界面
 *
 */

public class UserProfileActivity extends BaseActivity implements InkePermission.PermissionCallbacks {

    private UserProfileFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Reusing the fragment already attached under the USER_PROFILE tag, as after recreation,
        // stops a second copy from being added; a new one is added only when none exists.
        fragment = (UserProfileFragment) getSupportFragmentManager().findFragmentByTag("USER_PROFILE");
        if (fragment == null) {
            fragment = (UserProfileFragment) UserProfileFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_content, fragment, "USER_PROFILE");
            transaction.commit();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (fragment != null) {
            fragment.showPortraitPicker();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (fragment != null) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 2035 is handled; any other result, or a missing last
        // capture URI, is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2035) {
            if (CameraHelper.getLastCaptureUri() != null) {
                // take photo success
                CameraHelper.verifyAndShowImage(this, CameraHelper.getLastCaptureUri(), new Handler(Looper.getMainLooper()), 3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
