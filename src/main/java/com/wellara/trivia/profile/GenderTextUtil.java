/*
 * Writes a gender label into a TextView: 1 gives the female label, 2 the male label, and any other
 * value the unknown label.
 */
package com.wellara.trivia.profile;

import android.support.annotation.NonNull;
import android.widget.TextView;

public final class GenderTextUtil {
    /**
     * 通过传递性别值，设置TextView的Text内容
     */
    public  static void setGenderText(int sex, @NonNull TextView tv) {
        String res = "未知";
        if (sex == 1) {
            res =  "女";
        } else if (sex == 2) {
            res = "男";
        }
        tv.setText(res);
    }
}
