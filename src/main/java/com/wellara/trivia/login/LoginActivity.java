/*
 * Holds the login screens in one container. onCreate adds LoginFragment only on a fresh start, so
 * a recreated activity keeps its restored fragment and does not stack a second copy.
 * navigatePhoneLogin puts PhoneInputFragment on top with an unnamed back-stack entry, and
 * removeSelf takes a given fragment out with the same animations. At startup it also turns off
 * Ntalker debug output and asks Ntalker to request five runtime permissions.
 */
package com.wellara.trivia.login;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.xiaoneng.api.Ntalker;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.login.phone.PhoneInputFragment;
import com.wellara.trivia.util.KeyboardUtils;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate; navigatePhoneLogin and removeSelf use it, so they need onCreate to have run
     * first.
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color));
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_content, LoginFragment.newInstance());
            // commitAllowingStateLoss lets the commit go ahead after state is saved, though the
            // change may then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        }

        Ntalker.getInstance().enableDebug(false);
        requestPermissions2();
    }

    /*权限申请请参照此代码*/
    private void requestPermissions2(){
        // Phone state, audio recording, storage read/write and camera are all requested together.
        String[] requestPermissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA

        };
        Ntalker.getInstance().requestPermissions(this,requestPermissions);
    }

    @Override
    public void onBackPressed() {
        // Only prints a line and never calls super, so back neither pops a fragment nor closes the
        // activity.
        System.out.println("按下了back键   onBackPressed()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard each time the screen loses focus.
        KeyboardUtils.hideKeyboard(this);
    }

    public void navigatePhoneLogin() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        transaction.add(R.id.frame_content, PhoneInputFragment.newInstance());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void removeSelf(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
            // Removal is not added to the back stack.
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
