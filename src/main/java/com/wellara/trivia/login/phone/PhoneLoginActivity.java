/*
 * Hosts the SMS-code login page. onCreate reads the PHONE_NUM and ACTION extras, sets the layout
 * and status-bar colour, and adds a PhoneLoginFragment with its back button shown. The fragment is
 * added only on a fresh start, because after recreation the FragmentManager restores the existing
 * one. onPause hides the keyboard.
 */
package com.wellara.trivia.login.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.util.KeyboardUtils;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

public class PhoneLoginActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    /**
     * Intent extra keys and the two ACTION values that callers pass in; PhoneLoginFragment reuses
     * ACTION as its own argument key.
     */
    public static final String PHONE_NUM = "PHONE_NUM";
    public static final String ACTION = "ACTION";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_FIND = "find";
    private String phoneNum;
    private String action;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent, phoneNum and action stay null and are handed to the fragment that
        // way.
        if (intent != null) {
            phoneNum = intent.getStringExtra(PHONE_NUM);
            action = intent.getStringExtra(ACTION);
        }

        setContentView(R.layout.activity_phone_login);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.status_color));

        fragmentManager = getSupportFragmentManager();

        // A non-null savedInstanceState means the fragment is already being restored; adding it
        // again would put a second copy in frame_content.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame_content,PhoneLoginFragment.newInstance(true,phoneNum,action));
            // commitAllowingStateLoss does not throw if state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground, including when the login
        // fragment opens another screen.
        KeyboardUtils.hideKeyboard(this);
    }
}
