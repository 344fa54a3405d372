/*
 * Password-login screen that reads the phone number from its launch intent and, only on a fresh
 * start, adds a PhonePwLoginFragment built with it. On recreation the restored fragment is kept
 * instead, and the keyboard is hidden whenever the screen pauses.
 */
package com.wellara.trivia.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.wellara.trivia.R;
import com.wellara.trivia.base.BaseActivity;
import com.wellara.trivia.login.phone.PhonePwLoginFragment;
import com.wellara.trivia.util.KeyboardUtils;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtil;

/**
 * Package:com.wellara.trivia.login
 * Description: 密码登录页面
 */

public class PhonePwLoginActivity extends BaseActivity {

    private FragmentManager fragmentManager;

    private String phoneNumber;
    /**
     * Must equal the literal key used by LoginNavigator.startPhonePwLogin.
     */
    public static final String PHONE_NUM = "PHONE_NUM";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, phoneNumber stays null and null goes to the fragment.
            phoneNumber = intent.getStringExtra(PHONE_NUM);
        }

        setContentView(R.layout.activity_phone_pw_login);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color));
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_content, PhonePwLoginFragment.newInstance(phoneNumber));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this);
    }
}
