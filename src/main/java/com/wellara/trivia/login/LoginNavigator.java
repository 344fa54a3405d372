/*
 * Static entry points to the phone login screens; both send the number under the "PHONE_NUM"
 * extra, and startPhoneLogin also sends an "ACTION" extra.
 */
package com.wellara.trivia.login;

import android.content.Context;
import android.content.Intent;

import com.wellara.trivia.login.phone.PhoneLoginActivity;

/**
 * Package:com.wellara.trivia.login
 * Description: 登录跳转入口
 */

public class LoginNavigator {

    public static void startPhoneLogin(Context context, String phone, String action) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.putExtra("PHONE_NUM", phone);
        intent.putExtra("ACTION", action);
        context.startActivity(intent);
    }

    public static void startPhonePwLogin(Context context, String phone) {
        // PhonePwLoginActivity reads this extra through its PHONE_NUM constant, so the two key
        // strings must stay the same.
        Intent intent = new Intent(context, PhonePwLoginActivity.class);
        intent.putExtra("PHONE_NUM", phone);
        context.startActivity(intent);
    }
}
